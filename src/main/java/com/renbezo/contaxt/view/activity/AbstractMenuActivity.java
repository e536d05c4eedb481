/*
 * Base for menu screens that close with a slide-out to the right and report the id of the view
 * that was tapped.
 */
package com.renbezo.contaxt.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.renbezo.contaxt.R;

abstract class AbstractMenuActivity extends Activity {
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.none, R.anim.slide_out_right);
	}
	
	public void back(View v) {
		onBackPressed();
	}
	
	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {
	    // The menu key closes the menu just as back does.
	    if (keycode == KeyEvent.KEYCODE_MENU && e.getAction() == KeyEvent.ACTION_DOWN) {
	    	onBackPressed();
	        return true;
	    }
	
	    return super.onKeyDown(keycode, e);
	}
	
	
	public void click(View v) {
		Intent data = new Intent();
		// The caller reads the tapped view's resource id from the "id" extra.
		data.putExtra("id", v.getId());
		setResult(RESULT_OK, data);
		finish();
		overridePendingTransition(R.anim.none, R.anim.slide_out_right);
	}

}
