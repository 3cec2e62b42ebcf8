/*
 * Drives GameActivity's JavaScript bridge under Robolectric and checks when ads are shown: a game
 * count kept in default shared preferences, an interstitial held back until the game is over and
 * its pacing is due, and rewarded video that stays off. Each test builds a fresh activity and
 * takes the object registered as AdApi from the WebView shadow. It counts shown interstitials by
 * the log line that GameActivity writes under its tag.
 */
package com.elsavo.whitecatrescue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The bridge that the page reaches as AdApi.
 */
@RunWith(RobolectricTestRunner.class)
public class AdApiTest {
    /**
     * The same store that the bridge writes, so tests can read its count and preset its last-show
     * time.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private static GameActivity.JsInterface adApi() {
        WebView webView = Robolectric.buildActivity(GameActivity.class).setup().get().findViewById(R.id.gameView);
        return (GameActivity.JsInterface) shadowOf(webView).getJavascriptInterface("AdApi");
    }

    private static long interstitialsShown() {
        return ShadowLog.getLogsForTag("GameActivity").stream().filter(log -> log.msg.equals("show interstitial ad")).count();
    }

    @Test
    public void countIsStoredAndNewBridgeStartsFromIt() {
        GameActivity.JsInterface first = adApi();
        first.count();
        first.count();
        assertEquals(2, preferences.getInt(Consts.PREFERENCE_NAME_COUNT_TO_SHOW_AD, 0));
        // A bridge from a second activity goes on from 2 to 3, which shows that the count is read
        // back from preferences and not held per instance.
        adApi().count();
        assertEquals(3, preferences.getInt(Consts.PREFERENCE_NAME_COUNT_TO_SHOW_AD, 0));
    }

    @Test
    public void interstitialWaitsForGameoverAndSixGamesThenResets() {
        GameActivity.JsInterface adApi = adApi();
        adApi.gaming();
        for (int i = 0; i < Consts.COUNT_TO_SHOW_AD; i++) {
            adApi.count();
        }
        // The count is reached, but gaming was not followed by gameover, so nothing may show yet.
        adApi.showIs();
        assertEquals(0, interstitialsShown());
        adApi.gameover();
        adApi.showIs();
        assertEquals(1, interstitialsShown());
        // The show reset the pacing state, so a call straight after it shows nothing.
        adApi.showIs();
        assertEquals(1, interstitialsShown());
    }

    @Test
    public void interstitialIsDueFiveMinutesAfterTheLast() {
        // Backdates the last show by the full interval, so the elapsed time is at least that long
        // when showIs checks it; commit writes the value before the bridge reads it.
        preferences.edit().putLong(Consts.PREFERENCE_NAME_TIME_TO_SHOW_AD, System.currentTimeMillis() - Consts.TIME_TO_SHOW_AD).commit();
        adApi().showIs();
        assertEquals(1, interstitialsShown());
    }

    @Test
    public void noRewardedVideoWithoutAppKey() {
        GameActivity.JsInterface adApi = adApi();
        // The IronSource stub never reports a rewarded video as available, so both calls stay
        // false.
        assertFalse(adApi.isRvReady());
        assertFalse(adApi.showRv());
    }

    @Test
    public void noAdShowingOverTheGame() {
        assertFalse(adApi().showing());
    }
}
