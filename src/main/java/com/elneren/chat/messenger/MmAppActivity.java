/*
 * In-app web viewer. launch() starts it with a URL in the intent, and onCreate configures a
 * WebView, wires its progress, title and error callbacks, and loads that URL. Ad slot 30 is
 * preloaded in onCreate, placed in the ad container on each resume and released on destroy. Back
 * steps through the WebView's history before leaving the screen.
 */
package com.elneren.chat.messenger;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ad.sdk.BaseActivity;
import com.ad.sdk.internal.service.AdCacheService;

public class MmAppActivity extends BaseActivity {

    private WebView webView;
    private ProgressBar progressBar;
    private FrameLayout adContainer;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a context that is not an
     * activity, such as the application context.
     */
    public static void launch(Context context, String url, String appLabel, int logo) {
        Intent intent = new Intent(context, MmAppActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("applabel", appLabel);
        intent.putExtra("logo", logo);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow, enabled in onCreate, closes the screen instead of going to a parent
            // screen.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appwebview);
        AdCacheService.preload(30);
        adContainer = findViewById(R.id.ad_container);
        webView = findViewById(R.id.app_webview);
        progressBar = findViewById(R.id.progressBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        WebSettings webSettings = webView.getSettings();
        // This turns on JavaScript, DOM storage, and an app cache in the app's cache directory
        // when that directory exists. Pinch zoom stays on while the on-screen zoom buttons are
        // hidden, and access to content provider URLs is turned off.
        if (webSettings != null) {
            webSettings.setJavaScriptEnabled(true);
            if (getCacheDir() != null) {
                webSettings.setAppCachePath(getCacheDir().getAbsolutePath());
                webSettings.setAppCacheEnabled(true);
            }
            webSettings.setDomStorageEnabled(true);
            webSettings.setDisplayZoomControls(false);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setSupportZoom(true);
            webSettings.setAllowContentAccess(false);
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress runs from 0 to 100. onPageStarted and onPageFinished show and hide the
                // bar around each load.
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page's title becomes the screen title.
                setTitle(title);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Each load error the WebView reports shows a short toast.
                Toast.makeText(MmAppActivity.this, "Failed to open web page", Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http and https links load in this same WebView and return true to mark them as
                // handled. Empty URLs and any other scheme get the base class's result.
                if (!TextUtils.isEmpty(url)) {
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        view.loadUrl(url);
                        return true;
                    } else {
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so slot 30 is placed again after the user comes back from
        // another screen.
        AdCacheService.showInContainer(30, adContainer);
    }

    @Override
    protected void onDestroy() {
        AdCacheService.release(30);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back goes to the previous page in the WebView while there is one; only with no earlier
        // page does the normal back handling run.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
