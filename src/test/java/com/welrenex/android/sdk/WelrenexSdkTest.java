/*
 * Tests the ad SDK end to end against WelrenexServer, a local server that records events by user
 * id and type and that tests query with events(). setUp starts the server, reads this device's
 * user id and resets the SdkManager singleton, so every test begins as a first start. Services
 * queued by the SDK are captured from the shadow application and executed by run() through
 * OCService, which waits until the service stops itself. The app id and token written with store()
 * choose the server's answer: 4242 with lockscreen-demo-token is live, 77 with quiet-token is
 * paused, and 99 or 999 are unknown.
 */
package com.welrenex.android.sdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.rentaria.ios7lockscreen.SettingsActivity;

import stubserver.WelrenexServer;

@RunWith(RobolectricTestRunner.class)
public class WelrenexSdkTest {

    /**
     * Base ad URL served by the stub server; tests append the expected query part and compare it
     * with the URL a WebView loaded.
     */
    private static final String AD = "http://127.0.0.1:18432/ad?appId=4242&";
    private Application app;
    private String uid;

    @Before
    public void setUp() throws Exception {
        WelrenexServer.start();
        app = RuntimeEnvironment.getApplication();
        uid = SdkConfig.getUniqueUserId(app);
        clearManager();
    }

    /**
     * Sets the private static instance field to null by reflection, so the next getInstance builds
     * a new manager.
     */
    private static void clearManager() throws Exception {
        Field instance = SdkManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Background work needs real time, so this polls up to 200 times, idling the main looper and
     * sleeping 25 ms each round (about 5 s), and fails if the condition never holds.
     */
    private static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    private List<Map<String, String>> events(String type) {
        return WelrenexServer.events(uid, type);
    }

    private void run(Intent intent) throws Exception {
        // Creates the service and delivers the intent with flags 0 and start id 1, then waits
        // until the service calls stopSelf.
        OCService s = Robolectric.buildService(OCService.class, intent).create().startCommand(0, 1).get();
        await(() -> shadowOf(s).isStoppedBySelf());
    }

    private void run(String action, int status) throws Exception {
        run(new Intent(action).putExtra("status", status));
    }

    /**
     * Writes an app id and token into ANCHO_SDK_PREFS; SdkConfig then uses these in place of its
     * defaults, as configPrefersStoredIdsAndKeepsUserId shows.
     */
    private void store(int appId, String token) {
        app.getSharedPreferences("ANCHO_SDK_PREFS", 0).edit().putInt("ANCHO_PREFS_SECRET_APP_ID", appId)
                .putString("ANCHO_PREFS_SECRET_ACCESS_TOKEN", token).commit();
    }

    /**
     * args must come in key/value pairs, and an odd count runs past the array. No args gives a
     * null arguments bundle rather than an empty one. The fragment is added to a FrameLayout with
     * id 1, and the transaction is executed at once.
     */
    private AdFragment fragment(String... args) {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout root = new FrameLayout(a);
        root.setId(1);
        a.setContentView(root);
        AdFragment f = new AdFragment();
        Bundle b = new Bundle();
        for (int i = 0; i < args.length; i += 2) {
            b.putString(args[i], args[i + 1]);
        }
        f.setArguments(args.length == 0 ? null : b);
        a.getSupportFragmentManager().beginTransaction().add(1, f).commit();
        a.getSupportFragmentManager().executePendingTransactions();
        return f;
    }

    private static String loaded(WebView w) {
        return shadowOf(w).getLastLoadedUrl();
    }

    @Test
    public void startLogsInstallOnceAndLaunchEveryTime() throws Exception {
        // The first creation queues an install service followed by a launch service. After the
        // singleton is reset, only a launch is queued, so the install is not repeated.
        SdkManager.getInstance(app);
        Intent install = shadowOf(app).getNextStartedService();
        Intent launch = shadowOf(app).getNextStartedService();
        assertEquals("LOG_APP_INSTALL", install.getAction());
        assertEquals("LOG_APP_LAUNCH", launch.getAction());
        clearManager();
        SdkManager.getInstance(app);
        assertEquals("LOG_APP_LAUNCH", shadowOf(app).getNextStartedService().getAction());
        assertNull(shadowOf(app).getNextStartedService());

        run(install);
        run(launch);
        // The install event carries the default app id and token together with the current
        // SdkSession's session id.
        Map<String, String> e = events("INSTALL").get(0);
        assertEquals("4242", e.get("appId"));
        assertEquals("lockscreen-demo-token", e.get("accessToken"));
        assertEquals(SdkSession.getInstance(app).sessionId, e.get("sessionId"));
        assertEquals(1, events("LAUNCH").size());
    }

    /**
     * Returns the last message logged under the tag welrenex, or null if none has been logged.
     */
    private static String lastStatus() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("welrenex");
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    @Test
    public void launchBundleReachesTheSettingsScreen() throws Exception {
        // Building the settings screen queues the SDK's services; the loop keeps the last
        // LOG_APP_LAUNCH intent among them.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        Intent launch = null;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if ("LOG_APP_LAUNCH".equals(i.getAction())) launch = i;
        }
        run(launch);
        await(() -> "LIVE".equals(lastStatus()));
        // Unknown credentials make the launch report NotAvailable.
        store(99, "unknown-token");
        run(launch);
        await(() -> "NotAvailable".equals(lastStatus()));
        // After the settings screen is destroyed, valid credentials are stored again, but the last
        // logged status stays NotAvailable.
        settings.destroy();
        store(4242, "lockscreen-demo-token");
        run(launch);
        shadowOf(getMainLooper()).idle();
        assertEquals("NotAvailable", lastStatus());
    }

