package com.renbezo.contaxt.view.activity;

import android.content.Intent;
import android.os.Bundle;

import com.renbezo.contaxt.R;
import com.renbezo.contaxt.controller.DataController;

/**
 * Launcher. With a stored access token it goes on to home, otherwise to the login chooser. Push
 * extras that started the app are passed on to home.
 */
public class LaunchActivity extends AbstractLoginActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launch);

		if (DataController.isLoggedIn()) {
			if (DataController.getMe() == null) {
				// Without a cached user, home needs me, the confirmed flag and the board first.
				home();
			} else {
				Intent intent = new Intent(this, HomeActivity.class);
				setHomeIntentExtras(intent);
				startActivity(intent);
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		} else {
			Intent intent = new Intent(this, SelectLoginActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}

	/**
	 * Passes on the push extras (event, contaxt_id, user_id, survey_id, contaxt_invitation_id) and
	 * confirmedUser, which home reads from its intent.
	 */
	@Override
	void setHomeIntentExtras(Intent i) {
		if (getIntent().getExtras() != null) {
			i.putExtras(getIntent().getExtras());
		}
	}

}
