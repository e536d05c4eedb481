package com.renbezo.contaxt.view.activity;

import android.content.Intent;
import android.view.View;

import com.renbezo.contaxt.R;
import com.renbezo.contaxt.controller.DataController;

/**
 * The signed-in user's own profile. The more button opens the menu leading to the edit screens.
 */
public class MyProfileActivity extends AbstractProfileActivity {

	@Override
	public void onStart() {
		super.onStart();
		// Read again on every start, because the edit screens change the cached user.
		user = DataController.getMe();
		user.setMyProfile(true);
		refresh();
	}

	public void more(View view) {
		Intent intent = new Intent(this, MyProfileMenuActivity.class);
		startActivityForResult(intent, REQUEST_CODE_CONTEXT_MENU);
		overridePendingTransition(R.anim.slide_in_right, R.anim.none);
	}

	/**
	 * The menu returns the id of the clicked item under "id".
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_CONTEXT_MENU && resultCode == RESULT_OK) {
			switch (data.getIntExtra("id", 0)) {
			case R.id.edit_profile_button:
			case R.id.edit_data_button:
				startActivity(new Intent(this, EditProfileActivity.class));
				break;
			case R.id.edit_login_button:
				startActivity(new Intent(this, EditLoginActivity.class));
				break;
			}
		}
	}

}
