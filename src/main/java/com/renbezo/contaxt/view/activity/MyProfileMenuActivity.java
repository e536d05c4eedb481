package com.renbezo.contaxt.view.activity;

import android.os.Bundle;

import com.renbezo.contaxt.R;
import com.renbezo.contaxt.controller.DataController;

/**
 * Menu of the own profile. XING users have no login data of their own, so their menu only leads
 * to the profile data.
 */
public class MyProfileMenuActivity extends AbstractMenuActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (DataController.getMe().getXingUserId() != null) {
			setContentView(R.layout.menu_my_profile_xing);
		} else {
			setContentView(R.layout.menu_my_profile);
		}
	}

}
