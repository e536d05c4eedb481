/*
 * First sign-up step: collects first and last name, email, password and terms acceptance. Each
 * field checks itself when its editor action fires: names must be non-empty, the email must pass
 * EmailController, and the password needs at least 6 characters. signUp repeats these checks in
 * order, stops at the first failure, then posts a UsersPostRequest. Its success stores the token,
 * clears the saved draft and fetches the current user with MeGetRequest, whose success stores the
 * user and replaces the task with SignUpPhotoActivity. A draft of the names and email outlives the
 * screen: finish() saves it through DataController and onCreate restores it.
 */
package com.renbezo.contaxt.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.renbezo.contaxt.R;
import com.renbezo.contaxt.controller.DataController;
import com.renbezo.contaxt.controller.EmailController;
import com.renbezo.contaxt.controller.rest.MeGetRequest;
import com.renbezo.contaxt.controller.rest.UsersPostRequest;
import com.renbezo.contaxt.model.AccessToken;
import com.renbezo.contaxt.model.User;

/**
 *
 * The first Sign up activity
 *
 */
public class SignUpActivity extends BaseActivity {

    private EditText firstNameEditText;
    private EditText lastNameEditText;
    private EditText emailEditText;
    private EditText passwordEditText;
    private CheckBox termsCheckBox;
    private TextView termsTextView;
    private ProgressBar progressBar;

