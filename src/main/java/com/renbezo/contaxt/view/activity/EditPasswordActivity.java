/*
 * Changes the user's password. save() checks the old password, then the new one, then its
 * confirmation, stopping at the first failing field and marking it. Only when all pass does it
 * call putUser with a User holding the id and new password, passing the old password as a separate
 * argument.
 */
package com.renbezo.contaxt.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renbezo.contaxt.R;
import com.renbezo.contaxt.controller.DataController;
import com.renbezo.contaxt.model.User;

public class EditPasswordActivity extends AbstractEditLoginDetailsActivity {

    TextView oldPasswordTextView;
    TextView newPasswordTextView;
    TextView newPasswordConfirmTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_password);
        oldPasswordTextView = (TextView) findViewById(R.id.old_password);
        newPasswordTextView = (TextView) findViewById(R.id.new_password);
        newPasswordConfirmTextView = (TextView) findViewById(R.id.new_password_confirm);
    }

    /**
     * For example, a new password of "abc12" is 5 characters, so it gets at_least_six_characters,
     * and the confirmation is not checked at all.
     */
    public void save(View v) {
        User user = new User();
        user.setId(DataController.getMe().getId());
        String oldPassword = oldPasswordTextView.getText().toString();
        if(oldPassword == null || oldPassword.isEmpty()) {
            oldPasswordTextView.setError(getResources().getString(R.string.please_fill_in));
        }else {
            oldPasswordTextView.setError(null);
            String newPassword = newPasswordTextView.getText().toString();
            if(newPassword == null || newPassword.isEmpty()) {
                newPasswordTextView.setError(getResources().getString(R.string.please_fill_in));
            }else if(newPassword.length() < 6) {
                newPasswordTextView.setError(getResources().getString(R.string.at_least_six_characters));
            }else {
                newPasswordTextView.setError(null);
                user.setPassword(newPassword);
                String newPasswordConfirmation = newPasswordConfirmTextView.getText().toString();
                if(newPasswordConfirmation == null || newPasswordConfirmation.isEmpty()) {
                    newPasswordConfirmTextView.setError(getResources().getString(R.string.please_fill_in));
                }else if(newPasswordConfirmation.compareTo(newPassword) != 0) {
                    newPasswordConfirmTextView.setError(getResources().getString(R.string.does_not_match));
                }else {
                    newPasswordConfirmTextView.setError(null);
                    // The confirmation is set from newPassword, which equals the typed
                    // confirmation once the check above has passed.
                    user.setPasswordConfirmation(newPassword);
                    putUser(user, oldPassword);
                }
            }
        }
    }
}
