/*
 * Saves changed login details for the current user and, once the server accepts them, reloads that
 * user and closes with RESULT_OK. putUser sends a UsersPutRequest through spiceManager, shows the
 * progress bar and sets stopUserInteractions. UserPutRequestListener clears that flag and, on
 * success, calls getMe. The listener for getMe stores the fresh user in DataController before
 * finishing. Any failure hides the progress bar and hands the exception to checkRequestException,
 * leaving the screen open.
 */
package com.renbezo.contaxt.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.renbezo.contaxt.R;
import com.renbezo.contaxt.controller.DataController;
import com.renbezo.contaxt.controller.rest.MeGetRequest;
import com.renbezo.contaxt.controller.rest.UsersPutRequest;
import com.renbezo.contaxt.model.User;

public class AbstractEditLoginDetailsActivity extends BaseActivity {
	
	/**
	 * Mirrors the last value given to setResult: RESULT_CANCELED after back, RESULT_OK after the
	 * reload succeeds.
	 */
	int resultCode;
	ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    	// putUser and getMe both use this field, so neither may run before onStart has looked it
    	// up.
    	progressBar = (ProgressBar) findViewById(R.id.progress_bar);
    }
    
    @Override
	public void onBackPressed() {
    	super.onBackPressed();
		setResult(RESULT_CANCELED);
		resultCode = RESULT_CANCELED;
	}

    protected void putUser(User user, String currentPassword) {
    	UsersPutRequest usersPutRequest;
    	
    	// A null password selects the single-argument request; putUser(User) relies on this by
    	// passing null.
    	if (currentPassword == null) {
    		usersPutRequest = new UsersPutRequest(user);
    	} else {
    		usersPutRequest = new UsersPutRequest(user, currentPassword);
    	}
		
		spiceManager.execute(usersPutRequest, new UserPutRequestListener());
		progressBar.setVisibility(View.VISIBLE);
		stopUserInteractions = true;
		hideKeyboard();
    }
    
    protected void putUser(User user) {
    	putUser(user, null);
    }
    
    /**
     * Starts from the user cached in DataController; unlike putUser it leaves stopUserInteractions
     * untouched.
     */
    private void getMe() {
		MeGetRequest meGetRequest = new MeGetRequest(DataController.getMe());
		spiceManager.execute(meGetRequest, new MeGetRequestListener());
		progressBar.setVisibility(View.VISIBLE);
    }
    
    private class MeGetRequestListener implements RequestListener<User> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			progressBar.setVisibility(View.GONE);
			checkRequestException(spiceException);
		}

		@Override
		public void onRequestSuccess(final User user) {
			progressBar.setVisibility(View.GONE);
			DataController.setMe(user);
			setResult(RESULT_OK);
			resultCode = RESULT_OK;
	    	finish();
	    	overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
		
	}
    
	class UserPutRequestListener implements RequestListener<Void> {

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
			getMe();
		}
		
	}

}
