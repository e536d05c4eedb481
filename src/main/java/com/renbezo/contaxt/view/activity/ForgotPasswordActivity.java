/*
 * Sends a password reset request for an email address. onCreate prefills the email field with the
 * stored login email. sendEmail validates the address, stores it back as the login email and posts
 * the reset request while blocking input. On success the listener swaps the form for a
 * confirmation view; on failure it restores input and reports the error.
 */
package com.renbezo.contaxt.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.renbezo.contaxt.R;
import com.renbezo.contaxt.controller.DataController;
import com.renbezo.contaxt.controller.EmailController;
import com.renbezo.contaxt.controller.rest.ResetPasswordPostRequest;

public class ForgotPasswordActivity extends BaseActivity {

	private ProgressBar progressBar;
	private View form;
	private View confirmation;
	private EditText emailEditText;

	@Override protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_forgot_password);

		TextView titleTextView = (TextView) findViewById(R.id.title_text_view);
		titleTextView.setText(R.string.forgot_password);
		emailEditText = (EditText) findViewById(R.id.email_edit_text);
		emailEditText.setText(DataController.getLoginEmail());
		form = findViewById(R.id.form);
		confirmation = findViewById(R.id.confirmation);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);

	}

    public void sendEmail(View v) {

	    String email = emailEditText.getText().toString();
	    // An invalid address only shows an error on the field, and no request is sent.
	    if (!EmailController.isEmailValid(email)) {
			emailEditText.setError(getResources().getString(R.string.invalid_email));
		} else {
			// Saved before the request, so it is kept even if the reset request fails.
			DataController.setLoginEmail(email);

			ResetPasswordPostRequest resetPasswordPostRequest = new ResetPasswordPostRequest(email);
    		spiceManager.execute(resetPasswordPostRequest, new ResetPasswordPostRequestListener());

    		progressBar.setVisibility(View.VISIBLE);
    		stopUserInteractions = true;

    		hideKeyboard();
		}
    }

	private class ResetPasswordPostRequestListener implements RequestListener<Void> {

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

			// The form stays hidden after success, so another request needs the activity opened
			// again.
			form.setVisibility(View.GONE);
			confirmation.setVisibility(View.VISIBLE);

		}

	}

}
