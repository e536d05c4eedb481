/*
 * Binds a conversation's messages to recycled list rows, showing each one as a notification line,
 * a survey card, or a regular message with an optional uploaded image, avatar and sender name.
 * getView reuses a ViewHolder kept in each row's tag and records in a weak map which Message
 * currently owns that holder, so callers can reach a live row through getViewHolder. An optional
 * preview message, set through setPreviewMessage, is appended after the real list as a
 * half-transparent last row with a progress bar. Day headers and avatar grouping compare each row
 * with the one above it, using calendar-day differences from calculateDeltaInDays. The activity is
 * held weakly and fetched with get() at every use.
 */
package com.renbezo.contaxt.view.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.renbezo.contaxt.R;
import com.renbezo.contaxt.controller.DataController;
import com.renbezo.contaxt.controller.SwiftPicasso;
import com.renbezo.contaxt.model.Contaxt;
import com.renbezo.contaxt.model.ImageData;
import com.renbezo.contaxt.model.ImageDataListWrapper;
import com.renbezo.contaxt.model.Message;
import com.renbezo.contaxt.model.Survey;
import com.renbezo.contaxt.model.SurveyOption;
import com.renbezo.contaxt.view.activity.BaseActivity;
import com.renbezo.contaxt.view.activity.ContaxtActivity;
import com.renbezo.contaxt.view.activity.SurveyResultsActivity;
import com.renbezo.contaxt.view.activity.SurveyVoteActivity;
import com.renbezo.contaxt.view.activity.ViewImageActivity;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

public class MessagesListAdapter extends BaseAdapter
{
	/**
	 * Nominal day length, 86,400,000 ms, used to turn the gap between two midnights into a whole
	 * number of days.
	 */
	final static long MILLISECS_PER_DAY = 24 * 60 * 60 * 1000;

	// this map is for easy lookup of a message's view holder
	Map<Message, ViewHolder> messageViewHolderMap = new WeakHashMap<Message, MessagesListAdapter.ViewHolder>();

	/**
	 * Backing list; setMessages only swaps the reference, so the caller has to trigger
	 * notifyDataSetChanged itself.
	 */
	List<Message> messages;
	/**
	 * Held weakly so the adapter does not keep the activity alive; every use calls get() on it.
	 */
	WeakReference<ContaxtActivity> contaxtActivity;
	LayoutInflater inflater;
	/**
	 * While non-null, this message is shown as one extra row after all entries of messages;
	 * getCount, getItem and getItemId treat the last index as this row.
	 */
	Message previewMessage;

	/**
	 * Built once in the constructor and set on every newly inflated row's vote-again view.
	 */
	CharSequence voteAgainText;

	public MessagesListAdapter(ContaxtActivity activity, List<Message> messages)
	{
		super();
		contaxtActivity = new WeakReference<ContaxtActivity>(activity);
		this.messages = messages;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The resource text may carry colour spans, so it is read as a CharSequence rather than a
		// String, and its colours are then forced opaque by fixSpanColor.
		voteAgainText = activity.getResources().getText(R.string.vote_again);
		voteAgainText = fixSpanColor(voteAgainText);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// A new row looks up all of its child views once, stores them in a ViewHolder and saves
		// that holder in the row's tag for later reuse.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.messages_list_item, parent, false);
			holder = new ViewHolder();
			holder.dateTextView = (TextView) convertView.findViewById(R.id.date_text_view);
			holder.notificationView = convertView.findViewById(R.id.notification_view);
			holder.newNotificationIcon = convertView.findViewById(R.id.new_notification_icon);
			holder.notificationTextView = (TextView) convertView.findViewById(R.id.notification_text_view);
			holder.noMessagesView = convertView.findViewById(R.id.no_messages);

			holder.messageView = convertView.findViewById(R.id.message_view);
			holder.messageHeaderView = convertView.findViewById(R.id.message_header);
			holder.timeTextView = (TextView) convertView.findViewById(R.id.time_text_view);
			holder.messageTextView = (TextView) convertView.findViewById(R.id.message_text_view);
			// Registered only on inflation, because the same TextView stays with the row when it
			// is recycled.
			contaxtActivity.get().registerForContextMenu(holder.messageTextView);
			holder.greenBar = convertView.findViewById(R.id.green_bar);
			holder.messageUserFullNameTextView = (TextView) convertView.findViewById(R.id.message_user_full_name_text_view);
			holder.otherImageView = (ImageView) convertView.findViewById(R.id.other_image_view);
			holder.meImageView = (ImageView) convertView.findViewById(R.id.me_image_view);
			holder.uploadedFileView = convertView.findViewById(R.id.uploaded_file_view);
			holder.uploadedFileImageView = (ImageView) convertView.findViewById(R.id.uploaded_file_image);
			holder.uploadedFileProgressBar = (ProgressBar) convertView.findViewById(R.id.uploaded_file_progress);
			holder.uploadedFailedView = convertView.findViewById(R.id.upload_failed);

			// Survey
			holder.surveyFrame = convertView.findViewById(R.id.survey_frame);
			holder.surveyHeader = (TextView) convertView.findViewById(R.id.survey_header);
			holder.surveyTextView = (TextView) convertView.findViewById(R.id.survey_text_view);
			holder.surveyVoteAgain = (TextView) convertView.findViewById(R.id.survey_vote_again);
			holder.surveyButton = (TextView) convertView.findViewById(R.id.survey_button);

			holder.surveyVoteAgain.setText(voteAgainText);

			convertView.setTag(holder);
		}
		else {
			// The recycled row is leaving its old message, so that message's map entry is dropped;
			// the map then only points messages at rows that currently show them.
			holder = (ViewHolder) convertView.getTag();
			if (holder.message != null)
				messageViewHolderMap.remove(holder.message);
		}

