/*
 * Runs the game in a WebView that loads its pages from an in-process HTTP server on loopback port
 * 57560, which serves files from the app's assets. It also bridges the page to IronSource ads.
 * onCreate starts the server before it loads index.html from it, and it exposes JsInterface to the
 * page as AdApi. Through AdApi the page counts plays, asks about rewarded videos and requests
 * interstitials. The SDK listeners update the shared flags adShowing and rvReady and call back
 * into the page's tmad object on the UI thread. onDestroy stops the server.
 */
package com.elsavo.whitecatrescue;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.common.util.Strings;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URLDecoder;

public class GameActivity extends Activity {
    private static final String TAG = "GameActivity";
    /**
     * The server's listen call and the URL loaded in onCreate both use this port, so the two must
     * stay in step.
     */
    private static final int GAME_SERVER_PORT = 57560;

    private WebView webView;
    private WebViewClient webViewClient;
    /**
     * The open callbacks of both ad listeners set this, and the close callbacks clear it;
     * JsInterface.showing reads it.
     */
    private boolean adShowing = false;
    /**
     * Only onRewardedVideoAvailabilityChanged writes this, so it stays false when the SDK is never
     * initialised.
     */
    private boolean rvReady = false;
    /**
     * Starting at 0 means isRvReady's three-minute cooldown is already met at launch.
     */
    private long lastRvShowTime = 0L;
    private final GameServer gameServer = new GameServer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        // The server starts before the page load is issued, because index.html is served by it.
        this.gameServer.startServer();
        // When the key is blank, no listeners are registered, rvReady stays false and showRv
        // always returns false.
        if (!Strings.isEmptyOrWhitespace(Consts.IS_APP_KEY)) {
            this.initIS();
        }

