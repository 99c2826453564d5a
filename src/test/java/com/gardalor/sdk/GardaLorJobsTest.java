/*
 * Exercises the banner view, the checkout list and the static listener registry end to end under
 * Robolectric, against the stub server started before each test. setUp clears the shared registry
 * and registers one recorder into events, so each test hears only its own SDK callbacks. Work done
 * off the main thread is waited for with await, which alternates real sleeps with advancing the
 * main looper's clock; settle builds on await to wait until the checkout has stopped paging.
 * Robolectric does not launch activities, so every later activity is built by hand from the intent
 * the host activity recorded.
 */
package com.gardalor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gardalor.sdk.api.AdUnitRequest;
import com.gardalor.sdk.api.ApiInterface;
import com.gardalor.sdk.models.Credentials;
import com.gardalor.sdk.models.Product;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.GardaLorServer;

@RunWith(RobolectricTestRunner.class)
public class GardaLorJobsTest {

    /**
     * Credentials the stub server accepts; errorsReachEveryListener shows that swapping only the
     * token for another value gives an invalid-credentials callback.
     */
    static final Credentials GOOD = new Credentials("test-app", "dev-1", "tok-1");
    /**
     * Callback words heard by the recorder from setUp, in order of arrival; JUnit builds a fresh
     * instance per test method, so the list starts empty for every test.
     */
    final List<String> events = new ArrayList<String>();
    Activity host;

    @Before
    public void setUp() throws Exception {
        GardaLorServer.start();
        // The registry is static and outlives each test, so it is cleared first; otherwise
        // recorders from earlier tests would still fire and an extra registration would duplicate
        // entries in events.
        GardaLor.clearListeners();
        GardaLor.addListener(listener(events));
        // A plain Activity taken through create, start and resume; it is the context banners and
        // checkouts start from, and its shadow records the intents they start.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Polls done at most 300 times. Each round sleeps 10 ms of real time so background threads can
     * progress, then advances the main looper by 100 ms so posted and delayed callbacks run. The
     * final assertion fails the test if done never became true, which bounds the wait at about 3 s
     * of real time and 30 s of looper time.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Maps each GardaLorListener callback to a short word so that whole callback sequences can be
     * compared as string lists; it is public because GardaLorRulesTest reuses it.
     */
    public static GardaLorListener listener(final List<String> heard) {
        return new GardaLorListener() {
            public void onDeveloperCredentialsNotSupplied() { heard.add("none"); }
            public void onInvalidCredentials() { heard.add("invalid"); }
            public void onSDKClose() { heard.add("close"); }
            public void onServerError() { heard.add("server"); }
        };
    }

    /**
     * Same idea for banner events: loaded, click and failed are appended in the order they are
     * delivered.
     */
    static GardaLorView.AdListener recorder(final List<String> heard) {
        return new GardaLorView.AdListener() {
            public void onBannerClick(GardaLorView v) { heard.add("click"); }
            public void onBannerFailed(GardaLorView v) { heard.add("failed"); }
            public void onBannerLoaded(GardaLorView v) { heard.add("loaded"); }
        };
    }

    @Test
    public void bannerLoadsOpensCheckoutHidesAndFails() throws Exception {
        // Built from an attribute set as layout inflation would build it; the type large_banner is
        // what the 320 by 250 dp size checked below depends on.
        final GardaLorView view = new GardaLorView(host, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.appID, "test-app").addAttribute(R.attr.developerID, "dev-1")
                .addAttribute(R.attr.token, "tok-1").addAttribute(R.attr.type, "large_banner").build());
        List<String> heard = new ArrayList<String>();
        view.setAdListener(recorder(heard));
        host.setContentView(view);
        view.requestAd();
        // The banner counts as loaded once its drawable is a bitmap exactly 160 pixels wide, the
        // size this test expects of the served ad image.
        await(() -> view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 160);
        assertEquals("banner-large-1", view.getAdUnit());
        // Sizes are given in dp, multiplied by the display density and truncated to int: at
        // density 1.0 the banner is 320 by 250 pixels, at 1.5 it is 480 by 375.
        float density = host.getResources().getDisplayMetrics().density;
        assertEquals((int) (320 * density), view.getWidth());
        assertEquals((int) (250 * density), view.getHeight());

        // A click on the loaded banner starts Checkout with the app id and token as extras, and
        // the ad listener hears click after loaded.
        view.performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(Checkout.class.getName(), intent.getComponent().getClassName());
        assertEquals("test-app", intent.getStringExtra(Checkout.EXTRA_APP_ID));
        assertEquals("tok-1", intent.getStringExtra(Checkout.EXTRA_TOKEN));
        assertEquals(Arrays.asList("loaded", "click"), heard);

        // With a delay of 2 the banner is still VISIBLE after 1.5 s of looper time and GONE after
        // 2.1 s, so the countdown is in seconds and ends by hiding the view with GONE.
        view.setDelay(2);
        view.startCountDown();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.VISIBLE, view.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.GONE, view.getVisibility());

