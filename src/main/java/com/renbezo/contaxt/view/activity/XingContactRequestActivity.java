/*
 * Lets the user write a message and send a contact request to the User passed in the launching
 * intent under the "user" extra. The two buttons stay disabled while the message is empty. save
 * posts a ContactRequestPostRequest through the inherited spiceManager, shows the progress bar and
 * sets stopUserInteractions. The inner listener resets both when the request ends, then either
 * reports the failure or shows a confirmation whose OK closes the screen.
 */
package com.renbezo.contaxt.view.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.renbezo.contaxt.R;
import com.renbezo.contaxt.controller.rest.ContactRequestPostRequest;
import com.renbezo.contaxt.model.User;

public class XingContactRequestActivity extends BaseActivity {

    private EditText messageEditText;
    private View addContactButton;
    private View okButton;
    private User user;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // save reads user.getId(), so the caller must put a User under "user" before starting this
        // activity.
        user = (User) getIntent().getSerializableExtra("user");


        setContentView(R.layout.activity_xing_contact_request);

        // get views
        okButton = findViewById(R.id.ok_button);
        addContactButton = findViewById(R.id.add_contact_button);
        messageEditText = (EditText) findViewById(R.id.message);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);


        // listeners
        messageEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Button state is recomputed only here and once at the end of onCreate, so typing
                // alone does not enable the buttons until an editor action fires; returning false
                // leaves the action to the default handling.
                activateButtons();
                return false;
            }
        });

        activateButtons();
    }

    void activateButtons() {
        // Any character counts, including whitespace: "" disables both buttons and " " enables
        // them.
        boolean messageOK = messageEditText.getText().length() > 0;
        okButton.setEnabled(messageOK);
        addContactButton.setEnabled(messageOK);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

        setResult(RESULT_CANCELED);

        overridePendingTransition(R.anim.none, R.anim.slide_out_bottom);
    }

    public void save(View view) {

        // The message is sent exactly as typed, without trimming.
        ContactRequestPostRequest contactRequestPostRequest = new ContactRequestPostRequest(user.getId(), messageEditText.getText().toString());

        spiceManager.execute(contactRequestPostRequest, new ContactRequestPostRequestListener());

        progressBar.setVisibility(View.VISIBLE);

        // Stays set while the request is in flight; both listener callbacks clear it before doing
        // anything else.
        stopUserInteractions = true;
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

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(XingContactRequestActivity.this);

            // Uses the negative button as the only button; closing runs the same exit animation as
            // onBackPressed.
            alertDialogBuilder.setMessage(R.string.contact_request_sent).setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                    overridePendingTransition(R.anim.none, R.anim.slide_out_bottom);
                }
            });

            AlertDialog alertDialog = alertDialogBuilder.create();

            alertDialog.show();
        }
    }


}