    @Test
    public void launchWithConsentPullsOffersAndOpensHomepage() throws Exception {
        // Status 1 registers with consent. The launch that follows pulls offers and receives two,
        // both sharing the pull's group id, with the second at position 1 of typeCount 2. A
        // Homepage show then opens FullScreenAdActivity for placement 32.
        run("REGISTRATION", 1);
        run("LOG_APP_LAUNCH", 0);
        String group = events("PULL").get(0).get("eventGroupId");
        List<Map<String, String>> received = events("RECEIVE");
        assertEquals(2, received.size());
        assertEquals(group, received.get(1).get("eventGroupId"));
        assertEquals("1", received.get(1).get("position"));
        assertEquals("2", received.get(1).get("typeCount"));
        assertEquals("Homepage", events("SHOW").get(0).get("strategy"));
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(FullScreenAdActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(AD + "placementId=32", shown.getStringExtra("url"));
        assertEquals(32, shown.getIntExtra("adId", 0));
    }

    @Test
    public void offerLoaderClearsRegistrationWhenRefused() throws Exception {
        // A stale token is replaced with the server's token, and an unknown app id 999 is reset to
        // 4242. Both calls pull offers but receive none. Calling with true and valid credentials
        // removes the stored app id, sends no further pull and opens no activity.
        store(4242, "stale");
        OfferLoader.fetchOffers(false, app);
        assertEquals("lockscreen-demo-token", SdkConfig.getAccessToken(app));
        store(999, "x");
        OfferLoader.fetchOffers(false, app);
        assertEquals("4242", SdkConfig.getAppId(app));
        assertEquals(2, events("PULL").size());
        assertEquals(0, events("RECEIVE").size());

        store(4242, "lockscreen-demo-token");
        OfferLoader.fetchOffers(true, app);
        assertFalse(app.getSharedPreferences("ANCHO_SDK_PREFS", 0).contains("ANCHO_PREFS_SECRET_APP_ID"));
        assertEquals(2, events("PULL").size());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void adFragmentLoadsUrlLogsDisplayOnceAndHandsOnMarketLinks() throws Exception {
        // A given prefetchedUrl is loaded directly, whereas a funnelId makes the fragment fetch
        // its URL from the server in the background.
        AdFragment given = fragment("url", null, "prefetchedUrl", AD + "p=1");
        assertEquals(AD + "p=1", loaded(given.getWebView()));
        AdFragment fetched = fragment("funnelId", "7");
        await(() -> loaded(fetched.getWebView()) != null);
        assertEquals(AD + "funnelId=7", loaded(fetched.getWebView()));
        // Loading the target URL again adds no DISPLAY event: the count stays at one per fragment,
        // and the second carries funnelId 7.
        fetched.loadTargetUrl();
        fetched.logEvent("MARK", null);
        await(() -> events("MARK").size() == 1);
        assertEquals(2, events("DISPLAY").size());
        assertEquals("7", events("DISPLAY").get(1).get("funnelId"));

        WebView web = fetched.getWebView();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A market link is handled by starting an activity with that link and clearing targetUrl.
        // checkActivities(true) then makes an unresolvable link fail, so the second link shows the
        // Play Store toast and logs ABORT and CLICK events.
        assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=x"));
        assertEquals("market://details?id=x", shadowOf(app).getNextStartedActivity().getDataString());
        assertNull(fetched.targetUrl);
        shadowOf(app).checkActivities(true);
        client.shouldOverrideUrlLoading(web, "market://details?id=y");
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Google Play Store installed."));
        await(() -> events("ABORT").size() == 2);
        assertEquals("Google Play not installed", events("ABORT").get(0).get("remark"));
        assertEquals("market://details?id=y", events("CLICK").get(1).get("remark"));
    }

    @Test
    public void fragmentLoadTaskShowsTextByStatus() throws Exception {
        // Paused credentials show the disabled text. The TextWatcher records which thread set the
        // text, and the test requires it to be the main thread.
        store(77, "quiet-token");
        AdFragment disabled = fragment("funnelId", "7");
        Thread[] setOn = new Thread[1];
        disabled.unavailableView.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) { setOn[0] = Thread.currentThread(); }
            public void onTextChanged(CharSequence s, int a, int b, int c) { }
            public void afterTextChanged(Editable s) { }
        });
        await(() -> disabled.unavailableView.getVisibility() == View.VISIBLE);
        assertEquals("This feature has\nbeen disabled", disabled.unavailableView.getText().toString());
        assertEquals(getMainLooper().getThread(), setOn[0]);
        // With the registration cleared, the fragment shows the not-available text and never loads
        // a URL.
        RegistrationClient.clearRegistration(app);
        AdFragment none = fragment();
        await(() -> none.unavailableView.getVisibility() == View.VISIBLE);
        assertEquals("This feature\nis currently\nnot available", none.unavailableView.getText().toString());
        assertNull(loaded(none.getWebView()));
    }

    @Test
    public void fullScreenAdShowsUrlLogsDisplayOnceAndExitsOnBack() throws Exception {
        // nextIntent is started when back is pressed. Recreating the activity reloads the same URL
        // but logs DISPLAY only once. That event holds adId -1, campaignTypeId 4, the string
        // "null" as advertiser, adType AdWall and funnelId 7.
        PendingIntent next = PendingIntent.getActivity(app, 0, new Intent("NEXT"), PendingIntent.FLAG_IMMUTABLE);
        Intent i = new Intent(app, FullScreenAdActivity.class).putExtra("url", AD + "placementId=32")
                .putExtra("funnelId", "7").putExtra("nextIntent", next);
        ActivityController<FullScreenAdActivity> c = Robolectric.buildActivity(FullScreenAdActivity.class, i).setup();
        assertEquals(AD + "placementId=32", loaded(c.get().webView));
        c.recreate();
        assertEquals(AD + "placementId=32", loaded(c.get().webView));
        c.get().onBackPressed();
        assertTrue(c.get().isFinishing());
        assertEquals("NEXT", shadowOf(app).getNextStartedActivity().getAction());
        await(() -> events("EXIT").size() == 1);
        assertEquals("User Control Exit", events("EXIT").get(0).get("reason"));
        List<Map<String, String>> display = events("DISPLAY");
        assertEquals(1, display.size());
        Map<String, String> e = display.get(0);
        assertEquals("-1", e.get("adId"));
        assertEquals("4", e.get("campaignTypeId"));
        assertEquals("null", e.get("advertiserName"));
        assertEquals("AdWall", e.get("adType"));
        assertEquals("7", e.get("funnelId"));
    }

    @Test
    public void registrationAcceptsOrDeclinesTerms() throws Exception {
        // Status 1 accepts the terms and 5 declines them, and each sends its own EULA event;
        // accepting stores a server token starting with "secret-". Under unknown credentials, both
        // calls return -1 and send nothing more.
        run("REGISTRATION", 1);
        assertEquals(1, ConsentChecker.getConsentStatus(app));
        assertEquals("ACCEPT_TERMS", events("EULA_ACCEPT").get(0).get("action"));
        assertTrue(SdkConfig.getAccessToken(app).startsWith("secret-"));
        run("REGISTRATION", 5);
        assertEquals(5, ConsentChecker.getConsentStatus(app));
        assertEquals("DECLINE_TERMS", events("EULA_DENY").get(0).get("action"));

        store(999, "x");
        assertEquals(-1, TermsState.acceptTerms(app, uid, "d"));
        assertEquals(-1, TermsState.declineTerms(app, "d"));
        assertEquals(1, events("EULA_ACCEPT").size());
        assertEquals(1, events("EULA_DENY").size());
    }

    @Test
    public void appInfoComesFromServer() throws Exception {
        // The category comes from the server and is also sent with LAUNCH. Paused credentials give
        // category NotAvailable with status PAUSED and a package name, while unknown credentials
        // give NotAvailable for every field.
        run("LOG_APP_LAUNCH", 0);
        assertEquals("Personalization", AppInfo.getCategory(app));
        assertEquals("Personalization", events("LAUNCH").get(0).get("category"));
        store(77, "quiet-token");
        Bundle b = SdkConfig.fetchCategoryBundle(app);
        assertEquals("NotAvailable", b.getString("category"));
        assertEquals("PAUSED", b.getString("status"));
        assertEquals("com.example.quiet", b.getString("packageName"));
        store(999, "x");
        b = SdkConfig.fetchCategoryBundle(app);
        assertEquals("NotAvailable", b.getString("status"));
        assertEquals("NotAvailable", b.getString("packageName"));
    }

    @Test
    public void configPrefersStoredIdsAndKeepsUserId() {
        assertEquals("4242", SdkConfig.getAppId(app));
        assertEquals("lockscreen-demo-token", SdkConfig.getAccessToken(app));
        // A stored token of "-1" counts as absent, so the default token is used while the stored
        // app id 77 is kept. The user id has 36 characters and stays the same across calls.
        store(77, "-1");
        assertEquals("77", SdkConfig.getAppId(app));
        assertEquals("lockscreen-demo-token", SdkConfig.getAccessToken(app));
        store(77, "quiet-token");
        assertEquals("quiet-token", SdkConfig.getAccessToken(app));
        assertEquals(36, uid.length());
        assertEquals(uid, SdkConfig.getUniqueUserId(app));
    }
}
