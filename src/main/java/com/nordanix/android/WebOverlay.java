package com.nordanix.android;

import android.view.KeyEvent;

/**
 * Lays the overlay group over the game surface and pauses, resumes and destroys the web view
 * along with the game.
 */
public class WebOverlay {

    public static WebOverlay instance = null;
    public GluCanvasOverlayGroup group;

    public WebOverlay(GameView view) {
        group = new GluCanvasOverlayGroup(GameLet.instance);
        group.addOverlayViews();
        // The web view shows only once a URL is opened in it.
        GameLet.instance.hideWebViewOverlay();
        // Added after the game surface, so the overlays are drawn above it.
        view.addView(group);
        // Set last, so instance stays null until the group is built and added.
        instance = this;
    }

    public void pause() {
        GluWebView.instance.onPause();
    }

    public void resume() {
        GluWebView.instance.onResume();
    }

    public void destroy() {
        GluWebView.instance.destroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Down and up reach the same handler; only event tells them apart.
        return group.handleKeyEvent(keyCode, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return group.handleKeyEvent(keyCode, event);
    }
}
