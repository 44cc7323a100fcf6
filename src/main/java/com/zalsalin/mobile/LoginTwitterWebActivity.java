/*
 * Shows the Twitter authentication page in a WebView and watches each navigation for the callback
 * URL. When the callback is reached, it reads the OAuth verifier from the query, returns it under
 * the verifier resource key with RESULT_OK, and closes; LoginActivity supplies the page URL
 * through the "twitter_url_key" extra.
 */
package com.zalsalin.mobile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class LoginTwitterWebActivity extends Activity
{
    private WebView webViewTwitterLogin;
    /**
     * Stays empty when the activity starts without extras, and that empty string is what loadUrl
     * then receives.
     */
    private String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_twitter_web);

        Bundle b = this.getIntent().getExtras();
        if (b != null)
        {
            url = b.getString("twitter_url_key");
        }

        initWidget();
    }

    private void initWidget()
    {
        webViewTwitterLogin = (WebView) findViewById(R.id.activityLoginTwitterWeb_webView_login);
        webViewTwitterLogin.setWebViewClient(new TwitterWebClient());
        webViewTwitterLogin.loadUrl(url);
    }

    class TwitterWebClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Matches any URL that contains the callback string anywhere, and finishes with the
            // verifier instead of loading that page.
            if (url.contains(getResources().getString(R.string.twitter_callback)))
            {
                Uri uri = Uri.parse(url);
                // The verifier is null when the callback query lacks the parameter, and is
                // returned as it is.
                String verifier = uri.getQueryParameter(getString(R.string.twitter_oauth_verifier));

                Intent resultIntent = new Intent();
                resultIntent.putExtra(getString(R.string.twitter_oauth_verifier), verifier);

                setResult(RESULT_OK, resultIntent);
                finish();
                return true;
            }
            // Any URL other than the callback loads in the WebView as usual.
            return false;
        }
    }
}
