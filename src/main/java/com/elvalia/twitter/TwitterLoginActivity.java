package com.elvalia.twitter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows Twitter's sign-in page (the "auth_url" extra) in a WebView. When the page goes on to the
 * myapp://oauth callback, returns RESULT_OK with the callback's "oauth_verifier". A callback without
 * one (the user said no) or the back key returns RESULT_CANCELED.
 */
public class TwitterLoginActivity extends Activity {

	static final String CALLBACK_URL = "myapp://oauth";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.startsWith(CALLBACK_URL)) {
					return false;
				}
				String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
				if (verifier != null) {
					setResult(RESULT_OK, new Intent().putExtra("oauth_verifier", verifier));
				}
				finish();
				return true;
			}
		});
		webView.loadUrl(getIntent().getStringExtra("auth_url"));
	}
}
