/*
 * Loads the terms page named by the "url" extra into a WebView with JavaScript on, then waits for
 * one of two handlers. accept sends a user update through the spice manager, shows the progress
 * bar and sets stopUserInteractions. The nested listener undoes both on either outcome. On success
 * it records the URL, returns RESULT_OK and closes. dontAccept logs out without sending anything.
 */
package com.renbezo.contaxt.view.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.renbezo.contaxt.R;
import com.renbezo.contaxt.controller.ConnectionChangeReceiver;
import com.renbezo.contaxt.controller.DataController;
import com.renbezo.contaxt.controller.rest.UsersPutRequest;
import com.renbezo.contaxt.model.User;

/**
 * Shows the changed terms from the "url" extra. Accepting sends accepted_tos and keeps the URL as
 * the terms link of the menu; declining logs out.
 */
public class AcceptTosActivity extends BaseActivity {

	/**
	 * Read once in onCreate and read again by the success callback, which stores it through
	 * DataController.setTosUrl; it is null when the intent has no "url" extra.
	 */
	private String url;
	private ProgressBar progressBar;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accept_tos);

		url = getIntent().getStringExtra("url");

		WebView webView = (WebView) findViewById(R.id.web_view);
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);

		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
	}

	public void accept(View view) {
		// Offline, nothing is sent and no progress is shown, so the user can tap again once
		// connected.
		if (!ConnectionChangeReceiver.isConnected()) {
			showOffline();
		} else {
			// Only the id and the flag are sent.
			User user = new User();
			user.setId(DataController.getMe().getId());
			user.setAcceptedTos(true);
			UsersPutRequest usersPutRequest = new UsersPutRequest(user);
			spiceManager.execute(usersPutRequest, new UsersPutRequestListener());
			progressBar.setVisibility(View.VISIBLE);
			// Cleared again by both listener callbacks.
			stopUserInteractions = true;
		}
	}

	public void dontAccept(View view) {
		logout();
	}

	private class UsersPutRequestListener implements RequestListener<Void> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			progressBar.setVisibility(View.GONE);
			stopUserInteractions = false;
			// On failure the activity stays open and interaction is enabled again, so accepting
			// can be retried.
			checkRequestException(spiceException);
		}

		@Override
		public void onRequestSuccess(Void result) {
			progressBar.setVisibility(View.GONE);
			stopUserInteractions = false;
			// The URL is stored before finish so the caller sees the new terms link when it
			// handles RESULT_OK.
			DataController.setTosUrl(url);
			setResult(RESULT_OK);
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}

	}

}
