/*
 * Checks the in-app browser that MmAppActivity.launch opens: the url extra is loaded into the
 * WebView and the action bar shows the up arrow; web links followed inside stay in the same
 * WebView while a mailto link does not; Back walks the WebView history until none is left and then
 * finishes; and the up button finishes.
 */
package com.elneren.chat.messenger;

import android.app.Application;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MmAppActivityTest {

    @Test
    public void browserKeepsWebLinksInsideAndWalksBackThenLeaves() {
        Application app = RuntimeEnvironment.getApplication();
        MmAppActivity.launch(app, "https://example.org/", "Example", R.mipmap.ic_freeapp);
        // The intent launch built is taken from the application's started-activity queue and
        // reused to build both activities below.
        Intent intent = shadowOf(app).getNextStartedActivity();
        MmAppActivity activity = Robolectric.buildActivity(MmAppActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.app_webview);
        ShadowWebView shadowWebView = shadowOf(webView);
        assertEquals("https://example.org/", shadowWebView.getLastLoadedUrl());
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        WebViewClient client = shadowWebView.getWebViewClient();
        // true means the client loaded the url itself, which the last loaded url confirms; the
        // mailto link returns false and loads nothing, so the last url is unchanged.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.org/next"));
        assertEquals("https://example.org/next", shadowWebView.getLastLoadedUrl());
        assertFalse(client.shouldOverrideUrlLoading(webView, "mailto:someone@example.org"));
        assertEquals("https://example.org/next", shadowWebView.getLastLoadedUrl());

        // With setCanGoBack(true), Back must call goBack once and keep the activity open; with
        // false, Back finishes it.
        shadowWebView.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowWebView.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowWebView.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // A second activity from the same intent checks the up button, because the first is
        // already finishing.
        MmAppActivity other = Robolectric.buildActivity(MmAppActivity.class, intent).setup().get();
        shadowOf(other).clickMenuItem(android.R.id.home);
        assertTrue(other.isFinishing());
    }
}