        // A banner built in code with the custom type is expected not to load: its listener hears
        // failed and getAdUnit stays null.
        final GardaLorView custom = new GardaLorView(host);
        final List<String> customHeard = new ArrayList<String>();
        custom.setAdListener(recorder(customHeard));
        custom.setCredentials(GOOD);
        custom.setType(GardaLorView.CUSTOM_BANNER);
        custom.requestAd();
        await(() -> customHeard.contains("failed"));
        // measure(0, 0) passes UNSPECIFIED specs for both axes, so the width is the view's own
        // choice, 144 dp times the density.
        custom.measure(0, 0);
        assertEquals((int) (144 * density), custom.getMeasuredWidth());
        assertNull(custom.getAdUnit());
    }

    @Test
    public void codeBuiltBannerOpensCheckoutWithItsCredentials() {
        // Credentials set in code, without attributes, still reach Checkout on click even though
        // no ad was ever requested.
        GardaLorView view = new GardaLorView(host);
        view.setCredentials(GOOD);
        view.performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(Checkout.class.getName(), intent.getComponent().getClassName());
        assertEquals("dev-1", intent.getStringExtra(Checkout.EXTRA_DEVELOPER_ID));
    }

    /**
     * The one-element array acts as an out parameter: the caller needs the controller later to
     * pause, stop and destroy the checkout. A null keywords uses the two-argument showCheckout.
     * The method returns only after the list adapter holds at least one product.
     */
    Checkout openCheckout(ActivityController<Checkout>[] controller, String keywords) throws Exception {
        if (keywords == null) GardaLor.showCheckout(host, GOOD); else GardaLor.showCheckout(host, GOOD, keywords);
        // showCheckout only records a started intent on host, so the Checkout is built from that
        // intent and taken through create, start and resume here.
        controller[0] = Robolectric.buildActivity(Checkout.class, shadowOf(host).getNextStartedActivity()).setup();
        final Checkout checkout = controller[0].get();
        await(() -> checkout.getListAdapter().getCount() > 0);
        return checkout;
    }

    // Runs the main looper until the list's count and progress bar have stayed the same over
    // five rounds with the bar gone, so that no page is still on its way.
    static void settle(final Checkout checkout) throws InterruptedException {
        // count starts at -1 so the first round can never count as unchanged; still falls back to
        // 0 whenever the count changes or the progress bar is showing.
        final int[] count = {-1}, still = {0};
        await(() -> {
            int now = checkout.getListAdapter().getCount();
            boolean gone = checkout.findViewById(R.id.listProgress).getVisibility() == View.GONE;
            // Example: counts 4, 4, 4, 4, 4, 4 with the bar gone give still 0, 1, 2, 3, 4, 5, so
            // the wait ends on the sixth round.
            still[0] = gone && now == count[0] ? still[0] + 1 : 0;
            count[0] = now;
            return still[0] >= 5;
        });
    }

    /**
     * True only when the list is non-empty and every row's product name is one of names; because
     * an empty list returns false, a wait on it keeps going while a search result is still on its
     * way.
     */
    static boolean allNamed(ListView list, String... names) {
        for (int i = 0; i < list.getCount(); i++) {
            if (!Arrays.asList(names).contains(((Product) list.getItemAtPosition(i)).name)) return false;
        }
        return list.getCount() > 0;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void checkoutListsSearchesAppendsAndCloses() throws Exception {
        // Java cannot create an array of a parameterized type, hence the raw array and the
        // unchecked suppression.
        ActivityController<Checkout>[] controller = new ActivityController[1];
        final Checkout checkout = openCheckout(controller, null);
        final ListView list = checkout.getListView();
        final EditText search = (EditText) checkout.findViewById(R.id.editSearch);
        // After the first page the full-screen loading view is hidden, and the search box is
        // filled even though no keywords were passed.
        assertEquals(View.GONE, checkout.findViewById(R.id.loadingView).getVisibility());
        assertFalse(search.getText().toString().isEmpty());

        // Lets later pages of the opening listing finish before the search replaces the list; the
        // listing is expected to hold at least four products by then.
        settle(checkout);
        assertTrue(list.getCount() >= 4);
        search.setText("car");
        checkout.findViewById(R.id.search).performClick();
        await(() -> allNamed(list, "Car Charger"));
        View row = list.getAdapter().getView(0, null, list);
        // Prices are shown as dollars with two decimals; the savings are the list price less the
        // price, with their share of the list price: 8.00 / 19.99 = 40.02%.
        assertEquals("$11.99", ((TextView) row.findViewById(R.id.productPrice)).getText().toString());
        assertEquals("$19.99", ((TextView) row.findViewById(R.id.productListPrice)).getText().toString());
        assertEquals("$8.00 (40.02%)", ((TextView) row.findViewById(R.id.productSavings)).getText().toString());
        assertEquals("305 reviews", ((TextView) row.findViewById(R.id.productReviewCount)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.productRating).getVisibility());

        settle(checkout);
        search.setText("audio");
        // The keyboard's search action starts a search just as the search button does.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> allNamed(list, "Wireless Headphones", "Bluetooth Speaker"));
        settle(checkout);
        // Once settled, the audio search has exactly two rows, so no further page was appended to
        // its result.
        assertEquals(2, list.getCount());

        // The close button finishes the activity, and after the destroy that follows the listener
        // has heard close exactly once, not once per step.
        checkout.findViewById(R.id.close).performClick();
        assertTrue(checkout.isFinishing());
        controller[0].pause().stop().destroy();
        assertEquals(Collections.singletonList("close"), events);
    }

    // The next two build the checkout without showing it, so no row loads an image that is still
    // on its way when the test ends.
    @Test
    public void aListenerLeavingOnCloseLetsTheOthersHearIt() throws Exception {
        // This listener removes itself from the registry inside onSDKClose; the recorder from
        // setUp is still expected to hear close, so removal during dispatch must not cut delivery
        // short.
        GardaLor.addListener(new GardaLorListener() {
            public void onDeveloperCredentialsNotSupplied() {}
            public void onInvalidCredentials() {}
            public void onSDKClose() { GardaLor.removeListener(this); }
            public void onServerError() {}
        });
        GardaLor.showCheckout(host, GOOD, "camera");
        // Only create and destroy are run, so nothing is shown, and destroy alone is enough to
        // deliver close.
        Robolectric.buildActivity(Checkout.class, shadowOf(host).getNextStartedActivity()).create().destroy();
        assertEquals(Collections.singletonList("close"), events);
        // Afterwards only the recorder from setUp is left registered.
        assertEquals(1, GardaLor.getListeners().size());
    }

    @Test
    public void aSearchDuringALoadListsOnlyItsOwnProducts() throws Exception {
        // The opening usb listing may still be loading while two searches are started back to
        // back; the list must end up holding only products of the last search, speaker.
        GardaLor.showCheckout(host, GOOD, "usb");
        Checkout checkout = Robolectric.buildActivity(Checkout.class, shadowOf(host).getNextStartedActivity()).create().get();
        EditText search = (EditText) checkout.findViewById(R.id.editSearch);
        search.setText("screen");
        checkout.findViewById(R.id.search).performClick();
        search.setText("speaker");
        checkout.findViewById(R.id.search).performClick();
        final ListView list = checkout.getListView();
        await(() -> allNamed(list, "Bluetooth Speaker"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void shortResultIsListedOnceAndStopsAsking() throws Exception {
        ActivityController<Checkout>[] controller = new ActivityController[1];
        Checkout checkout = openCheckout(controller, "wallet");
        settle(checkout);
        // mRequest is private and read by reflection; finding the same object after a second
        // settle shows that no request was made after the one-product result.
        Field request = Checkout.class.getDeclaredField("mRequest");
        request.setAccessible(true);
        Object last = request.get(checkout);
        settle(checkout);
        assertSame(last, request.get(checkout));
        assertEquals(1, checkout.getListView().getCount());
        assertTrue(allNamed(checkout.getListView(), "Leather Phone Case"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void shopOpenedAgainAfterThePauseListsFromTheFirst() throws Exception {
        ActivityController<Checkout>[] controller = new ActivityController[1];
        Checkout checkout = openCheckout(controller, "audio charger");
        settle(checkout);
        ListView list = checkout.getListView();
        assertEquals(4, list.getCount());
        // The last row is off screen, so the listing's empty page was never asked for.
        assertTrue(list.getLastVisiblePosition() < 3);
        // The checkout is closed and destroyed, then at least 2 s of real time pass; await keeps
        // advancing the looper clock meanwhile.
        checkout.findViewById(R.id.close).performClick();
        controller[0].pause().stop().destroy();
        final long closed = System.currentTimeMillis();
        await(() -> System.currentTimeMillis() - closed >= 2000);

        // Opening again with the same keywords lists from the first product, USB Charger, with
        // four rows, rather than continuing from where the closed checkout stopped.
        checkout = openCheckout(controller, "audio charger");
        settle(checkout);
        list = checkout.getListView();
        assertEquals("USB Charger", ((Product) list.getItemAtPosition(0)).name);
        assertEquals(4, list.getCount());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void productTapReportsClickAndShowsPage() throws Exception {
        ActivityController<Checkout>[] controller = new ActivityController[1];
        Checkout checkout = openCheckout(controller, "car");
        final Product product = (Product) checkout.getListView().getItemAtPosition(0);
        // A product tap shows a dialog whose WebView is expected to load that product's URL; the
        // load is awaited because it may not be immediate.
        checkout.getListView().performItemClick(null, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        final WebView web = (WebView) dialog.findViewById(R.id.webView);
        await(() -> product.url.equals(shadowOf(web).getLastLoadedUrl()));
        // Closing the dialog dismisses it, and no SDK listener callback is fired by the tap or the
        // close.
        dialog.findViewById(R.id.close).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(events.isEmpty());
    }

    @Test
    public void errorsReachEveryListener() throws Exception {
        // The recorder from setUp is registered a second time, so every SDK error is expected to
        // appear twice in events.
        GardaLor.addListener(GardaLor.getListeners().get(0));
        // Four failures, one each: a wrong token gives invalid, no credentials give none,
        // reporting an empty URL gives server, and a request to a URL that is expected to fail
        // gives server. Two registrations make that 8 events.
        new ApiInterface(host, "test-app", "dev-1", "wrong").getAdUnit(0, null);
        new ApiInterface(host).getProductList("phone", null);
        new ApiInterface(host, GOOD).reportCPC("", null);
        new AdUnitRequest(new ApiInterface(host, GOOD), 0) {
            @Override
            protected String getUrl() {
                return "http://127.0.0.1:1/service.asmx/adUnitRequest1";
            }
        }.execute();
        await(() -> events.size() == 8);
        // The requests finish in no fixed order, so the words are sorted before they are compared.
        Collections.sort(events);
        assertEquals(Arrays.asList("invalid", "invalid", "none", "none", "server", "server", "server", "server"), events);
    }
}
