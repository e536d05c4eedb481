/*
 * Builds a list with one header row for the contaxt followed by one row per attendee. Position 0
 * maps to the contaxt and position n to getAttendees().get(n - 1). So getCount is the attendee
 * count plus one, which relies on getAttendeeCount matching the attendees list. getView inflates a
 * fresh row on every call instead of reusing convertView, so each row sets its views from the
 * layout defaults.
 */
package com.renbezo.contaxt.view.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbezo.contaxt.R;
import com.renbezo.contaxt.controller.SwiftPicasso;
import com.renbezo.contaxt.model.Contaxt;
import com.renbezo.contaxt.model.User;
import com.renbezo.contaxt.view.activity.BaseActivity;

import java.lang.ref.WeakReference;

public class ProfileListAdapter extends BaseAdapter {

	/**
	 * Used for the inflater and resources, so the activity must still exist while rows are built.
	 */
	WeakReference<BaseActivity> baseActivity;

	Contaxt contaxt;


	public ProfileListAdapter(Contaxt contaxt, BaseActivity baseActivity) {
		this.baseActivity = new WeakReference<BaseActivity>(baseActivity);
		this.contaxt = contaxt;
	}
	

    /**
     * Only replaces the reference; notifyDataSetChanged is needed for the list to redraw.
     */
    public void setContaxt(Contaxt contaxt) {
		this.contaxt = contaxt;
	}


	public View getView(int position, View convertView, ViewGroup parent) {
    	View rowView;
    	
        if(position == 0) {
            Contaxt contaxt = (Contaxt) getItem(position);

			LayoutInflater inflater = (LayoutInflater)baseActivity.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		rowView = inflater.inflate(R.layout.profiles_header_list_item, parent, false);

			TextView numberOfAttendeesTexView = (TextView) rowView.findViewById(R.id.number_of_attendees);
			// The total and the green border appear only above three attendees. For example, 5
			// shows "5" plus the attendees string, while 3 hides both.
			if(contaxt.getAttendeeCount() > 3) {
				String numberOfAttendees = baseActivity.get().getResources().getString(R.string.attendees);
				numberOfAttendees = contaxt.getAttendeeCount() + " " + numberOfAttendees;
				numberOfAttendeesTexView.setText(numberOfAttendees);
			} else {
				numberOfAttendeesTexView.setVisibility(View.GONE);
				rowView.findViewById(R.id.green_border).setVisibility(View.GONE);
			}
        } else {
            User attendee = (User) getItem(position);

			LayoutInflater inflater = (LayoutInflater)baseActivity.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		rowView = inflater.inflate(R.layout.profiles_list_item, parent, false);

			ImageView profileImageView = (ImageView) rowView.findViewById(R.id.profile_image_view);
			SwiftPicasso.getPicasso().load(attendee.getAvatarWithAlphaMaskUrl())
			.placeholder(R.drawable.user_preloading).fit().into(profileImageView);

			TextView accessoryTextView = (TextView) rowView.findViewById(R.id.accessory_text_view);
			// Shown for other people sharing at least two contaxts, capped at "99". For example,
			// 150 shows 99, 7 shows 7, and 1 or the own profile hides it.
			if(!attendee.isMyProfile() && attendee.getCommonContaxtCount() >= 2) {
				if(attendee.getCommonContaxtCount() > 99) {
					accessoryTextView.setVisibility(View.VISIBLE);
					accessoryTextView.setText("99");
				} else if(attendee.getCommonContaxtCount() > 1) {
					accessoryTextView.setVisibility(View.VISIBLE);
					accessoryTextView.setText(Integer.toString(attendee.getCommonContaxtCount()));
				}
			} else {
				accessoryTextView.setVisibility(View.GONE);
			}

			TextView companyTextView = (TextView) rowView.findViewById(R.id.company_text_view);
			companyTextView.setVisibility(View.VISIBLE);

			TextView nameTextView = (TextView) rowView.findViewById(R.id.name_text_view);
			nameTextView.setText(attendee.getFirstName()+" "+attendee.getLastName());

			if(attendee.isMyXingContact()) {
				rowView.findViewById(R.id.xing_butterfly).setVisibility(View.VISIBLE);
			} else {
				rowView.findViewById(R.id.xing_butterfly).setVisibility(View.GONE);
			}

			// With no profile or company name, the company view keeps the layout's default text.
			if(attendee.getProfile() != null && attendee.getProfile().getCompanyName() != null) {
				companyTextView.setText(attendee.getProfile().getCompanyName());
			}

			// The own row is dimmed to half alpha and gets the permissions button while additional
			// data is unpublished. There its company line is hidden when no company name exists.
			if(attendee.isMyProfile() && !contaxt.isPublishedAdditionalData()) {
				profileImageView.setAlpha(0.5f);
				nameTextView.setAlpha(0.5f);

				rowView.findViewById(R.id.permissions_button).setVisibility(View.VISIBLE);

				if(attendee.getProfile() == null || attendee.getProfile().getCompanyName() == null) {
					companyTextView.setVisibility(View.GONE);
				}
			} else {
				profileImageView.setAlpha(1f);
				nameTextView.setAlpha(1f);

				rowView.findViewById(R.id.permissions_button).setVisibility(View.GONE);
			}
		}
        return rowView;
    }


    public int getCount() {
		// One extra for the contaxt header row at position 0.
		return contaxt.getAttendeeCount()+1;
    }


    public Object getItem(int position) {
    	if (position == 0) {
    		return contaxt;
    	} else {
    		return contaxt.getAttendees().get(position-1);
    	}
    }


    /**
     * The header row reports id 0; attendee rows use the user's id.
     */
    public long getItemId(int position) {
    	if (position == 0) {
    		return 0;
    	} else {
    		User attendee = contaxt.getAttendees().get(position-1);
    		return attendee.getId();
    	}
    }
}
