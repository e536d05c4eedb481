/*
 * Acts as the hub of the login-details screens, showing the user's name, email and any pending
 * email change. It opens EditNameActivity, EditEmailActivity and EditPasswordActivity. The labels
 * are filled in onStart rather than onCreate, so they read DataController.getMe() again each time
 * the screen comes back into view.
 */
package com.renbezo.contaxt.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renbezo.contaxt.R;
import com.renbezo.contaxt.controller.DataController;

public class EditLoginActivity extends BaseActivity {

    TextView nameTextView;
    TextView emailTextView;
    TextView unconfirmedEmailTextView;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
        setContentView(R.layout.activity_edit_login);
        nameTextView = (TextView) findViewById(R.id.name);
        emailTextView = (TextView) findViewById(R.id.email);
        unconfirmedEmailTextView = (TextView) findViewById(R.id.unconfirmed_email);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
    }

    /**
     * onStart runs again when a child screen closes, so the labels show any name or email saved
     * there.
     */
    @Override
    public void onStart() {
        super.onStart();
        nameTextView.setText(DataController.getMe().getFullName());
        emailTextView.setText(DataController.getMe().getEmail());

        // While an email change is pending, the icon_confirmed drawable is set on the right of the
        // current email with 5 dp padding, and the pending address appears below it.
        if(DataController.getMe().getUnconfirmedEmail() != null) {
            emailTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_confirmed, 0);
            emailTextView.setCompoundDrawablePadding(dp2px(5));
            unconfirmedEmailTextView.setVisibility(View.VISIBLE);
            unconfirmedEmailTextView.setText(DataController.getMe().getUnconfirmedEmail());
        }else {
            // Clears the icon, which may still be set from an earlier onStart when an email change
            // was pending.
            emailTextView.setCompoundDrawables(null, null, null, null);
            unconfirmedEmailTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        overridePendingTransition(R.anim.none, R.anim.slide_out_bottom);
    }

    public void editName(View v) {
        Intent intent = new Intent(this, EditNameActivity.class);
        startActivity(intent);
    }

    public void editEmail(View v) {
        Intent intent = new Intent(this, EditEmailActivity.class);
        startActivity(intent);
    }

    public void editPassword(View v) {
        Intent intent = new Intent(this, EditPasswordActivity.class);
        startActivity(intent);
    }
}
