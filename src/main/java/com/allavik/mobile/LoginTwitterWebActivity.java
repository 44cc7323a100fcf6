/*
 * Shows a login web page in a WebView and hands the OAuth verifier back to the calling activity.
 * The start URL comes from the "twitter_url_key" extra and is loaded once the view is set up.
 * Every navigation is checked by TwitterWebClient. When a URL contains the configured callback
 * string, its verifier query parameter is returned as a RESULT_OK extra and the activity finishes.
 */
package com.allavik.mobile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class LoginTwitterWebActivity extends Activity{

	private WebView webViewTwitterLogin;
	/**
	 * Stays empty only when the intent has no extras at all.
	 */
	private String url = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_twitter_web);
		Bundle bundle = getIntent().getExtras();
		
		if(bundle != null) {
			this.url = bundle.getString("twitter_url_key");
		}
		
		initWidget();
	}
	
	private void initWidget() {
		webViewTwitterLogin = (WebView) findViewById(R.id.activityLoginTwitterWeb_webView_login);
		// The client is attached before loadUrl so that even the first redirect passes through
		// shouldOverrideUrlLoading.
		webViewTwitterLogin.setWebViewClient(new TwitterWebClient());
		webViewTwitterLogin.loadUrl(url);
	}

	class TwitterWebClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean status = false;
			// This is a substring test, so a callback URL carrying extra query parameters still
			// matches.
			if(url.contains(getResources().getString(R.string.twitter_callback))) {
				Uri uri = Uri.parse(url);
				// getQueryParameter yields null when the parameter is absent, and that null is
				// still sent back with RESULT_OK.
				String oAuthVerifier = uri.getQueryParameter(getString(R.string.twitter_oauth_verifier));
				
				Intent resultIntent = new Intent();
				resultIntent.putExtra(getString(R.string.twitter_oauth_verifier), oAuthVerifier);
				setResult(Activity.RESULT_OK, resultIntent);
				finish();
				
				// Returning true stops the WebView from loading the callback URL. Any other URL
				// returns false and loads normally.
				status = true;
			}
			
			return status;
		}
	}
}
