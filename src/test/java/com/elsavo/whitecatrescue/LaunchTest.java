package com.elsavo.whitecatrescue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Starts the app as Android does, from its launcher activity.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    static MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // Resolves the launcher activity from the manifest as a home screen would, not by naming
        // the class.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static HttpURLConnection fetch(String path) throws IOException {
        // A real socket to the port that the server binds; the five-second timeouts make a server
        // that never started fail the test instead of hanging it.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:57560/" + path).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        assertEquals(200, connection.getResponseCode());
        return connection;
    }

    @Test
    public void launcherStartsGameActivityAndFinishes() {
        // Holds only if the manifest names App as the application class, which Robolectric then
        // creates.
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        MainActivity main = launch();
        // MainActivity only forwards: it starts GameActivity and finishes itself.
        assertEquals(GameActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void gameScreenLoadsPageFromLocalServerWithBridge() throws IOException {
        // Builds GameActivity from the intent that MainActivity actually sent, so anything that
        // intent carries reaches the game.
        GameActivity game = Robolectric.buildActivity(GameActivity.class, shadowOf(launch()).getNextStartedActivity()).setup().get();
        WebView webView = game.findViewById(R.id.gameView);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        // Equality needs exactly these two flags and no others.
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION,
                game.getWindow().getDecorView().getSystemUiVisibility());
        // The page is loaded over HTTP from the in-app server, and the same URL is fetched below
        // to compare its bytes.
        assertEquals("http://127.0.0.1:57560/index.html", shadowOf(webView).getLastLoadedUrl());
        assertNotNull(shadowOf(webView).getJavascriptInterface("AdApi"));

        HttpURLConnection connection = fetch("index.html");
        // HTML has no signature, so this type comes from the extension.
        assertEquals("text/html", connection.getContentType());
        try (InputStream body = connection.getInputStream(); InputStream asset = game.getAssets().open("index.html")) {
            assertArrayEquals(asset.readAllBytes(), body.readAllBytes());
        }
    }
}