        this.initWebView();
        // Sticky immersive mode hides the navigation bar, and a swipe shows it only for a moment.
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        this.webView.loadUrl(String.format("http://127.0.0.1:%d/index.html", GAME_SERVER_PORT));
        this.webView.addJavascriptInterface(new JsInterface(), "AdApi");
    }


    /**
     * Both listeners are set before IronSource.init is called.
     */
    private void initIS() {
        IronSource.setRewardedVideoListener(new RewardedVideoListener() {
            @Override
            public void onRewardedVideoAdOpened() {
                Log.d(TAG, "RV ad OPENED");
                adShowing = true;
            }

            @Override
            public void onRewardedVideoAdClosed() {
                Log.d(TAG, "RV ad CLOSED");
                adShowing = false;
                // WebView methods must run on the UI thread, so the callback is posted there.
                runOnUiThread(() -> {
                    webView.evaluateJavascript("javascript:tmad.markAdFinished()", value -> {});
                });
            }

            @Override
            public void onRewardedVideoAvailabilityChanged(boolean available) {
                Log.d(TAG, "RV availability: " + available);
                    rvReady = available;
            }

            @Override
            public void onRewardedVideoAdStarted() {
                Log.d(TAG, "RV ad STARTED");
            }

            @Override
            public void onRewardedVideoAdEnded() {
                Log.d(TAG, "RV ad ENDED");
            }

            // The user completed the video and should be rewarded.
            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
                Log.d(TAG, "Rv ad REWARDED");
                runOnUiThread(() -> {
                    // A completed video reports "rewarded" here and then "finished" from
                    // onRewardedVideoAdClosed, so the page sees both signals in turn.
                    webView.evaluateJavascript("javascript:tmad.markAdRewarded()", value -> {});
                });
            }

            // The Rewarded Video ad failed to show.
            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError error) {
                Log.d(TAG, "Rv ad Failed");
                runOnUiThread(() -> {
                    // A failed show still reports "finished", so a page that is waiting on the ad
                    // can go on.
                    webView.evaluateJavascript("javascript:tmad.markAdFinished()", value -> {});
                });
            }

            // The rewarded video ad was clicked.
            @Override
            public void onRewardedVideoAdClicked(Placement placement) {
                Log.d(TAG, "Rv ad CLICKED");
            }
        });

        // Of the interstitial events, only open and close are acted on; they toggle adShowing, and
        // the page is not called back.
        IronSource.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onInterstitialAdReady() {

            }

            // Called when Interstitial ad fails to load.
            @Override
            public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {

            }

            // Called when the Interstitial is Opened.
            @Override
            public void onInterstitialAdOpened() {
                adShowing = true;
            }

            // Called when the interstitial was closed
            @Override
            public void onInterstitialAdClosed() {
                adShowing = false;
            }

            // Called when ShowInterstitial has failed to show
            @Override
            public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {

            }

            // Called when the end user clicked on the interstitial ad.
            @Override
            public void onInterstitialAdClicked() {
            }

            @Override
            public void onInterstitialAdShowSucceeded() {

            }
        });

        IronSource.init(this, Consts.IS_APP_KEY);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The SDK is told of the activity's resume and pause, as it requires.
        IronSource.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        IronSource.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the port, so that a recreated activity can listen on it again.
        this.gameServer.server.stop();
    }

    /**
     * A plain WebViewClient keeps navigation inside this WebView instead of handing URLs to a
     * browser; the game needs JavaScript and DOM storage enabled.
     */
    private void initWebView() {
        this.webViewClient = new WebViewClient();

        this.webView = this.findViewById(R.id.gameView);
        this.webView.setWebViewClient(this.webViewClient);

        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setDomStorageEnabled(true);
    }

    /**
     * Calls setAllowUniversalAccessFromFileURLs(true) through reflection; any reflection failure
     * is printed and ignored.
     */
    private void cors(WebView view) {
        try {
            Method method = view.getSettings().getClass().getMethod("setAllowUniversalAccessFromFileURLs",
                    boolean.class);

            method.invoke(view.getSettings(), true);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the top activity of the most recent task and checks whether its class name contains
     * this activity's local class name; it returns false while another activity, such as a
     * full-screen ad, is in front.
     */
    private boolean isTopActivity() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        return am.getRunningTasks(1).get(0).topActivity.getClassName().contains(getLocalClassName());
    }

    class JsInterface {
        private int playCountFromLastAd = 0;
        private long lastAdShowTime = -1L;

        private boolean gaming = false;
        private boolean feeless = false;

        private final SharedPreferences sp;

        public JsInterface() {
            sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            this.playCountFromLastAd = sp.getInt(Consts.PREFERENCE_NAME_COUNT_TO_SHOW_AD, 0);
            // With no stored time, the default is now, so after a fresh install the five-minute
            // rule only fires once five minutes have passed.
            this.lastAdShowTime = sp.getLong(Consts.PREFERENCE_NAME_TIME_TO_SHOW_AD, System.currentTimeMillis());
        }


        @JavascriptInterface
        public void count() {
            Log.d(TAG, "game start, count the counter");
            SharedPreferences.Editor ed = sp.edit();
            // The counter is pre-incremented and then saved with apply, which writes
            // asynchronously. For example, a stored 3 becomes 4 in memory and in preferences.
            ed.putInt(Consts.PREFERENCE_NAME_COUNT_TO_SHOW_AD, ++this.playCountFromLastAd);
            ed.apply();
        }

        @JavascriptInterface
        public boolean isRvReady() {
            // For example, if rvReady is true and the last show was 100 s ago, 100000 < 180000 and
            // the result is false until 180 s have passed.
            return rvReady && System.currentTimeMillis() - lastRvShowTime >= 3 * 60 * 1000L;
        }

        @JavascriptInterface
        public boolean showRv() {
            // Only availability is checked here, not the cooldown; the show time is recorded for
            // isRvReady.
            if (rvReady) {
                Log.d(TAG, "show rewarded video");
                IronSource.showRewardedVideo();
                lastRvShowTime = System.currentTimeMillis();
                return true;
            }

            return false;
        }

        @JavascriptInterface
        public void showIs() {
            Log.d(TAG, "当前计数器的值为 " + this.playCountFromLastAd);
            // While gaming() is in effect the call only logs, and nothing is shown or saved.
            if (this.gaming) {
                Log.d(TAG, "playing, will show ad after gameover");
            } else {
                if (shouldShowAd()) {
                    Log.d(TAG, "show interstitial ad");
                    IronSource.showInterstitial();
                    // The reset is stored too, so a relaunch starts from it.
                    this.playCountFromLastAd = 0;
                    this.lastAdShowTime = System.currentTimeMillis();
                    SharedPreferences.Editor ed = sp.edit();
                    ed.putInt(Consts.PREFERENCE_NAME_COUNT_TO_SHOW_AD, this.playCountFromLastAd);
                    ed.putLong(Consts.PREFERENCE_NAME_TIME_TO_SHOW_AD, this.lastAdShowTime);
                    ed.apply();
                }
            }
        }

        /**
         * Sensitive mode is the rule in use.
         */
        private boolean shouldShowAd() {
            return this.shouldShowAdSensitive();
        }

        /**
         * True only when exactly one play has been counted and feeless is set.
         */
        private boolean shouldShowAdFeeless() {
            // 池子模式
            return this.playCountFromLastAd == 1 && this.feeless;
        }

        /**
         * True on either condition: for example, a count of 6 triggers at once, and a count of 2
         * still triggers once 300000 ms have passed since lastAdShowTime.
         */
        private boolean shouldShowAdSensitive() {
            // 敏感模式
            return this.playCountFromLastAd >= Consts.COUNT_TO_SHOW_AD ||
                    (System.currentTimeMillis() - this.lastAdShowTime >= Consts.TIME_TO_SHOW_AD);
        }

        @JavascriptInterface
        public void gaming() {
            this.gaming = true;
        }

        @JavascriptInterface
        public void gameover() {
            this.gaming = false;
            Log.d(TAG, "game over");
        }

        @JavascriptInterface
        public boolean showing() {
            // True only while an ad is open and this activity is not on top.
            return adShowing && !isTopActivity();
        }
    }

    /**
     * Serves every GET and POST by mapping the URL path onto an asset path. It sniffs or infers a
     * content type, streams the asset back, and answers 404 when the asset can't be opened.
     */
    private class GameServer implements HttpServerRequestCallback {
        AsyncHttpServer server = new AsyncHttpServer();

        public void startServer() {
            // The pattern [\d\D]* matches any path, including an empty one, so every request
            // reaches onRequest.
            server.get("[\\d\\D]*", this);
            server.post("[\\d\\D]*", this);
            // Listening only on the loopback address keeps the server reachable from this device
            // alone.
            AsyncServer.getDefault().listen(InetAddress.getLoopbackAddress(), GAME_SERVER_PORT, server.getListenCallback());
            Log.d(TAG, "Local Server Started");
        }

        @Override
        public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
            String path;
            try {
                // After the leading slash is stripped, "/img/a%20b.png" decodes to "img/a b.png";
                // URLDecoder also turns '+' into a space.
                path = URLDecoder.decode(getPath(request), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always supported on Java platforms, so this branch does not run in
                // practice.
                throw new RuntimeException(e);
            }

            Log.d(TAG, path);

            FileType type;
            Log.d(TAG, "asset文件路径：" + path);
            try {
                AssetManager am = getAssets();
                // Opening a missing asset throws IOException, which leads to the 404 branch.
                InputStream headerStream = am.open(path);
                Log.d(TAG, "取得文件流");
                // 获取文件格式
                type = FileTypeDetector.getType(headerStream);
                if (type == null) {
                    // 按扩展名判断文件格式
                    int dot = path.lastIndexOf(".");
                    String extension = path.substring(dot + 1);
                    switch (extension) {
                        case "htm":
                        case "html":
                            type = FileType.HTML;
                            break;
                        case "css":
                            type = FileType.CSS;
                            break;
                        case "js":
                            type = FileType.JS;
                            break;
                        case "png":
                            type = FileType.PNG;
                            break;
                        case "jpg":
                        case "jpeg":
                        case "jpe":
                            type = FileType.JPG;
                            break;
                        case "json":
                            type = FileType.JSON;
                            break;
                        case "mp3":
                            type = FileType.MP3;
                            break;
                        case "webm":
                            type = FileType.WEBM;
                            break;
                        case "ttf":
                            type = FileType.TTF;
                            break;
                        case "wasm":
                            type = FileType.WASM;
                            break;
                        case "sk":
                            type = FileType.SK;
                            break;
                        case "atlas":
                            type = FileType.ATLAS;
                            break;
                        case "ani":
                            type = FileType.ANI;
                            break;
                        case "ls":
                            type = FileType.LS;
                            break;
                        case "lm":
                            type = FileType.LM;
                            break;
                        case "lmat":
                            type = FileType.LMAT;
                            break;
                        case "lani":
                            type = FileType.LANI;
                            break;
                        case "txt":
                            type = FileType.TXT;
                            break;
                        case "lh":
                            type = FileType.LH;
                            break;
                        case "scene":
                            type = FileType.SCENE;
                            break;
                        case "ogg":
                            type = FileType.OGG;
                            break;
                        case "m4a":
                            type = FileType.M4A;
                            break;
                        case "unityweb":
                            type = FileType.UNITYWEB;
                            break;
                        case "wav":
                            type = FileType.WAV;
                            break;
                        case "dbbin":
                            type = FileType.DBBIN;
                            break;
                        case "fnt":
                            type = FileType.FNT;
                            break;
                        case "dat":
                            type = FileType.DAT;
                            break;
                        case "gif":
                            type = FileType.GIF;
                            break;
                        case "woff2":
                            type = FileType.WOFF2;
                            break;
                        default:
                            break;
                    }
                }
                Log.d(TAG, "请求的文件类型：" + type);
                headerStream.close();
                // 根据文件格式设置ContentType
                if (type != null) {
                switch (type) {
                    case HTML:
                        response.setContentType("text/html");
                        break;
                    case JS:
                        response.setContentType("application/x-javascript");
                        break;
                    case CSS:
                        response.setContentType("text/css");
                        break;
                    case JSON:
                        response.setContentType("application/json");
                        break;
                    case JPG:
                        response.setContentType("image/jpeg");
                        break;
                    case PNG:
                        response.setContentType("image/png");
                        break;
                    case WEBM:
                        response.setContentType("video/webm");
                        break;
                    case MP3:
                        response.setContentType("audio/mpeg");
                        break;
                    case WASM:
                        response.setContentType("application/wasm");
                        break;
                    case SK:
                        response.setContentType("application/sk");
                        break;
                    case TTF:
                        response.setContentType("font/ttf");
                        break;
                    case FNT:
                        response.setContentType("application/fnt");
                        break;
                    case ATLAS:
                        response.setContentType("application/atlas");
                        break;
                    case ANI:
                        response.setContentType("application/ani");
                        break;
                    case LH:
                        response.setContentType("application/lh");
                        break;
                    case LS:
                        response.setContentType("application/ls");
                        break;
                    case LM:
                        response.setContentType("application/lm");
                        break;
                    case LMAT:
                        response.setContentType("application/lmat");
                        break;
                    case LANI:
                        response.setContentType("application/lani");
                        break;
                    case SCENE:
                        response.setContentType("application/scene");
                        break;
                    case M4A:
                        response.setContentType("application/m4a");
                        break;
                    case OGG:
                        response.setContentType("application/ogg");
                        break;
                    case DBBIN:
                        response.setContentType("application/dbbin");
                        break;
                    case UNITYWEB:
                        response.setContentType("application/unityweb");
                        break;
                    case WOFF2:
                        response.setContentType("application/woff2");
                        break;
                    case WAV:
                        response.setContentType("application/wav");
                        break;
                    case DAT:
                        response.setContentType("application/dat");
                        break;
                    case GIF:
                        response.setContentType("application/gif");
                        break;
                    case TXT:
                        response.setContentType("application/txt");
                        break;
                }
                }

                // 加载数据
                InputStream is = am.open(path);

                // The length is taken from available() on the new asset stream.
                response.sendStream(is, is.available());
            } catch (IOException ex) {
                Log.d(TAG, "干！到底要怎么访问");
                ex.printStackTrace();
                // Answered, so the page's request fails instead of waiting forever.
                response.code(404).end();
            }
        }

        /**
         * AssetManager paths are relative, so the leading '/' is removed; "/index.html" becomes
         * "index.html".
         */
        private String getPath(AsyncHttpServerRequest request) {
            String path = request.getPath();
            if (path.startsWith("/")) {
                path = path.substring(1);
            }
            return path;
        }

        /**
         * Returns the last path segment; for example, "/a/b.png" gives "b.png".
         */
        private String getFileName(AsyncHttpServerRequest request) {
            String path = request.getPath();
            int dot = path.lastIndexOf("/");
            return path.substring(dot + 1);
        }

        private String getFilePath(String url) {
            return url.substring(22);
        }
    }

}
