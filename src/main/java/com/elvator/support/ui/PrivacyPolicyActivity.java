/*
 * Shows a web page full screen: start puts the URL into the intent extra, and onCreate reads it
 * back and loads it into a new WebView.
 */
package com.elvator.support.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the policy page at the given URL.
 */
public class PrivacyPolicyActivity extends Activity {
	public static final String EXTRA_URL = "url";

	public static void start(Context ctx, String url) {
		Intent intent = new Intent(ctx, PrivacyPolicyActivity.class);
		intent.putExtra(EXTRA_URL, url);
		ctx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an external browser.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
	}
}
