/*
 * Shows the current user's unconfirmed email address, read once in onCreate.
 */
package com.renbezo.contaxt.view.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.renbezo.contaxt.R;
import com.renbezo.contaxt.controller.DataController;

public class EditEmailInfoActivity extends AbstractEditLoginDetailsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_email_info);
        TextView unconfirmedEmailTextView = (TextView) findViewById(R.id.unconfirmed_email);
        unconfirmedEmailTextView.setText(DataController.getMe().getUnconfirmedEmail());
    }
}
