/*
 * Shows another user's profile, taken from the launching intent, and offers two actions on it:
 * listing the contaxts shared with that user and sending a contact request. The request starts
 * from a bottom action sheet. One choice hands the user to a separate message screen. The other
 * calls postContactRequest, which sends at once through the spice manager.
 * ContactRequestPostRequestListener ends the busy state on either outcome, then reports the error
 * or confirms with a dialog.
 */
package com.renbezo.contaxt.view.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.renbezo.contaxt.R;
import com.renbezo.contaxt.controller.ConnectionChangeReceiver;
import com.renbezo.contaxt.controller.rest.ContactRequestPostRequest;
import com.renbezo.contaxt.model.User;

/**
 * Another user's profile, from the "user" extra. It offers the XING contact request and the list
 * of contaxts shared with this user.
 */
public class ProfileActivity extends AbstractProfileActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The user must be assigned before refresh() runs, the same order the own profile screen
		// keeps.
		user = (User) getIntent().getSerializableExtra("user");

		// The more menu belongs to the own profile.
		findViewById(R.id.more_button).setVisibility(View.GONE);

		refresh();
	}

	public void showSharedContaxts(View view) {
		Intent intent = new Intent(this, SharedContaxtsActivity.class);
		// The User object goes on as the "user" extra, so SharedContaxtsActivity matches attendees
		// by this user's id.
		intent.putExtra("user", user);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * Bottom action sheet: a contact request with a message (own screen) or without one (sent at
	 * once).
	 */
	public void addXingContact(View view) {

		final Dialog dialog = new Dialog(this, R.style.action_sheet_style);
		dialog.setContentView(R.layout.actionsheet_add_contact);
		// A dim of 0.8 darkens the screen strongly behind the sheet; it takes effect only together
		// with FLAG_DIM_BEHIND on the next line.
		dialog.getWindow().getAttributes().dimAmount = 0.8f;
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.findViewById(R.id.with_message_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The with-message path passes the user on and leaves sending to the message
				// screen, so no request is made here.
				Intent intent = new Intent(ProfileActivity.this, XingContactRequestActivity.class);
				intent.putExtra("user", user);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
			}
		});
		dialog.findViewById(R.id.without_message_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				postContactRequest();
			}
		});
		dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// The sheet spans the full screen width and uses the action sheet animation when it
		// appears and goes away.
		dialog.getWindow().getAttributes().width = screenWidth;
		dialog.getWindow().getAttributes().windowAnimations = R.style.action_sheet_animation;
		dialog.show();
		// Gravity BOTTOM pins the sheet to the bottom edge of the screen.
		dialog.getWindow().setGravity(Gravity.BOTTOM);
	}

	private void postContactRequest() {
		// Offline, only the offline notice appears, and neither the progress bar nor the
		// interaction lock is set.
		if (!ConnectionChangeReceiver.isConnected()) {
			showOffline();
		} else {
			// The null second argument belongs to the without-message choice that leads here.
			ContactRequestPostRequest contactRequestPostRequest = new ContactRequestPostRequest(user.getId(), null);
			spiceManager.execute(contactRequestPostRequest, new ContactRequestPostRequestListener());
			progressBar.setVisibility(View.VISIBLE);
			// Cleared again by both listener callbacks.
			stopUserInteractions = true;
		}
	}

	private class ContactRequestPostRequestListener implements RequestListener<Void> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			progressBar.setVisibility(View.GONE);
			stopUserInteractions = false;
			checkRequestException(spiceException);
		}

		@Override
		public void onRequestSuccess(Void result) {
			progressBar.setVisibility(View.GONE);
			stopUserInteractions = false;

			AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
			// The OK button's empty listener is enough, because an AlertDialog closes itself when
			// one of its buttons is clicked.
			builder.setMessage(R.string.contact_request_sent).setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}

	}

}
