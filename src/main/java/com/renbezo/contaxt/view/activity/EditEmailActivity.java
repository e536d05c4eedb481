/*
 * Lets the user change their email address, starting from any pending unconfirmed email and
 * showing the confirmed one beside it. save() sends a User holding only the id and the new email
 * through the inherited putUser, once EmailController accepts its format. When the screen finishes
 * with RESULT_OK, it opens EditEmailInfoActivity.
 */
package com.renbezo.contaxt.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renbezo.contaxt.R;
import com.renbezo.contaxt.controller.DataController;
import com.renbezo.contaxt.controller.EmailController;
import com.renbezo.contaxt.model.User;

public class EditEmailActivity extends AbstractEditLoginDetailsActivity {

    EditText emailEditText;
    TextView confirmedEmailTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_email);

        emailEditText = (EditText) findViewById(R.id.email);
        confirmedEmailTextView = (TextView) findViewById(R.id.confirmed_email);

        if(DataController.getMe().getUnconfirmedEmail() != null) {
            emailEditText.setText(DataController.getMe().getUnconfirmedEmail());
        }
        confirmedEmailTextView.setText(DataController.getMe().getEmail());
    }

    /**
     * Invalid input shows an inline error and sends nothing. A valid address clears any earlier
     * error first.
     */
    public void save(View v) {
        // Only the id and email are set, so the request carries just these two fields of the user.
        User user = new User();
        user.setId(DataController.getMe().getId());
        String email = emailEditText.getText().toString();
        if(!EmailController.isEmailValid(email)) {
            emailEditText.setError(getResources().getString(R.string.invalid_email));
        }else {
            emailEditText.setError(null);
            user.setEmail(email);
            putUser(user);
        }
    }

    /**
     * resultCode is inherited state. The info screen opens only after a successful finish, not
     * after a cancel.
     */
    @Override
    public void finish() {
        super.finish();
        if(resultCode == RESULT_OK) {
            Intent intent = new Intent(this, EditEmailInfoActivity.class);
            startActivity(intent);
        }
    }
}
