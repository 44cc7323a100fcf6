/*
 * Builds a WebView in code, makes it the whole content view and loads the URL taken from the
 * launching Intent.
 */
package com.elvera.mobile;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page passed under the "url" extra, a channel's mobile site, inside the app.
 */
public class WebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		// A plain WebViewClient keeps links that are followed inside this WebView instead of
		// handing them to an outside browser.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
