/*
 * Signs a user in with email and password. onCreate fills the email from the stored login email
 * and focuses the field the user still has to type. signIn checks the email, stores it, checks the
 * password and connectivity, then queues an AccessTokenPostRequest on spiceManager; the button
 * stays disabled until the failure callback enables it again. On success the token is stored and
 * home() runs. On an HTTP client error the JSON body is read: a USER_UNCONFIRMED status opens a
 * dialog that can resend the confirmation email, otherwise its "error" field replaces the generic
 * message.
 */
package com.renbezo.contaxt.view.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.renbezo.contaxt.R;
import com.renbezo.contaxt.controller.ConnectionChangeReceiver;
import com.renbezo.contaxt.controller.DataController;
import com.renbezo.contaxt.controller.EmailController;
import com.renbezo.contaxt.controller.rest.AccessTokenPostRequest;
import com.renbezo.contaxt.controller.rest.ResendConfirmationInstructionsPostRequest;
import com.renbezo.contaxt.model.AccessToken;
import com.renbezo.contaxt.model.ResponseMap;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.web.client.HttpClientErrorException;

/**
 * spiceManager, stopUserInteractions, checkRequestException and home() come from the superclass
 * chain, not from this class.
 */
public class SignInActivity extends AbstractLoginActivity {

    /**
     * Plain TextView used as the button; disabled while a sign-in request is pending so it cannot
     * be sent twice.
     */
    private TextView signInButton;
    private EditText emailEditText;
    private EditText passwordEditText;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        ((TextView) findViewById(R.id.title_text_view)).setText(R.string.login);

        emailEditText = (EditText) findViewById(R.id.email_edit_text);

        passwordEditText = (EditText) findViewById(R.id.password_edit_text);

        // The login email is saved by signIn here and by the sign-up flow; when none is stored the
        // field is left without text.
        emailEditText.setText(DataController.getLoginEmail());

        // Focus goes to the password when an email is already stored, else to the email field; the
        // keyboard is forced visible only when the focus request succeeds.
        if (DataController.getLoginEmail() != null) {
            if (passwordEditText.requestFocus()) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        } else {
            if (emailEditText.requestFocus()) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        }

