/*
 * Shows the page named by the "url" extra in a WebView with JavaScript enabled. An "isModal" extra
 * swaps the back icon for a cancel icon and picks the exit animation: slide down when modal, slide
 * right otherwise.
 */
package com.renbezo.contaxt.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.renbezo.contaxt.R;

public class WebViewActivity extends Activity {

    boolean isModal;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        final WebView webView = (WebView) findViewById(R.id.web_view);
        webView.setWebChromeClient(new WebChromeClient());
        // Setting a WebViewClient keeps link navigation inside this WebView rather than handing it
        // to a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        String url = getIntent().getStringExtra("url");
        webView.loadUrl(url);

        // Missing extras count as false, so the screen behaves as non-modal.
        isModal = getIntent().getExtras() != null && getIntent().getExtras().getBoolean("isModal");
        if (isModal) {
            ImageView imageView = (ImageView) findViewById(R.id.back_button);
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.navigation_button_cancel_selector));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (!isModal) {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            overridePendingTransition(R.anim.none, R.anim.slide_out_bottom);
        }
    }

    /**
     * Sends the on-screen button through onBackPressed so it uses the same exit animation as the
     * system back key.
     */
    public void back(View view) {
        onBackPressed();
    }
}
