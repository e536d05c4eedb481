package com.renbezo.contaxt.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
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
import com.renbezo.contaxt.controller.rest.TemporaryTokenGetRequest;
import com.renbezo.contaxt.model.AccessToken;

/**
 * Login chooser: sign in with e-mail, register, or sign in with XING. It is also the screen that
 * logout returns to.
 */
public class SelectLoginActivity extends AbstractLoginActivity {

	/** Redirect that the server's XING page ends on, carrying the temporary token */
	private static final String XING_REDIRECT = "contaxt://xing";

	private WebView webView;
	private ProgressBar progressBar;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_login);

		progressBar = (ProgressBar) findViewById(R.id.progress_bar);

		webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// contaxt://xing?token=... ends the XING step; every other page stays in the view.
				if (url.startsWith(XING_REDIRECT)) {
					hideWebView();
					getAccessToken(Uri.parse(url).getQueryParameter("token"));
					return true;
				}
				return false;
			}

		});

		if (!isStaging()) {
			findViewById(R.id.staging).setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes the XING page, then leaves the app as usual.
		if (webView.getVisibility() == View.VISIBLE) {
			hideWebView();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Opens the server's XING sign-in page. It ends with a redirect to contaxt://xing?token=...
	 */
	public void signInWithXing(View view) {
		if (!ConnectionChangeReceiver.isConnected()) {
			showOffline();
		} else {
			webView.setVisibility(View.VISIBLE);
			webView.loadUrl(getResources().getString(R.string.url_xing));
		}
	}

	public void signUp(View view) {
		Intent intent = new Intent(this, SignUpActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
	}

	public void signIn(View view) {
		Intent intent = new Intent(this, SignInActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	private void hideWebView() {
		webView.stopLoading();
		webView.setVisibility(View.GONE);
	}

	/**
	 * Exchanges the temporary token from the XING step for an access token.
	 */
	private void getAccessToken(String temporaryToken) {
		TemporaryTokenGetRequest temporaryTokenGetRequest = new TemporaryTokenGetRequest(temporaryToken);
		spiceManager.execute(temporaryTokenGetRequest, new TemporaryTokenGetRequestListener());
		progressBar.setVisibility(View.VISIBLE);
	}

	private class TemporaryTokenGetRequestListener implements RequestListener<AccessToken> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			progressBar.setVisibility(View.GONE);
			checkRequestException(spiceException);
		}

		@Override
		public void onRequestSuccess(AccessToken accessToken) {
			// As after an e-mail sign-in: store the token, then load me, confirmed and the board.
			DataController.setAccessToken(accessToken.getAccessToken());
			home();
		}

	}

}