        signInButton = (TextView) findViewById(R.id.sign_in);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

    }

    /**
     *
     * Called when the sign in button is pressed
     *
     * @param view
     */
    public void signIn(View view) {

        // Disabled first; each early exit enables it again, while the network path leaves it
        // disabled until onRequestFailure, and on success it stays disabled as home() runs.
        signInButton.setEnabled(false);

        String email = emailEditText.getText().toString();

        // Make sure the email is valid
        if (!EmailController.isEmailValid(email)) {

            emailEditText.setError(getResources().getString(R.string.invalid_email));

            signInButton.setEnabled(true);

        } else {

            // Saved before the password check, so even a failed attempt keeps the email for the
            // next onCreate and for resendEmail.
            DataController.setLoginEmail(email);

            // Making sure that the password is filled in
            String password = passwordEditText.getText().toString();
            // Empty password: field error shown, button enabled again, no request.
            if (password == null || password.isEmpty()) {
                passwordEditText.setError(getResources().getString(R.string.fill_in_password));
                signInButton.setEnabled(true);
                return;
            }

            // Make sure the device is connected to the Internet
            if (!ConnectionChangeReceiver.isConnected()) {

                AlertDialog.Builder  builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.you_are_offline)
                        .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                AlertDialog dialog = builder.create();
                dialog.show();
                signInButton.setEnabled(true);

            } else {
                AccessTokenPostRequest accessTokenPostRequest = new AccessTokenPostRequest(email, password, null);
                spiceManager.execute(accessTokenPostRequest, new AccessTokenPostRequestListener());
                // Shown after the request is queued and hidden only in the failure callback.
                progressBar.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Called when the forgot password button is pressed.
     * @param view
     */
    public void forgotPassword(View view) {
        Intent intent = new Intent(this, ForgotPasswordActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     *
     * Shows a dialog asking the user if he wants to resend the confirmation email.
     */
    private void showResendEmailDialog() {

        AlertDialog.Builder  builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.unconfirmed_user)
                .setMessage(R.string.you_must_confirm)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                })
                .setPositiveButton(R.string.send_again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resendEmail();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Resend confirmation instructions email to the user.
     */
    private void resendEmail() {

        // Uses the stored login email, which signIn saved before the request that reported the
        // account as unconfirmed.
        ResendConfirmationInstructionsPostRequest resendConfirmationInstructionsPostRequest = new ResendConfirmationInstructionsPostRequest(DataController.getLoginEmail());
        spiceManager.execute(resendConfirmationInstructionsPostRequest, new ResendConfirmationInstructionsPostRequestListener());

        progressBar.setVisibility(View.VISIBLE);
        // Blocks user input until one of the resend callbacks clears the flag.
        stopUserInteractions = true;

    }

    /**
     * Callback to be invoked if the request is successful or not.
     *
     *
     */
    private class AccessTokenPostRequestListener implements RequestListener<AccessToken> {

        @Override
        public void onRequestFailure(SpiceException exception) {

            signInButton.setEnabled(true);

            progressBar.setVisibility(View.GONE);

            // Only a cause whose class is exactly HttpClientErrorException is examined; any other
            // failure, or an exact-class mismatch, keeps the generic login_failed message.
            Throwable cause = exception.getCause();
            String msg = getResources().getString(R.string.login_failed);

            if (cause != null && cause.getClass().equals(HttpClientErrorException.class)) {

                byte[] byteArray = ((HttpClientErrorException) cause).getResponseBodyAsByteArray();

                // Starts empty so that if decoding fails the parse below fails as well and is
                // caught, leaving the generic message.
                String responseBody = "";
                try {
                    responseBody = new String(byteArray, "UTF-8");
                } catch (UnsupportedEncodingException e2) {
                }

                try {

                    ObjectMapper mapper = new ObjectMapper();
                    ResponseMap responseMap = mapper.readValue(responseBody, ResponseMap.class);

                    // Check if the user needs to confirm first
                    if (responseMap.containsKey("status_message") &&
                            responseMap.get("status_message").equals("USER_UNCONFIRMED")) {
                        // Returns before the error dialog below, so an unconfirmed user sees only
                        // the resend prompt; the button was already enabled again above.
                        showResendEmailDialog();
                        return;
                    } else if (responseMap.containsKey("error")) {
                        // The server's error text replaces the generic message; a body with
                        // neither key keeps login_failed.
                        msg = (String) responseMap.get("error");
                    }

                } catch (JsonParseException | JsonMappingException e1) {
                    // Do nothing
                } catch (IOException e1) {
                    // Do nothing
                }

            }

            // Built with the outer activity as context, since this code runs inside the listener
            // class.
            AlertDialog.Builder  builder = new AlertDialog.Builder(SignInActivity.this);
            builder.setMessage(msg)
                    .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

            AlertDialog dialog = builder.create();
            dialog.show();

        }

        @Override
        public void onRequestSuccess(AccessToken accessToken) {

            // The token is stored in DataController before home() is called.
            DataController.setAccessToken(accessToken.getAccessToken());

            home();
        }
    }

    /**
     *
     * Callback to be invoked if the request is successful or not.
     */
    private class ResendConfirmationInstructionsPostRequestListener implements RequestListener<Void> {

        @Override
        public void onRequestFailure(SpiceException exception) {

            // Unlike the sign-in listener, this path handles no sign-in button; it only undoes
            // what resendEmail set.
            progressBar.setVisibility(View.GONE);

            stopUserInteractions = false;

            // How the error is shown is left to the inherited checkRequestException.
            checkRequestException(exception);

        }

        @Override
        public void onRequestSuccess(Void args0) {

            progressBar.setVisibility(View.GONE);

            stopUserInteractions = false;

            // Confirms the resend with a single OK dialog; the user stays on this screen.
            AlertDialog.Builder  builder = new AlertDialog.Builder(SignInActivity.this);
            builder.setMessage(R.string.sent_email)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

            AlertDialog dialog = builder.create();
            dialog.show();

        }

    }

}