    /**
     * Draft kept in DataController; only names and email are written to it, never the password or
     * the terms choice.
     */
    private User signUpDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        firstNameEditText = (EditText) findViewById(R.id.first_name);
        firstNameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the editor action, so an invalid field keeps the
                // keyboard action from going on; a valid field returns false and the default
                // handling proceeds.
                boolean error = true;
                String firstName = firstNameEditText.getText().toString();
                // Make sure the first name was filled in
                if (firstName == null || firstName.isEmpty()) {
                    firstNameEditText.setError(getResources().getString(R.string.please_fill_in));
                } else {
                    firstNameEditText.setError(null);
                    error = false;
                }
                return error;
            }
        });

        lastNameEditText = (EditText) findViewById(R.id.last_name);
        lastNameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean error = true;
                String lastName = lastNameEditText.getText().toString();
                // Make sure the last name was filled in
                if (lastName == null || lastName.isEmpty()) {
                    lastNameEditText.setError(getResources().getString(R.string.please_fill_in));
                } else {
                    lastNameEditText.setError(null);
                    error = false;
                }
                return error;
            }
        });

        emailEditText = (EditText) findViewById(R.id.email);
        emailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean error = true;
                String email = emailEditText.getText().toString();
                // Make sure the email is valid
                if (!EmailController.isEmailValid(email)) {
                    emailEditText.setError(getResources().getString(R.string.invalid_email));
                } else {
                    emailEditText.setError(null);
                    error = false;
                }
                return error;
            }
        });

        passwordEditText = (EditText) findViewById(R.id.password);
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean error = true;
                String password = passwordEditText.getText().toString();
                // Making sure that the password was filled in
                if (password == null || password.isEmpty()) {
                    passwordEditText.setError(getResources().getString(R.string.please_fill_in));
                } else {
                    // Example: "abc12" (5 characters) gets at_least_six_characters, while "abc123"
                    // passes.
                    if (password.length() < 6) {
                        passwordEditText.setError(getResources().getString(R.string.at_least_six_characters));
                    } else {
                        passwordEditText.setError(null);
                        error = false;
                    }
                }
                return error;
            }
        });

        termsCheckBox = (CheckBox) findViewById(R.id.accept_terms);

        termsTextView = (TextView) findViewById(R.id.terms);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        // Restores a draft from an earlier visit; otherwise a new empty User is created for
        // finish() to fill.
        if (DataController.getSignUpDetails() != null) {

            signUpDetails = DataController.getSignUpDetails();

            firstNameEditText.setText(signUpDetails.getFirstName());
            lastNameEditText.setText(signUpDetails.getLastName());
            emailEditText.setText(signUpDetails.getEmail());

        } else {
            signUpDetails = new User();
        }

    }

    /**
     * Called when the activity is finished.
     *
     * Adds the details given in this activity and stores them.
     */

    @Override
    public void finish() {

        // The superclass finish runs first; the draft values below are still read from the views
        // afterwards.
        super.finish();

        // Once the account exists its details were cleared; they are not saved again.
        if (DataController.isLoggedIn()) {
            return;
        }

        // Written even when empty, so the next onCreate restores blank fields too.
        signUpDetails.setFirstName(firstNameEditText.getText().toString());
        signUpDetails.setLastName(lastNameEditText.getText().toString());
        signUpDetails.setEmail(emailEditText.getText().toString());

        DataController.setSignUpDetails(signUpDetails);

    }

    /**
     *
     * Called when the sign up button is pressed
     *
     * @param view
     */
    public void signUp(View view) {

        String firstName = firstNameEditText.getText().toString();
        // Make sure the first name was filled in
        if (firstName == null || firstName.isEmpty()) {
            firstNameEditText.setError(getResources().getString(R.string.please_fill_in));
            return;
        }
        // Each passed check clears any error left by an earlier attempt or by the editor listener.
        firstNameEditText.setError(null);

        String lastName = lastNameEditText.getText().toString();
        // Make sure the last name was filled in
        if (lastName == null || lastName.isEmpty()) {
            lastNameEditText.setError(getResources().getString(R.string.please_fill_in));
            return;
        }
        lastNameEditText.setError(null);


        // Make sure the email is valid
        String email = emailEditText.getText().toString();
        // An invalid email needs no return, because all later steps sit in the else branch.
        if (!EmailController.isEmailValid(email)) {

            emailEditText.setError(getResources().getString(R.string.invalid_email));

        } else {

            emailEditText.setError(null);

            // Making sure that the password was filled in
            String password = passwordEditText.getText().toString();
            if (password == null || password.isEmpty()) {
                passwordEditText.setError(getResources().getString(R.string.please_fill_in));
                return;
            }
            if (password.length() < 6) {
                passwordEditText.setError(getResources().getString(R.string.at_least_six_characters));
                return;
            }

            passwordEditText.setError(null);

            // Making sure that the terms checkbox was ticked
            if (!termsCheckBox.isChecked()) {
                // The error is shown on the terms label, not on the checkbox.
                termsTextView.setError(getResources().getString(R.string.you_must_accept_terms_and_privacy));
                return;
            }

            termsTextView.setError(null);

            // Creates the request
            User user = new User();
            user.setFirstName(firstName);
            user.setLastName(lastName);
            user.setEmail(email);
            user.setPassword(password);
            // Only reached once the checkbox is ticked, so true reflects the user's choice.
            user.setAcceptedTos(true);

            UsersPostRequest usersPostRequest = new UsersPostRequest(user);
            spiceManager.execute(usersPostRequest, new UserPostRequestListener());

            progressBar.setVisibility(View.VISIBLE);
            // Cleared again in both UserPostRequestListener callbacks.
            stopUserInteractions = true;

            hideKeyboard();

        }

    }

    /**
     * Callback to be invoked if the request is successful or not.
     *
     *
     */
    private class UserPostRequestListener implements RequestListener<AccessToken> {

        @Override
        public void onRequestFailure(SpiceException exception) {

            progressBar.setVisibility(View.GONE);

            stopUserInteractions = false;

            checkRequestException(exception);

        }

        @Override
        public void onRequestSuccess(AccessToken accessToken) {

            // The progress bar stays visible; getMe shows it again and MeGetRequestListener hides
            // it.
            stopUserInteractions = false;

            DataController.setAccessToken(accessToken.getAccessToken());

            // With the draft cleared, a later visit to this screen starts with empty fields.
            DataController.setSignUpDetails(null);

            getMe();

        }

    }

    /**
     *
     * Gets the current user.
     */
    void getMe() {
        // Built from the user currently stored in DataController; the result replaces it in
        // onRequestSuccess.
        MeGetRequest meGetRequest = new MeGetRequest(DataController.getMe());
        spiceManager.execute(meGetRequest, new MeGetRequestListener());
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Callback to be invoked if the request is successful or not.
     *
     *
     */
    private class MeGetRequestListener implements RequestListener<User> {

        @Override
        public void onRequestFailure(SpiceException exception) {

            progressBar.setVisibility(View.GONE);

            checkRequestException(exception);

        }

        @Override
        public void onRequestSuccess(User me) {

            progressBar.setVisibility(View.GONE);

            DataController.setMe(me);

            // A freshly created account is recorded as unconfirmed.
            DataController.setAmIConfirmed(false);

            // SignInActivity reads this value to fill in its email field.
            DataController.setLoginEmail(me.getEmail());

            // Everything is fine!
            Intent intent = new Intent(SignUpActivity.this, SignUpPhotoActivity.class);
            // NEW_TASK together with CLEAR_TASK empties the back stack, so Back from the photo
            // step cannot return to this form.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Runs the finish() override above, which saves the draft again unless
            // DataController.isLoggedIn() returns true.
            finish();
            startActivity(intent);
            overridePendingTransition(R.anim.none, R.anim.slide_out_bottom);

        }

    }

    /**
     * Called when the terms text is pressed. Shows the terms modal web view page.
     *
     * @param view
     */
    public void showTerms(View view) {
        Intent intent = new Intent(this, WebViewActivity.class);
        // The extras give the terms address under "url" and a modal flag under "isModal".
        intent.putExtra("url", getResources().getString(R.string.url_terms));
        intent.putExtra("isModal", true);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
    }

}
