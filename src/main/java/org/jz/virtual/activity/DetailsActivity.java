/*
 * Builds the WebView in code, applies the shared browser settings, and loads the intent's data
 * URI; with no data the page stays blank.
 */
package org.jz.virtual.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.jz.virtual.utils.BrowserSettingsManager;

/**
 * Shows the page of an ad or banner: the intent's data URL in a WebView.
 */
public class DetailsActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        BrowserSettingsManager.getInstance().applyWebViewDefaults(webView);
        BrowserSettingsManager.getInstance().register(webView.getSettings());
        // With a WebViewClient set, links load inside this WebView rather than being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        Uri url = getIntent().getData();
        if (url != null) {
            webView.loadUrl(url.toString());
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the WebView before the activity itself is torn down.
        webView.destroy();
        super.onDestroy();
    }
}