		// For the last index while a preview is set, this is previewMessage rather than an entry
		// of messages.
		final Message message = (Message) getItem(position);
		messageViewHolderMap.put(message, holder);
		holder.message = message;

		if (shouldShowDate(position)) {
			holder.dateTextView.setVisibility(View.VISIBLE);
			holder.dateTextView.setText(getDayString(contaxtActivity.get(), message.getSentAt()));
		}
		else {
			holder.dateTextView.setVisibility(View.GONE);
		}

		// The type string chooses the layout: notification, survey (open or finished), or anything
		// else as a regular message.
		if ("NotificationMessage".equalsIgnoreCase(message.getType())) {
			showNotificationMessage(holder, message, position);
		}
		else if ("SurveyMessage".equalsIgnoreCase(message.getType())
				|| "SurveyFinishedMessage".equalsIgnoreCase(message.getType())) {
			showSurvey(holder, message);
		}
		else {
			// Avatar and name are hidden when the row above is a plain or file message from the
			// same sender sent under 60 seconds earlier and this row is not a file message; e.g.
			// texts at 10:00:00 and 10:00:45 are grouped, but 10:01:05 is 65,000 ms later and
			// shows the header again.
			boolean showImageAndName = true;
			if (position > 0) {
				Message lastAvatarMessage = (Message) getItem(position - 1);
				if (("Message".equalsIgnoreCase(lastAvatarMessage.getType()) || "FileMessage".equalsIgnoreCase(lastAvatarMessage
						.getType())) && !"FileMessage".equalsIgnoreCase(message.getType())
						&& lastAvatarMessage.getSender().getId().equals(message.getSender().getId())
						&& (message.getSentAt().getTime() - lastAvatarMessage.getSentAt().getTime()) < (60 * 1000))
					showImageAndName = false;
			}
			showMessage(holder, message, showImageAndName);
		}

