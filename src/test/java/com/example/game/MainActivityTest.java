/*
 * Robolectric tests that drive MainActivity through the Start helpers against a local HTTP server
 * holding a two-entry URL list. Before each test the url.list system property is pointed at that
 * server. The tests then check several behaviours: which URL the WebView loads, how the loading
 * dialog and error view change, the failover to the next entry saved under indexUrl, and the
 * invite code taken from the clipboard. The "config" preferences and the clipboard are state
 * shared between the app and these assertions.
 */
package com.example.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tencent.smtt.sdk.QbSdk;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import static com.example.game.Start.copy;
import static com.example.game.Start.loadedUrl;
import static com.example.game.Start.open;
import static com.example.game.Start.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Entry 0 of the list, which the app is expected to load when no index is saved.
     */
    private static final String FIRST = "http://127.0.0.1/first";
    // The list runs past one 1024-byte read.
    private static final String SECOND = "http://127.0.0.1/" + "second/".repeat(160);
    private static HttpServer listServer;

    @BeforeClass
    public static void serveList() throws Exception {
        // Port 0 lets the system pick a free port on loopback, which pointAtList later reads back
        // with getAddress().
        listServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only this path has a context, so the /missing.txt used later gets no list.
        listServer.createContext("/url.txt", exchange -> {
            byte[] body = (FIRST + "\n" + SECOND + "\n").getBytes(StandardCharsets.UTF_8);
            // The exact body length is sent as the content length before the bytes are written.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        listServer.start();
    }

    @Before
    public void pointAtList() {
        // Reset before every test because system properties outlive a test, and
        // loadsUrlAtSavedIndex repoints this one at a missing path.
        System.setProperty("url.list", "http://127.0.0.1:" + listServer.getAddress().getPort() + "/url.txt");
    }

    @AfterClass
    public static void stopList() {
        listServer.stop(0);
    }

    private static SharedPreferences config() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    private static String clipboard() {
        return ClipBoardUtil.paste(RuntimeEnvironment.getApplication());
    }

    @Test
    public void startOpensWebViewUnderLoadingDialog() throws Exception {
        // open() returns once a URL is loaded or the error view shows, so these checks see the
        // state right after start-up.
        MainActivity activity = open().get();
        assertTrue(activity.getApplication() instanceof BaseApplication);
        assertTrue(QbSdk.getIsInitX5Environment());
        assertEquals(true, QbSdk.getSettings().get("use_speedy_classloader"));
        assertTrue(activity.findViewById(R.id.forum_context) instanceof com.tencent.smtt.sdk.WebView);
        // No page has finished yet, so the loading dialog is still up.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loadsUrlAtSavedIndex() throws Exception {
        MainActivity activity = open().get();
        assertEquals(FIRST, loadedUrl(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_url).getVisibility());

        // Index 1 selects SECOND; index 2, past the end of a two-entry list, still yields FIRST.
        config().edit().putInt("indexUrl", 1).commit();
        assertEquals(SECOND, loadedUrl(open().get()));
        config().edit().putInt("indexUrl", 2).commit();
        assertEquals(FIRST, loadedUrl(open().get()));

        // With no list to read, open() stops on the error view: the dialog is dismissed and the
        // title shows the error text.
        System.setProperty("url.list", "http://127.0.0.1:" + listServer.getAddress().getPort() + "/missing.txt");
        activity = open().get();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_error).getVisibility());
        assertEquals("网络错误", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void inviteCodeComesFromClipboardWithRightChecksum() throws Exception {
        // Two rejected inputs. The first has five pipe-separated fields but a second field that
        // does not match. The second has the matching field but only four fields. Neither may
        // store a code.
        copy("x|0123456789abcdef0123456789abcdef|a|c d|b");
        open();
        copy("x|03429a05fbafb46fcb8dbb39dc625ef0|a|c d");
        open();
        assertFalse(config().contains("code"));

        // With five fields and the matching second field, the fourth field "c d" is saved. It is
        // appended URL-encoded as c%20d, and the clipboard is emptied.
        copy("x|03429a05fbafb46fcb8dbb39dc625ef0|a|c d|b");
        MainActivity activity = open().get();
        assertEquals("c d", config().getString("code", null));
        assertEquals(FIRST + "?code=c%20d", loadedUrl(activity));
        assertEquals("", clipboard());
    }

    @Test
    public void pageFinishedShowsWebViewAndDismissesDialog() throws Exception {
        MainActivity activity = open().get();
        // The finish event is fed straight into the client the app registered on the system
        // WebView.
        shadowOf(page(activity)).getWebViewClient().onPageFinished(page(activity), FIRST);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.forum_context).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_error).getVisibility());
    }

    @Test
    public void loadErrorFailsOverToNextUrlThenBackToFirst() throws Exception {
        MainActivity activity = open().get();
        android.webkit.WebViewClient client = shadowOf(page(activity)).getWebViewClient();
        TextView title = activity.findViewById(R.id.tv_title);

        // An error on entry 0 moves to entry 1, saves index 1 and shows the retry title.
        client.onReceivedError(page(activity), -2, "unreachable", FIRST);
        assertEquals(SECOND, loadedUrl(activity));
        assertEquals("网络错误，正在重试...", title.getText().toString());
        assertEquals(1, config().getInt("indexUrl", -1));
        // A finish that follows an error keeps the error view and leaves the page hidden, unlike
        // the clean finish in the previous test.
        client.onPageFinished(page(activity), SECOND);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_error).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.forum_context).getVisibility());

        // An error on the last entry wraps to index 0 and drops the retry wording from the title.
        client.onReceivedError(page(activity), -2, "unreachable", SECOND);
        assertEquals(FIRST, loadedUrl(activity));
        assertEquals("网络错误", title.getText().toString());
        assertEquals(0, config().getInt("indexUrl", -1));
    }

    @Test
    public void linkCarriesSavedCode() throws Exception {
        config().edit().putString("code", "c d").commit();
        MainActivity activity = open().get();
        android.webkit.WebViewClient client = shadowOf(page(activity)).getWebViewClient();
        // Returning true means the app loads the link itself, with the code appended after "?"
        // when there is no query.
        assertTrue(client.shouldOverrideUrlLoading(page(activity), "http://127.0.0.1/link"));
        assertEquals("http://127.0.0.1/link?code=c%20d", loadedUrl(activity));
        client.shouldOverrideUrlLoading(page(activity), "http://127.0.0.1/link?a=1");
        // When the link already has a query, the code is joined with "&" instead.
        assertEquals("http://127.0.0.1/link?a=1&code=c%20d", loadedUrl(activity));
    }

    @Test
    public void leavingClearsClipboard() throws Exception {
        ActivityController<MainActivity> app = open();
        copy("copied while open");
        // Even text copied after start-up is cleared once the activity goes through pause, stop
        // and destroy.
        app.pause().stop().destroy();
        assertEquals("", clipboard());
    }
}
