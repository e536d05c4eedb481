/*
 * Edits the current user's first and last name, prefilled from DataController.getMe(). save()
 * checks the fields in order. It sends a User holding only the id and both names through putUser,
 * and only when neither field is empty.
 */
package com.renbezo.contaxt.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renbezo.contaxt.R;
import com.renbezo.contaxt.controller.DataController;
import com.renbezo.contaxt.model.User;

public class EditNameActivity extends AbstractEditLoginDetailsActivity {

    TextView firstNameTextView;
    TextView lastNameTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_name);
        firstNameTextView = (TextView) findViewById(R.id.first_name);
        lastNameTextView = (TextView) findViewById(R.id.last_name);
        firstNameTextView.setText(DataController.getMe().getFirstName());
        lastNameTextView.setText(DataController.getMe().getLastName());
    }

    /**
     * The first name is checked before the last. When the first name is empty, only it gets an
     * error, and the last name's error is left as it was.
     */
    public void save(View v) {
        User user = new User();
        user.setId(DataController.getMe().getId());
        String firstName = firstNameTextView.getText().toString();
        if(firstName == null || firstName.isEmpty()) {
            firstNameTextView.setError(getResources().getString(R.string.please_fill_in));
        }else {
            firstNameTextView.setError(null);
            user.setFirstName(firstName);
            String lastName = lastNameTextView.getText().toString();
            if(lastName == null || lastName.isEmpty()) {
                lastNameTextView.setError(getResources().getString(R.string.please_fill_in));
            }else {
                lastNameTextView.setError(null);
                user.setLastName(lastName);
                putUser(user);
            }
        }
    }
}
