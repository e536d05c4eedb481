/*
 * Loads the signed-in user's data and then opens HomeActivity as the root of a new task. home()
 * starts a strict chain: the user request, then the confirmation request, then the board request.
 * Each request starts only from the previous listener's success, and every result is stored in
 * DataController. A failure at any step hides the progress bar if one was found, passes the
 * exception to checkRequestException and ends the chain. Subclasses can add extras to the home
 * intent by overriding setHomeIntentExtras.
 */
package com.renbezo.contaxt.view.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.renbezo.contaxt.R;
import com.renbezo.contaxt.controller.DataController;
import com.renbezo.contaxt.controller.rest.AmIConfirmedGetRequest;
import com.renbezo.contaxt.controller.rest.BoardGetRequest;
import com.renbezo.contaxt.controller.rest.MeGetRequest;
import com.renbezo.contaxt.model.Board;
import com.renbezo.contaxt.model.Confirmed;
import com.renbezo.contaxt.model.User;

abstract class AbstractLoginActivity extends BaseActivity {
	
	private ProgressBar progressBar;
	
	protected void home() { 
		hideKeyboard();
		// With a cached user the home screen opens at once, yet the reload chain below still runs
		// in either case.
		if (DataController.getMe() != null) {
			showHome();
		}
		getMe();
	}
	
	private void getMe() {
		// Layouts without a progress bar leave the field null, which is why every listener checks
		// it before hiding it.
		if (findViewById(R.id.progress_bar) != null) {
			progressBar = (ProgressBar) findViewById(R.id.progress_bar);
			progressBar.setVisibility(View.VISIBLE);
		}
			
		MeGetRequest meGetRequest = new MeGetRequest(DataController.getMe());
		spiceManager.execute(meGetRequest, new MeGetRequestListener());
	}
	
	private class MeGetRequestListener implements RequestListener<User> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			checkRequestException(spiceException);
		}

		@Override
		public void onRequestSuccess(final User user) {
			DataController.setMe(user);
			getAmIConfirmed();
		}
		
	}
	
	private void getAmIConfirmed() {
		AmIConfirmedGetRequest amIConfirmedGetRequest = new AmIConfirmedGetRequest();
		spiceManager.execute(amIConfirmedGetRequest, new AmIConfirmedRequestListener());
	}
	
	private class AmIConfirmedRequestListener implements RequestListener<Confirmed> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			checkRequestException(spiceException);
		}

		@Override
		public void onRequestSuccess(final Confirmed confirmed) {
			DataController.setAmIConfirmed(confirmed.isConfirmed());
			getBoard();
		}
		
	}
	
	private void getBoard() {
		BoardGetRequest boardGetRequest = new BoardGetRequest(DataController.getBoard());
		spiceManager.execute(boardGetRequest, new BoardGetRequestListener());
	}
	
	private class BoardGetRequestListener implements RequestListener<Board> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			checkRequestException(spiceException);
		}

		@Override
		public void onRequestSuccess(final Board board) {
			DataController.setBoard(board);
			showHome();
		}
		
	}
	
	private void showHome() {
		Intent i = new Intent(this, HomeActivity.class);
		// NEW_TASK with CLEAR_TASK removes the current task's activities, so back from
		// HomeActivity does not return to this screen.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    	setHomeIntentExtras(i);
		finish();
    	startActivity(i);
    	overridePendingTransition(R.anim.none, R.anim.slide_out_bottom);
	}
	
	/**
	 * Empty hook, called on the home intent before it is started.
	 */
	void setHomeIntentExtras(Intent i) {}

}
