package com.renbezo.contaxt.view.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbezo.contaxt.R;
import com.renbezo.contaxt.controller.SwiftPicasso;
import com.renbezo.contaxt.model.User;

import java.util.List;
import java.util.Locale;

/**
 * Search results of the invite screen: users of the service (with an id) and address book
 * contacts (without one, but with a contact id). Source icons tell them apart; a user of the
 * service who is also in the address book shows both. The parts of names and e-mails that the
 * typed text matches are set in bold.
 */
public class InviteListAdapter extends BaseAdapter {

	private List<User> users;
	private InviteActivity inviteActivity;
	private LayoutInflater inflater;
	private String query;

	public InviteListAdapter(List<User> users, InviteActivity inviteActivity) {
		this.users = users;
		this.inviteActivity = inviteActivity;
		inflater = (LayoutInflater) inviteActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Replaces the list only. The caller notifies the list.
	 */
	public void setUsers(List<User> users) {
		this.users = users;
	}

	/**
	 * The text typed so far, as typed; it is matched ignoring case.
	 */
	public void setQuery(String query) {
		this.query = query;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.invite_search_results_list_item, parent, false);

			viewHolder = new ViewHolder();
			convertView.setTag(viewHolder);

			viewHolder.profileImageView = (ImageView) convertView.findViewById(R.id.profile_image_view);
			viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.name_text_view);
			viewHolder.emailTextView = (TextView) convertView.findViewById(R.id.email_text_view);
			viewHolder.phonebookSourceIcon = convertView.findViewById(R.id.phonebook_source_icon);
			viewHolder.contaxtSourceIcon = convertView.findViewById(R.id.contaxt_source_icon);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		User user = users.get(position);

		if (user.getId() != null) {
			SwiftPicasso.getPicasso().load(user.getAvatarWithAlphaMaskUrl())
				.placeholder(R.drawable.user_preloading).fit().into(viewHolder.profileImageView);
			viewHolder.contaxtSourceIcon.setVisibility(View.VISIBLE);
			viewHolder.phonebookSourceIcon.setVisibility(user.isAlsoInAddressBook() ? View.VISIBLE : View.GONE);
		} else {
			// The contact photo is looked up once and kept on the user; a contact without one
			// keeps the placeholder.
			if (user.getPhotoUri() == null) {
				user.setPhotoUri(inviteActivity.getPhotoUri(user.getContactId()));
			}
			Uri photoUri = user.getPhotoUri();
			SwiftPicasso.getPicasso().load(photoUri)
				.placeholder(R.drawable.user_preloading).fit().into(viewHolder.profileImageView);
			viewHolder.contaxtSourceIcon.setVisibility(View.GONE);
			viewHolder.phonebookSourceIcon.setVisibility(View.VISIBLE);
		}

		viewHolder.nameTextView.setText(highlight(user.getFullName()));

		if (user.getEmail() != null) {
			viewHolder.emailTextView.setVisibility(View.VISIBLE);
			viewHolder.emailTextView.setText(highlight(user.getEmail()));
		} else {
			viewHolder.emailTextView.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Bolds the query wherever it starts the text or one of its space-separated words, ignoring
	 * case, as InviteActivity matches contacts. Example: "mar" in "Anna Maria Smith" bolds "Mar".
	 */
	private CharSequence highlight(String text) {
		if (text == null || query == null || query.length() == 0) {
			return text;
		}
		SpannableString spannable = new SpannableString(text);
		String lowerText = text.toLowerCase(Locale.getDefault());
		String lowerQuery = query.toLowerCase(Locale.getDefault());
		int start = 0;
		while (start >= 0 && start < lowerText.length()) {
			if (lowerText.startsWith(lowerQuery, start)) {
				spannable.setSpan(new StyleSpan(Typeface.BOLD), start,
					Math.min(start + lowerQuery.length(), text.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			int space = lowerText.indexOf(' ', start);
			start = space < 0 ? -1 : space + 1;
		}
		return spannable;
	}

	private static class ViewHolder {
		ImageView profileImageView;
		TextView nameTextView;
		TextView emailTextView;
		View phonebookSourceIcon;
		View contaxtSourceIcon;
	}
}