		return convertView;
	}

	@Override
	public int getCount()
	{
		// With 5 messages and a preview set, the count is 6.
		return previewMessage == null ? messages.size() : messages.size() + 1;
	}

	@Override
	public Object getItem(int i)
	{
		// With 5 messages plus a preview, the count is 6: indices 0 to 4 come from the list and
		// index 5 returns the preview.
		if (previewMessage == null || i < (getCount() - 1))
			return messages.get(i);
		else
			return previewMessage;
	}

	@Override
	public long getItemId(int i)
	{
		long result;
		// The preview row gets id 0; a null list entry gets -1.
		if (previewMessage != null && i >= (getCount() - 1)) {
			result = 0;
		}
		else {
			Message message = (Message) getItem(i);
			if (message != null)
				result = message.getId();
			else
				result = -1;
		}
		return result;
	}

	public void setMessages(List<Message> messages)
	{
		this.messages = messages;
	}

	/**
	 * Shows the one-line notification layout and hides the message view.
	 */
	private void showNotificationMessage(ViewHolder holder, final Message message, int position)
	{
		holder.notificationView.setVisibility(View.VISIBLE);
		// The notification gets a 10 dp top margin only when a date header sits above it in the
		// same row.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.notificationView.getLayoutParams();
		if (shouldShowDate(position))
			params.topMargin = contaxtActivity.get().dp2px(10);
		else
			params.topMargin = 0;
		holder.notificationView.setLayoutParams(params);

		// Sender name in bold, body in grey, both rendered through Html.fromHtml.
		holder.notificationTextView.setText(Html.fromHtml("<strong>" + message.getSender().getFullName() + "</strong> <font color='#999999'>" + message.getBody()
				+ "</font>"));

		// The "no messages" hint appears only when the list holds a single message.
		if (messages.size() == 1)
			holder.noMessagesView.setVisibility(View.VISIBLE);
		else
			holder.noMessagesView.setVisibility(View.GONE);

		// The listener is attached only for other senders, and cleared for my own notifications
		// so that a recycled row does not open another sender's profile.
		if (!message.getSender().getId().equals(DataController.getMe().getId())) // left contaxt
			// case is handled
			// in showUserForMessage()
			holder.notificationTextView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showUserForMessage(message);
				}
			});
		else
			holder.notificationTextView.setOnClickListener(null);

		// The new-item icon needs unread messages in the contaxt, a loaded read-state wrapper, and
		// a send time after the last read time.
		holder.newNotificationIcon.setVisibility(contaxtActivity.get().getContaxt().getUnreadMessageCount() > 0
				&& contaxtActivity.get().getMessageIdsWrapper() != null && message.getSentAt().after(contaxtActivity.get().getMessageIdsWrapper().getLastMessageReadAt()) ? View.VISIBLE
				: View.GONE);

		holder.messageView.setVisibility(View.GONE);
	}

	/**
	 * Fills the regular message layout; each view is set in both states because the row may have
	 * shown another kind of message before.
	 */
	private void showMessage(ViewHolder holder, final Message message, boolean showImageAndName)
	{
		holder.notificationView.setVisibility(View.GONE);
		holder.noMessagesView.setVisibility(View.GONE);
		holder.surveyFrame.setVisibility(View.GONE);
		holder.messageView.setVisibility(View.VISIBLE);

		holder.timeTextView.setText(DateFormat.getTimeFormat(contaxtActivity.get()).format(message.getSentAt()));
		holder.messageUserFullNameTextView.setText(message.getSender().getFullName());
		holder.messageUserFullNameTextView.setTextColor((message.isSenderLeftContaxt() ? contaxtActivity.get().getResources().getColor(R.color.light) : contaxtActivity
				.get().getResources().getColor(R.color.black)));

		// The progress bar is shown only on the preview row, i.e. while its upload is pending.
		if (message != previewMessage)
			holder.uploadedFileProgressBar.setVisibility(View.GONE);
		else
			holder.uploadedFileProgressBar.setVisibility(View.VISIBLE);

		if (message.getUploadedFile() != null)
			showUploadedFile(holder, message);
		else
			holder.uploadedFileView.setVisibility(View.GONE);

		// Links are added first and then restyled by stripUnderlines, which swaps the URLSpans
		// that Linkify put in; the preview row is drawn at half opacity.
		if (message.getBody() != null && !message.getBody().isEmpty()) {
			holder.messageTextView.setVisibility(View.VISIBLE);
			holder.messageTextView.setAlpha(message == previewMessage ? 0.5f : 1.0f);
			holder.messageTextView.setText(message.getBody());
			Linkify.addLinks(holder.messageTextView, Linkify.WEB_URLS);
			stripUnderlines(holder.messageTextView);
		}
		else {
			holder.messageTextView.setVisibility(View.GONE);
		}

		// The green bar marks unread messages, using the same rule as the notification icon.
		if (contaxtActivity.get().getContaxt().getUnreadMessageCount() > 0 && contaxtActivity.get().getMessageIdsWrapper() != null
				&& message.getSentAt().after(contaxtActivity.get().getMessageIdsWrapper().getLastMessageReadAt()))
			holder.greenBar.setVisibility(View.VISIBLE);
		else
			holder.greenBar.setVisibility(View.GONE);

		// With a header, the top padding is set equal to the bottom padding; without one it drops
		// to 0 so grouped messages sit closer to the row above.
		if (showImageAndName) {
			holder.messageView.setPadding(holder.messageView.getPaddingLeft(), holder.messageView.getPaddingBottom(), holder.messageView.getPaddingRight(),
					holder.messageView.getPaddingBottom());
			holder.messageHeaderView.setVisibility(View.VISIBLE);
			if (message.getSender().getId().equals(DataController.getMe().getId()))
				showMyProfileImageAndName(holder, message);
			else
				showOtherProfileImageAndName(holder, message);
		}
		else {
			holder.messageView.setPadding(holder.messageView.getPaddingLeft(), 0, holder.messageView.getPaddingRight(), holder.messageView.getPaddingBottom());
			holder.messageHeaderView.setVisibility(View.GONE);
			holder.meImageView.setVisibility(View.GONE);
			holder.otherImageView.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the survey card: reloads the survey, builds its summary text, and picks the vote,
	 * vote-again or results action from the survey state and the user's votes.
	 */
	private void showSurvey(final ViewHolder holder, final Message message)
	{
		final Contaxt contaxt = contaxtActivity.get().getContaxt();

		List<Survey> surveyList = null;
		try {
			// Queries the stored survey whose id matches the message's survey; if the query throws
			// SQLException, the method returns and leaves the row as it was last bound.
			QueryBuilder<Survey, Integer> qb = contaxtActivity.get().getDatabaseHelper().getSurveyRuntimeExceptionDao().queryBuilder();
			Where<Survey, Integer> where = qb.where();
			where.eq("id", message.getSurvey().getId());
			PreparedQuery<Survey> preparedQuery = qb.prepare();
			surveyList = contaxtActivity.get().getDatabaseHelper().getSurveyRuntimeExceptionDao().query(preparedQuery);
		}
		catch (SQLException e) {
			return;
		}
		final Survey survey = surveyList.get(0);

		// The user counts as having voted when any option is marked voted.
		boolean didUserVote = false;

		for (SurveyOption so : survey.getSurveyOptions()) {
			if (so.isVoted()) {
				didUserVote = true;
				break;
			}
		}

		holder.notificationView.setVisibility(View.GONE);
		holder.noMessagesView.setVisibility(View.GONE);
		holder.uploadedFileProgressBar.setVisibility(View.GONE);
		holder.uploadedFileView.setVisibility(View.GONE);
		holder.messageTextView.setVisibility(View.GONE);
		holder.messageView.setVisibility(View.VISIBLE);

		holder.messageHeaderView.setVisibility(View.VISIBLE);
		holder.surveyFrame.setVisibility(View.VISIBLE);

		if (contaxtActivity.get().getContaxt().getUnreadMessageCount() > 0 && contaxtActivity.get().getMessageIdsWrapper() != null
				&& message.getSentAt().after(contaxtActivity.get().getMessageIdsWrapper().getLastMessageReadAt()))
			holder.greenBar.setVisibility(View.VISIBLE);
		else
			holder.greenBar.setVisibility(View.GONE);

		if (message.getSender().getId().equals(DataController.getMe().getId()))
			showMyProfileImageAndName(holder, message);
		else
			showOtherProfileImageAndName(holder, message);

		holder.timeTextView.setText(DateFormat.getTimeFormat(contaxtActivity.get()).format(message.getSentAt()));
		holder.messageUserFullNameTextView.setText(message.getSender().getFullName());
		holder.messageUserFullNameTextView.setTextColor((message.isSenderLeftContaxt() ? contaxtActivity.get().getResources().getColor(R.color.light) : contaxtActivity
				.get().getResources().getColor(R.color.black)));

		holder.surveyHeader.setText(message.getBody());

		// The title is in bold; an open-survey message adds the voted option titles joined by ", "
		// (e.g. A and C voted, B not, gives "A, C") or a didn't-vote note, and a finished message
		// adds a summary formatted with users voted and the attendee count.
		CharSequence text = Html.fromHtml("<b>" + survey.getTitle() + "</b><br><br>");
		if ("SurveyMessage".equals(message.getType())) {
			String votedOptions = "";
			for (SurveyOption so : survey.getSurveyOptions()) {
				if (so.isVoted()) {
					if (!votedOptions.isEmpty())
						votedOptions += ", ";
					votedOptions += so.getTitle();
				}
			}
			if (!votedOptions.isEmpty())
				text = TextUtils.concat(text, Html.fromHtml(contaxtActivity.get().getResources().getString(R.string.you_voted) + " <b><i>" + votedOptions
						+ "</i></b>"));
			else
				text = TextUtils.concat(text, Html.fromHtml("<i>" + contaxtActivity.get().getResources().getString(R.string.you_didnt_vote) + "</i>"));
		}
		else if ("SurveyFinishedMessage".equals(message.getType())) {
			text = TextUtils.concat(
					text,
					String.format(contaxtActivity.get().getResources().getString(R.string.survey_results_summary), survey.getUsersVoted(),
							contaxt.getAttendeeCount()));
		}
		holder.surveyTextView.setText(text);

		// While running, a user who has not voted gets the open button and a user who has voted
		// gets the vote-again link, both opening the vote screen; otherwise only a finished-survey
		// message shows a results button.
		if ("running".equalsIgnoreCase(survey.getState())) {
			View.OnClickListener listener = new SurveyOnClickListener(survey.getId(), contaxt, false);
			if (!didUserVote) {
				holder.surveyButton.setVisibility(View.VISIBLE);
				holder.surveyButton.setText(R.string.open_survey);
				holder.surveyButton.setOnClickListener(listener);
				holder.surveyVoteAgain.setVisibility(View.GONE);
			}
			else {
				holder.surveyButton.setVisibility(View.GONE);
				holder.surveyVoteAgain.setVisibility(View.VISIBLE);
				holder.surveyVoteAgain.setOnClickListener(listener);
			}
		}
		else {
			holder.surveyVoteAgain.setVisibility(View.GONE);
			if ("SurveyMessage".equalsIgnoreCase(message.getType())) {
				holder.surveyButton.setVisibility(View.GONE);
			}
			else {
				holder.surveyButton.setVisibility(View.VISIBLE);
				holder.surveyButton.setText(R.string.view_results);
				View.OnClickListener listener = new SurveyOnClickListener(survey.getId(), contaxt, true);
				holder.surveyButton.setOnClickListener(listener);
			}
		}
	}

	/**
	 * Shows the thumbnail for image uploads, sized and aligned by sender, and routes taps to the
	 * image viewer or to an upload retry.
	 */
	private void showUploadedFile(ViewHolder holder, final Message message)
	{
		// A content type that does not contain "image" hides the whole file view.
		if (!message.getUploadedFile().getContentType().equals("") && !message.getUploadedFile().getContentType().contains("image")) {
			holder.uploadedFileView.setVisibility(View.GONE);
		}
		else {
			holder.uploadedFileView.setVisibility(View.VISIBLE);
			// The remote thumbnail URL is preferred; the local preview bitmap is the fallback for
			// an upload that has no URL yet.
			if (message.getUploadedFile().getThumbFileUrl() != null) {
				SwiftPicasso.getPicasso().load(message.getUploadedFile().getThumbFileUrl()).into(holder.uploadedFileImageView);
			}
			else if (message.getUploadedFile().getPreviewBitmap() != null) {
				holder.uploadedFileImageView.setImageBitmap(message.getUploadedFile().getPreviewBitmap());
			}

			// position the image
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.uploadedFileView.getLayoutParams();
			if (message.getSender().getId().equals(DataController.getMe().getId()))
				params.gravity = Gravity.RIGHT;
			else
				params.gravity = Gravity.LEFT;

			// set image size
			if (message.getUploadedFile().getThumbWidth() > 0 && message.getUploadedFile().getThumbHeight() > 0) {
				params.width = message.getUploadedFile().getThumbWidth();
				params.height = message.getUploadedFile().getThumbHeight();
			}

			holder.uploadedFileView.setLayoutParams(params);

			holder.uploadedFileImageView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// On a real message a tap opens the viewer with a one-item image list; on the
					// preview row it only retries the upload, and only after a failure.
					if (message != previewMessage) {
						Intent intent = new Intent(contaxtActivity.get(), ViewImageActivity.class);
						ImageData imageData = new ImageData();
						imageData.setDescription(message.getBody());
						imageData.setHiresImageUrl(message.getUploadedFile().getFileUrl());
						imageData.setPreviewImageUrl(message.getUploadedFile().getThumbFileUrl());

						ImageDataListWrapper list = new ImageDataListWrapper();
						list.getImageDataList().add(imageData);

						intent.putExtra("imageDataList", list);
						contaxtActivity.get().startActivity(intent);
						contaxtActivity.get().overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
					}
					else if (message.isUploadFailed()) {
						contaxtActivity.get().retryUpload();
					}
				}
			});

			// Half opacity marks the pending preview image, and the failed marker follows
			// isUploadFailed.
			holder.uploadedFileImageView.setAlpha(message == previewMessage ? 0.5f : 1.0f);
			holder.uploadedFailedView.setVisibility(message.isUploadFailed() ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Layout for the current user's messages: own avatar shown, time on the left, name on the
	 * right.
	 */
	private void showMyProfileImageAndName(ViewHolder holder, Message message)
	{
		holder.otherImageView.setVisibility(View.GONE);
		// The listeners are cleared so that a recycled avatar or name does not open another
		// sender's profile.
		holder.otherImageView.setOnClickListener(null);
		holder.messageUserFullNameTextView.setOnClickListener(null);
		holder.meImageView.setVisibility(View.VISIBLE);

		FrameLayout.LayoutParams timeParams = (FrameLayout.LayoutParams) holder.timeTextView.getLayoutParams();
		timeParams.gravity = Gravity.LEFT;
		holder.timeTextView.setLayoutParams(timeParams);

		FrameLayout.LayoutParams messageHeaderParams = (FrameLayout.LayoutParams) holder.messageUserFullNameTextView.getLayoutParams();
		messageHeaderParams.gravity = Gravity.RIGHT;
		holder.messageUserFullNameTextView.setLayoutParams(messageHeaderParams);

		SwiftPicasso.getPicasso().load(message.getSender().getAvatarWithAlphaMaskUrl()).placeholder(R.drawable.user_preloading).fit().into(holder.meImageView);
	}

	/**
	 * Layout for others' messages: their avatar shown, time on the right, name on the left; the
	 * avatar and the name both open the sender via showUserForMessage.
	 */
	private void showOtherProfileImageAndName(ViewHolder holder, final Message message)
	{
		holder.meImageView.setVisibility(View.GONE);
		holder.otherImageView.setVisibility(View.VISIBLE);
		holder.otherImageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showUserForMessage(message);
			}
		});
		SwiftPicasso.getPicasso().load(message.getSender().getAvatarWithAlphaMaskUrl()).placeholder(R.drawable.user_preloading).fit().into(holder.otherImageView);

		FrameLayout.LayoutParams timeParams = (FrameLayout.LayoutParams) holder.timeTextView.getLayoutParams();
		timeParams.gravity = Gravity.RIGHT;
		holder.timeTextView.setLayoutParams(timeParams);

		FrameLayout.LayoutParams messageUserFullNameParams = (FrameLayout.LayoutParams) holder.messageUserFullNameTextView.getLayoutParams();
		messageUserFullNameParams.gravity = Gravity.LEFT;
		holder.messageUserFullNameTextView.setLayoutParams(messageUserFullNameParams);

		holder.messageUserFullNameTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showUserForMessage(message);
			}
		});
	}

	/**
	 * The first row always gets a date header; any other row gets one when its calendar day
	 * differs from the row above.
	 */
	private boolean shouldShowDate(int position)
	{
		if (position == 0)
			return true;

		Message lastMessage = (Message) getItem(position - 1);
		Message message = (Message) getItem(position);

		if (calculateDeltaInDays(message.getSentAt(), lastMessage.getSentAt()) == 0)
			return false;
		else
			return true;
	}

	/**
	 * Returns the number of calendar days between two calendars, using each calendar's own time
	 * zone; same era, year and day of year return 0 at once.
	 */
	public static long calculateDeltaInDays(Calendar calA, Calendar calB)
	{
		if (calA.get(Calendar.ERA) == calB.get(Calendar.ERA) && calA.get(Calendar.YEAR) == calB.get(Calendar.YEAR)
				&& calA.get(Calendar.DAY_OF_YEAR) == calB.get(Calendar.DAY_OF_YEAR)) {
			return 0;
		}

		// Clones are truncated to midnight so the caller's calendars stay unchanged.
		Calendar calAClone = (Calendar) calA.clone();
		Calendar calBClone = (Calendar) calB.clone();

		// set hours to zero
		calAClone.set(Calendar.HOUR_OF_DAY, 0);
		calAClone.set(Calendar.MINUTE, 0);
		calAClone.set(Calendar.SECOND, 0);
		calAClone.set(Calendar.MILLISECOND, 0);
		calBClone.set(Calendar.HOUR_OF_DAY, 0);
		calBClone.set(Calendar.MINUTE, 0);
		calBClone.set(Calendar.SECOND, 0);
		calBClone.set(Calendar.MILLISECOND, 0);

		// determine the difference of the cloned calendars
		long biggerMillisecs;
		long smallerMillisecs;

		// Subtracting the smaller instant from the bigger one keeps the difference non-negative,
		// whichever argument is later.
		if (calAClone.after(calBClone)) {
			biggerMillisecs = calAClone.getTimeInMillis();
			smallerMillisecs = calBClone.getTimeInMillis();
		}
		else {
			biggerMillisecs = calBClone.getTimeInMillis();
			smallerMillisecs = calAClone.getTimeInMillis();
		}

		// calculate the day difference; rounding absorbs days shortened by a daylight saving change
		return Math.abs(Math.round((double) (biggerMillisecs - smallerMillisecs) / MILLISECS_PER_DAY));
	}

	/**
	 * Labels a date relative to now: 0 days gives "today", 1 gives "yesterday", 2 to 6 give the
	 * full weekday name (e.g. 3 days back gives that day's name), and anything further gives the
	 * locale's short date format.
	 */
	public static String getDayString(Context context, Date date)
	{
		String dayString;

		Calendar todayCal = Calendar.getInstance();
		Calendar dateCal = Calendar.getInstance();
		dateCal.setTime(date);

		// The difference is absolute, so dates after today are labelled by the same distances.
		final long deltaDays = calculateDeltaInDays(todayCal, dateCal);

		if (deltaDays == 0)
			dayString = context.getResources().getString(R.string.today);
		else if (deltaDays == 1)
			dayString = context.getResources().getString(R.string.yesterday);
		else if (deltaDays <= 6) {
			SimpleDateFormat format = new SimpleDateFormat("EEEE", Locale.getDefault());
			dayString = format.format(date);
		}
		else {
			dayString = DateFormat.getDateFormat(context).format(date);
		}

		return dayString;
	}

	/**
	 * Wraps two Dates in default-zone calendars for the static day-difference calculation.
	 */
	private long calculateDeltaInDays(Date firstDate, Date secondDate)
	{
		Calendar calA = Calendar.getInstance();
		calA.setTime(firstDate);
		Calendar calB = Calendar.getInstance();
		calB.setTime(secondDate);

		return calculateDeltaInDays(calA, calB);
	}

	/**
	 * Replaces every URLSpan with an equal-URL span that draws without underline, keeping the same
	 * start and end.
	 */
	private void stripUnderlines(TextView textView)
	{
		Spannable s = (Spannable) textView.getText();
		URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
		for (URLSpan span : spans) {
			int start = s.getSpanStart(span);
			int end = s.getSpanEnd(span);
			s.removeSpan(span);
			span = new URLSpanNoUnderline(span.getURL());
			s.setSpan(span, start, end, 0);
		}
		textView.setText(s);
	}

	/**
	 * ORs 0xFF000000 into each foreground colour so it is fully opaque while its RGB is kept:
	 * 0x00FF0000 becomes 0xFFFF0000, where alpha 0 would otherwise draw nothing. Text without
	 * spans is returned unchanged.
	 */
	private CharSequence fixSpanColor(CharSequence source)
	{
		CharSequence result;
		if (source instanceof Spanned) {
			SpannableString newText = new SpannableString(source);
			ForegroundColorSpan[] spans = newText.getSpans(0, newText.length(), ForegroundColorSpan.class);
			for (ForegroundColorSpan span : spans) {
				ForegroundColorSpan newSpan = new ForegroundColorSpan(span.getForegroundColor() | 0xFF000000);
				// The new span is added before the old one is removed, using the old one's range
				// and flags.
				newText.setSpan(newSpan, newText.getSpanStart(span), newText.getSpanEnd(span), newText.getSpanFlags(span));
				newText.removeSpan(span);
			}

			result = newText;
		}
		else {
			result = source;
		}
		return result;
	}

	/**
	 * Link span that keeps URLSpan's click handling and link colour but turns off the underline.
	 */
	private class URLSpanNoUnderline extends URLSpan
	{
		public URLSpanNoUnderline(String url)
		{
			super(url);
		}

		@Override
		public void updateDrawState(TextPaint ds)
		{
			// The parent turns underlining on, so it has to be switched off after the parent's
			// call.
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
		}
	}

	/**
	 * Opens the voting screen, or the results screen when isFinished is set. The result comes back
	 * to the activity with request code REQUEST_CODE_SURVEY.
	 */
	private class SurveyOnClickListener implements View.OnClickListener
	{
		/**
		 * Values are captured when the row is bound, so the click uses that survey and contaxt
		 * even if the row is later recycled.
		 */
		int surveyId;
		Contaxt contaxt;
		boolean isFinished;

		public SurveyOnClickListener(int surveyId, Contaxt contaxt, boolean isFinished)
		{
			this.surveyId = surveyId;
			this.contaxt = contaxt;
			this.isFinished = isFinished;
		}

		@Override
		public void onClick(View v)
		{
			Intent intent;
			if (!isFinished) {
				intent = new Intent(contaxtActivity.get(), SurveyVoteActivity.class);
			}
			else {
				intent = new Intent(contaxtActivity.get(), SurveyResultsActivity.class);
			}
			intent.putExtra("contaxt", contaxt);
			intent.putExtra("surveyId", surveyId);
			contaxtActivity.get().startActivityForResult(intent, BaseActivity.REQUEST_CODE_SURVEY);
			contaxtActivity.get().overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
		}
	}

	/**
	 * A sender who has left the contaxt gets an explanatory dialog with a dismiss-only OK button;
	 * anyone else's profile is opened by the activity.
	 */
	private void showUserForMessage(Message message)
	{
		if (message.isSenderLeftContaxt()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(contaxtActivity.get());
			builder.setMessage(R.string.user_has_left_contaxt).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int id)
				{
					// Do nothing; "Ok" button for dismiss action
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
		else {
			contaxtActivity.get().showProfile(message.getSender());
		}
	}

	/**
	 * One instance per inflated row, kept in the row's tag; message is the message the row
	 * currently shows.
	 */
	public static class ViewHolder
	{
		Message message;

		TextView dateTextView;

		View notificationView;
		View newNotificationIcon;
		TextView notificationTextView;

		View noMessagesView;

		View messageView;
		View messageHeaderView;
		TextView timeTextView;
		TextView messageTextView;
		View greenBar;
		TextView messageUserFullNameTextView;

		// image of user in other message
		ImageView otherImageView;
		// image of "me" user
		ImageView meImageView;

		// Uploaded files
		View uploadedFileView;
		ImageView uploadedFileImageView;
		public ProgressBar uploadedFileProgressBar;
		View uploadedFailedView;

		// Survey
		View surveyFrame;
		TextView surveyHeader;
		TextView surveyTextView;
		TextView surveyVoteAgain;
		TextView surveyButton;
	}

	/**
	 * Returns null when the message is not currently bound to any row.
	 */
	public ViewHolder getViewHolder(Message message)
	{
		return messageViewHolderMap.get(message);
	}

	public Message getPreviewMessage()
	{
		return previewMessage;
	}

	/**
	 * Does nothing when given the same object; otherwise it recycles the old preview's local
	 * bitmap, stores the new preview (null removes the extra row) and refreshes the list.
	 */
	public void setPreviewMessage(Message previewMessage)
	{
		if (previewMessage != this.previewMessage) {
			if (this.previewMessage != null) {
				// After recycle the old preview's bitmap cannot be drawn again, so it must no
				// longer be shown in any row.
				if (this.previewMessage.getUploadedFile() != null && this.previewMessage.getUploadedFile().getPreviewBitmap() != null)
					this.previewMessage.getUploadedFile().getPreviewBitmap().recycle();
			}
			this.previewMessage = previewMessage;
			notifyDataSetChanged();
		}
	}
}
