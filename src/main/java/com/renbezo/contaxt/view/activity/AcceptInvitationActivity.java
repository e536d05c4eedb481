/*
 * Shows an invitation passed in the launching intent and lets the user accept or decline it
 * through RoboSpice requests. Accepting sends a put request with true; on success a second request
 * fetches the full contaxt, which is stored in the DataController maps and saved before the
 * activity opens the contaxt screen. Declining first asks for confirmation in a dialog, then sends
 * the put request with false and finishes with RESULT_OK on success. While a put request runs, the
 * progress bar is shown and stopUserInteractions is set, and both put listeners clear them on
 * success or failure.
 */
package com.renbezo.contaxt.view.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.renbezo.contaxt.R;
import com.renbezo.contaxt.controller.DataController;
import com.renbezo.contaxt.controller.SwiftPicasso;
import com.renbezo.contaxt.controller.rest.ContaxtInvitationsPutRequest;
import com.renbezo.contaxt.controller.rest.ContaxtsGetRequest;
import com.renbezo.contaxt.model.Contaxt;
import com.renbezo.contaxt.model.ContaxtInvitations;
import com.renbezo.contaxt.model.User;

public class AcceptInvitationActivity extends BaseActivity {
	private ContaxtInvitations contaxtInvitation;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accept_invitation);
		// The intent must carry a ContaxtInvitations under "contaxtInvitation"; the lines below
		// read its summary and inviter right away, so without it onCreate fails.
		contaxtInvitation = (ContaxtInvitations) getIntent().getSerializableExtra("contaxtInvitation");
		ImageView logoImageView = (ImageView) findViewById(R.id.logo_image_view);
		SwiftPicasso.getPicasso().load(contaxtInvitation.getContaxtSummary().getLogoUrl()).into(logoImageView);
		TextView titleTexView = (TextView) findViewById(R.id.title_text_view);
		titleTexView.setText(contaxtInvitation.getContaxtSummary().getTitle());
		TextView descriptionTexView = (TextView) findViewById(R.id.description);
		descriptionTexView.setText(contaxtInvitation.getContaxtSummary().getShortDescription());
		TextView attendeesTextView = (TextView) findViewById(R.id.number_of_attendees);
		attendeesTextView.setText(contaxtInvitation.getContaxtSummary().getAttendeeCount() + " "
				+ getResources().getString(R.string.attendees));
		ImageView profileImageView = (ImageView) findViewById(R.id.profile_image_view);
		SwiftPicasso.getPicasso().load(contaxtInvitation.getInviter().getAvatarWithAlphaMaskUrl()).into(profileImageView);
		TextView accessoryTextView = (TextView) findViewById(R.id.accessory_text_view);
		// The badge is hidden for the user's own profile or a count below 2, and capped at "99": a
		// count of 150 shows "99", 5 shows "5". The last branch's test always holds when it is
		// reached.
		if (contaxtInvitation.getInviter().isMyProfile() || contaxtInvitation.getInviter().getCommonContaxtCount() < 2) {
			accessoryTextView.setVisibility(View.GONE);
		} else if (contaxtInvitation.getInviter().getCommonContaxtCount() > 99) {
			accessoryTextView.setVisibility(View.VISIBLE);
			accessoryTextView.setText("99");
		} else if (contaxtInvitation.getInviter().getCommonContaxtCount() > 1) {
			accessoryTextView.setVisibility(View.VISIBLE);
			accessoryTextView.setText(Integer.toString(contaxtInvitation.getInviter().getCommonContaxtCount()));
		}
		TextView fullNameTexView = (TextView) findViewById(R.id.full_name);
		fullNameTexView.setText(contaxtInvitation.getInviter().getFullName());
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
	}

	/**
	 * The View parameter matches the signature Android requires for a click handler named in a
	 * layout; it is not used.
	 */
	public void dontAccept(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.decline_invitation_question))
				.setPositiveButton(R.string.decline_invitation, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						decline();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					// Cancel only closes the dialog, and no request is sent.
					public void onClick(DialogInterface dialog, int id) {

					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public void accept(View view) {
		ContaxtInvitationsPutRequest request = new ContaxtInvitationsPutRequest(contaxtInvitation.getId(), true);
		spiceManager.execute(request, new ContaxtInvitationsAcceptPutRequestListener());
		progressBar.setVisibility(View.VISIBLE);
		stopUserInteractions = true;
	}

	private void getContaxt() {
		ContaxtsGetRequest request = new ContaxtsGetRequest(contaxtInvitation.getContaxtSummary().getId(), null);
		// The listener keeps the id so that a failure can drop the cached entry even though no
		// Contaxt comes back.
		spiceManager.execute(request, new ContaxtGetRequestListener(contaxtInvitation.getContaxtSummary().getId()));
		progressBar.setVisibility(View.VISIBLE);
	}

	private void decline() {
		ContaxtInvitationsPutRequest request = new ContaxtInvitationsPutRequest(contaxtInvitation.getId(), false);
		spiceManager.execute(request, new ContaxtInvitationsRejectPutRequestListener());
		progressBar.setVisibility(View.VISIBLE);
		stopUserInteractions = true;
	}

	private class ContaxtInvitationsAcceptPutRequestListener implements RequestListener<Void> {

		@Override
		public void onRequestFailure(SpiceException arg0) {
			progressBar.setVisibility(View.GONE);
			stopUserInteractions = false;
			checkRequestException(arg0);
		}

		@Override
		public void onRequestSuccess(Void arg0) {
			progressBar.setVisibility(View.GONE);
			stopUserInteractions = false;
			// The accept path does not finish here but chains into getContaxt, which shows the
			// progress bar again while stopUserInteractions stays false.
			getContaxt();
		}
	}

	private class ContaxtGetRequestListener implements RequestListener<Contaxt> {
		private int contaxtId;

		public ContaxtGetRequestListener(int contaxtId) {
			this.contaxtId = contaxtId;
		}

		@Override
		public void onRequestFailure(SpiceException arg0) {
			progressBar.setVisibility(View.GONE);
			checkRequestException(arg0);
			// Any cached contaxt under this id is removed after the error has been handled.
			DataController.getContaxtMap().remove(contaxtId);
		}

		@Override
		public void onRequestSuccess(Contaxt contaxt) {
			// Both maps are saved right after they change, so the new contaxt and its attendees
			// are stored before the screen switches.
			DataController.getContaxtMap().put(contaxt.getId(), contaxt);
			DataController.saveContaxtMap();
			// Attendees already in the users map keep their stored entry, and only ids not yet
			// present are added.
			for (User user : contaxt.getAttendees()) {
				if (!DataController.getUsersMap().containsKey(user.getId())) {
					DataController.getUsersMap().put(user.getId(), user);
				}
			}
			DataController.saveUsersMap();
			// The activity finishes before ContaxtActivity starts, so going back from there does
			// not return here; the fetched contaxt is passed with newContaxt set to true.
			finish();
			Intent intent = new Intent(AcceptInvitationActivity.this, ContaxtActivity.class);
			intent.putExtra("contaxt", contaxt);
			intent.putExtra("newContaxt", true);
			startActivity(intent);
			overridePendingTransition(R.anim.fade_in, R.anim.none);
		}
	}

	private class ContaxtInvitationsRejectPutRequestListener implements RequestListener<Void> {

		@Override
		public void onRequestFailure(SpiceException arg0) {
			progressBar.setVisibility(View.GONE);
			stopUserInteractions = false;
			checkRequestException(arg0);
		}

		@Override
		public void onRequestSuccess(Void arg0) {
			progressBar.setVisibility(View.GONE);
			stopUserInteractions = false;
			// Only the decline path sets RESULT_OK; the accept path finishes without setting a
			// result.
			setResult(RESULT_OK);
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
	}
}
