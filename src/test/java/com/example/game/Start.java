/*
 * Opens MainActivity under Robolectric as a phone would and exposes helpers for setting the
 * clipboard, waiting for start-up, and reading the URL the WebView was given. run seeds the
 * clipboard from the clipboard property and opens the app. It then prints the loaded URL and takes
 * the activity through its full teardown. MainActivityTest reuses copy, open, page and loadedUrl.
 * Because of that, both depend on page finding the system WebView as the first child of
 * forum_context.
 */
package com.example.game;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: opens the app as a phone does, with Robolectric as its host (see README).
 * -Durl.list points it at the list server, -Dclipboard is the text the user copied before.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        // Sends the app's log output to the console so a run shows it.
        ShadowLog.stream = System.out;
        copy(System.getProperty("clipboard", ""));
        ActivityController<MainActivity> app = open();
        System.out.println("Loaded URL: " + loadedUrl(app.get()));
        // Going through the full teardown lets the app's clipboard clearing run.
        app.pause().stop().destroy();
    }

    /** What the user copied before opening the app. */
    static void copy(String text) {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", text));
    }

    /** Starts the launcher activity and waits, at most ten seconds, until its WebView is given a URL or the error shows. */
    static ActivityController<MainActivity> open() throws InterruptedException {
        // setup() drives the activity through create, start and resume before polling begins.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        // The loop allows at most 1000 rounds of 10 ms, that is ten seconds. On timeout it returns
        // anyway, so callers must check the outcome themselves.
        for (int i = 0; i < 1000 && loadedUrl(app.get()) == null
                && app.get().findViewById(R.id.tv_error).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            // Running the tasks queued on the main looper lets work posted from other threads
            // reach the activity.
            ShadowLooper.idleMainLooper();
        }
        return app;
    }

    /** The system WebView that the X5 WebView falls back to. */
    static android.webkit.WebView page(MainActivity activity) {
        // The cast assumes the first child of forum_context is a system WebView; anything else
        // throws ClassCastException.
        return (android.webkit.WebView) ((ViewGroup) activity.findViewById(R.id.forum_context)).getChildAt(0);
    }

    static String loadedUrl(MainActivity activity) {
        // This is null until the app calls loadUrl, and afterwards holds only the most recent URL.
        return shadowOf(page(activity)).getLastLoadedUrl();
    }
}
