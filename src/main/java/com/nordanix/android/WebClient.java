package com.nordanix.android;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the links followed in the overlay's web view inside it.
 */
public class WebClient extends WebViewClient {

    private GluWebView view;

    public WebClient(GluWebView view) {
        this.view = view;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView v, String url) {
        DebugLog.log("web view loading " + url);
        // Loads in the overlay's own view, which need not be v.
        view.loadUrl(url);
        // True stops the WebView loading the URL itself, since it was loaded just above.
        return true;
    }
}
