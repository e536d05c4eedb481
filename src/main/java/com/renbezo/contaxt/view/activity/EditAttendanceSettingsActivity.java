/*
 * Lets the user switch a contaxt between public and private using two checkboxes that are kept
 * mutually exclusive. Choosing the setting already held just goes back. Choosing the other one
 * checks it at once, sends a PUT through the shared request manager and blocks touches until the
 * listener answers. On failure the boxes are restored and the error is reported; on success the
 * cached contaxt map is updated and saved, and the screen finishes with RESULT_OK.
 */
package com.renbezo.contaxt.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.renbezo.contaxt.R;
import com.renbezo.contaxt.controller.DataController;
import com.renbezo.contaxt.controller.rest.ContaxtsPublicPrivatePutRequest;
import com.renbezo.contaxt.model.Contaxt;

/**
 * Edit attendance settings screen
 * 
 */
public class EditAttendanceSettingsActivity extends BaseActivity {

	/** Contaxt */
	private Contaxt contaxt;

	/** Is public checkbox */
	private CheckBox publicCheckBox;

	/** Is private checkbox */
	private CheckBox privateCheckBox;

	/** Progress bar */
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendance_settings);

		contaxt = (Contaxt) getIntent().getSerializableExtra("contaxt");

		publicCheckBox = (CheckBox) findViewById(R.id.public_checkbox);
		privateCheckBox = (CheckBox) findViewById(R.id.private_checkbox);

		if (contaxt.isPublic()) {
			publicCheckBox.setChecked(true);
		} else {
			privateCheckBox.setChecked(true);
		}

		progressBar = (ProgressBar) findViewById(R.id.progress_bar);

	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();

		// Runs after super, so this fade replaces the slide set in BaseActivity.onBackPressed.
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);

	}

	@Override
	public void back(View view) {
		onBackPressed();
	}

	public void setPublic(View view) {
		if (contaxt.isPublic()) {
			onBackPressed();
			return;
		}
		publicCheckBox.setChecked(true);
		privateCheckBox.setChecked(false);
		putPublicPrivate(true);
	}

	public void setPrivate(View view) {
		if (!contaxt.isPublic()) {
			onBackPressed();
			return;
		}
		publicCheckBox.setChecked(false);
		privateCheckBox.setChecked(true);
		putPublicPrivate(false);
	}

	/**
	 * Puts public/private info
	 * 
	 * @param isPublic
	 */
	private void putPublicPrivate(boolean isPublic) {

		// Both the progress bar and the touch block are undone in each listener callback.
		progressBar.setVisibility(View.VISIBLE);

		ContaxtsPublicPrivatePutRequest request = new ContaxtsPublicPrivatePutRequest(
				contaxt, isPublic);
		spiceManager.execute(request,
				new ContaxtsPublicPrivatePutRequestListener(isPublic));
		stopUserInteractions = true;
	}

	/**
	 * Public/private put request listener
	 * 
	 */
	private class ContaxtsPublicPrivatePutRequestListener implements
			RequestListener<Void> {

		/**
		 * The value that was requested, used to revert the boxes on failure or to store on
		 * success.
		 */
		private boolean isPublic;

		/**
		 * Constructor
		 * 
		 * @param isPublic
		 */
		public ContaxtsPublicPrivatePutRequestListener(boolean isPublic) {
			this.isPublic = isPublic;
		}

		@Override
		public void onRequestFailure(SpiceException e) {
			progressBar.setVisibility(View.GONE);
			stopUserInteractions = false;
			// The boxes go back to the setting the server still holds.
			publicCheckBox.setChecked(!isPublic);
			privateCheckBox.setChecked(isPublic);
			checkRequestException(e);
		}

		@Override
		public void onRequestSuccess(Void result) {
			progressBar.setVisibility(View.GONE);
			stopUserInteractions = false;

			// Updates the entry in the shared map rather than the local copy from the intent, then
			// persists the map with saveContaxtMap.
			DataController.getContaxtMap().get(contaxt.getId())
					.setPublic(isPublic);
			DataController.saveContaxtMap();

			setResult(RESULT_OK);
			finish();
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}

	}
}
