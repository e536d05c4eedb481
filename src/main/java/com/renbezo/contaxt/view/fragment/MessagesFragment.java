/*
 * Shows the current contaxt's messages in a list, with a text field, send and add buttons, an
 * upload thumbnail and a progress bar. onCreateView finds the views, wires the listeners and calls
 * refreshMessages. refreshMessages reads messages from the activity's database helper and creates
 * or updates the MessagesListAdapter. Every callback reaches the activity through the weak
 * reference, so each one expects the activity to still be alive.
 */
package com.renbezo.contaxt.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.renbezo.contaxt.R;
import com.renbezo.contaxt.controller.DataController;
import com.renbezo.contaxt.model.Message;
import com.renbezo.contaxt.view.activity.ContaxtActivity;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.List;

public class MessagesFragment extends Fragment {


	/**
	 * Set in onCreateView, and every other method dereferences it, so that method must run first.
	 */
	WeakReference<ContaxtActivity> contaxtActivity;

	ListView messagesListView;
	MessagesListAdapter messagesListAdapter;
	EditText messageEditText;
	View progressBar;
	View uploadThumbnailView;
	ImageView uploadThumbnailImageView;
	View addButton;
	View sendButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_messages, container, false);

		contaxtActivity = new WeakReference<ContaxtActivity>((ContaxtActivity)getActivity());

		messagesListView = (ListView) view.findViewById(R.id.messages_list_view);

		messagesListView.setOnTouchListener(new View.OnTouchListener() {

			// Touch-down position, kept across events so MOVE and UP can measure the drag from it.
			float x1;
			float y1;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					x1 = event.getX();
					y1 = event.getY();

				} else if(event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {
					float x2 = event.getX();
					float y2 = event.getY();
					float dx = x2 - x1;
					float dy = y2 - y1;
					// A drag counts as vertical when its vertical distance is larger. For example,
					// down at (100,200) and a move to (110,150) give dx=10 and dy=-50, so the
					// header collapses and the keyboard hides.
					if(Math.abs(dy) > Math.abs(dx)) {
						contaxtActivity.get().showHeader(false);
						contaxtActivity.get().hideKeyboard();
					}
				}

				// Returning false leaves the event unconsumed, so the list still scrolls as usual.
				return false;
			}
		});

		messagesListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			int scrollState;
			int lastFirstVisibleItem;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				this.scrollState = scrollState;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fires only when row 0 becomes first during a user scroll. For example, first
				// rows 3 then 0 trigger one load, while staying at 0 triggers nothing because
				// lastFirstVisibleItem is already 0.
				if(scrollState != SCROLL_STATE_IDLE && firstVisibleItem == 0 && lastFirstVisibleItem > 0) {
					contaxtActivity.get().getPastMessages();
				}
				lastFirstVisibleItem = firstVisibleItem;
			}
		});

		messageEditText = (EditText) view.findViewById(R.id.new_message);
		messageEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				enableMessageButtons();
			}


			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}


			@Override
			public void afterTextChanged(Editable s) {}
		});
		messageEditText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Tapping the input collapses the header. Returning false lets the EditText still
				// take focus.
				contaxtActivity.get().showHeader(false);
				return false;
			}
		});

		addButton = view.findViewById(R.id.add_content);
		sendButton = view.findViewById(R.id.send);
		sendButton.setEnabled(false);

		uploadThumbnailView = view.findViewById(R.id.upload_thumbnail_view);
		uploadThumbnailImageView = (ImageView) view.findViewById(R.id.upload_thumbnail_image_view);
		progressBar = view.findViewById(R.id.progress_bar);

		// Called last because it needs messagesListView, progressBar and the activity reference
		// already set.
		refreshMessages();

		return view;
	}


	@Override
	public void onStart() {
		super.onStart();

		showHeader(contaxtActivity.get().isShowHeader());
	}


	public ListView getMessagesListView() {
		return messagesListView;
	}


	public MessagesListAdapter getMessagesListAdapter() {
		return messagesListAdapter;
	}


	public EditText getMessageEditText() {
		return messageEditText;
	}


	public View getProgressBar() {
		return progressBar;
	}


	public void refreshMessages() {
		List<Message> messages = null;

		try {
			RuntimeExceptionDao<Message, Integer> dao = contaxtActivity.get().getDatabaseHelper().getMessageRuntimeExceptionDao();

			QueryBuilder<Message, Integer> queryBuilder = dao.queryBuilder();
			Where<Message, Integer> where = queryBuilder.where();
			where.eq("contaxtId", contaxtActivity.get().getContaxt().getId());

			// With a stored first id for this contaxt, only ids at or above it load. For example,
			// firstId 120 keeps 120 and 121 but drops 119. With no entry, every stored message of
			// the contaxt loads.
			Integer firstId = DataController.getFirstMessageIdsMap().get(contaxtActivity.get().getContaxt().getId());
			if(firstId != null) {
				where.and();
				where.ge("id", firstId);
			}

			queryBuilder.orderBy("sentAt", true);
			PreparedQuery<Message> preparedQuery = queryBuilder.prepare();

			messages = contaxtActivity.get().getDatabaseHelper().getMessageRuntimeExceptionDao().query(preparedQuery);
		} catch (SQLException e) {}

		// The first call creates the adapter and selects the last row so the newest message shows.
		// Later calls only swap the list.
		if(messagesListAdapter == null) {
			messagesListAdapter = new MessagesListAdapter(contaxtActivity.get(), messages);
			messagesListView.setAdapter(messagesListAdapter);
			messagesListView.setSelection(messagesListAdapter.getCount() - 1);
		} else {
			messagesListAdapter.setMessages(messages);
		}

		// Any unsent message stored for this contaxt is passed as a preview, and
		// notifyDataSetChanged then redraws with both updates.
		messagesListAdapter.setPreviewMessage(DataController.getUnsentMessagesMap().get(contaxtActivity.get().getContaxt().getId()));
		messagesListAdapter.notifyDataSetChanged();

		// An empty result leaves the progress bar as it was.
		if(messages.size() > 0) {
			progressBar.setVisibility(View.GONE);
		}
	}


	public View getUploadThumbnailView() {
		return uploadThumbnailView;
	}


	public ImageView getUploadThumbnailImageView() {
		return uploadThumbnailImageView;
	}


	public void showHeader(boolean showHeader) {
		messagesListView.setPadding(messagesListView.getPaddingLeft(),
				showHeader ? contaxtActivity.get().getShowHeaderHeight() : contaxtActivity.get().getHideHeaderHeight(),
						messagesListView.getPaddingRight(),
						messagesListView.getPaddingBottom());
	}


	/**
	 * Send needs text or a visible thumbnail, and is off while sending. For example, empty text
	 * with a thumbnail shown gives true. Add turns off once an upload image is selected.
	 */
	public void enableMessageButtons() {
		boolean isSendButtonEnabled = false;

		isSendButtonEnabled |= messageEditText.getText().length() > 0;
		isSendButtonEnabled |= uploadThumbnailView.getVisibility() == View.VISIBLE;
		isSendButtonEnabled &= !contaxtActivity.get().isSending();

		sendButton.setEnabled(isSendButtonEnabled);
		addButton.setEnabled(!contaxtActivity.get().isUploadImageSelected());
	}
}
