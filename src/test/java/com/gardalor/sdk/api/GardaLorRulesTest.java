/*
 * Checks request building, XML response parsing, return-code mapping, savings arithmetic and list
 * paging, mostly by handing strings straight to onResponse instead of going over the network.
 * setUp builds api with credentials containing a space and an ampersand so their encoding shows in
 * URLs, and registers the word recorder from GardaLorJobsTest into heard. The last test drives a
 * real Checkout against the stub server and calls onScroll by hand to control when pages are asked
 * for.
 */
package com.gardalor.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gardalor.sdk.Checkout;
import com.gardalor.sdk.GardaLor;
import com.gardalor.sdk.GardaLorJobsTest;
import com.gardalor.sdk.R;
import com.gardalor.sdk.adapters.ProductListAdapter;
import com.gardalor.sdk.models.Product;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.GardaLorServer;

@RunWith(RobolectricTestRunner.class)
public class GardaLorRulesTest {

    final List<String> heard = new ArrayList<String>();
    Application app;
    ApiInterface api;

    @Before
    public void setUp() throws Exception {
        GardaLorServer.start();
        app = RuntimeEnvironment.getApplication();
        // The space and the & make the encoding visible: my app becomes my+app and dev&1 becomes
        // dev%261 in the query.
        api = new ApiInterface(app, "my app", "dev&1", "tok-1");
        GardaLor.clearListeners();
        GardaLor.addListener(GardaLorJobsTest.listener(heard));
    }

    @Test
    public void queryIsFormEncodedWithSharedParams() {
        ApiParams params = new ApiParams();
        // Form encoding uses UTF-8: é becomes %C3%A9, & becomes %26 and spaces become +. A null
        // value is kept as an empty value while an empty key is dropped; pair order is not fixed,
        // so sets are compared.
        params.put("userKeyword", "red shoes & caf\u00e9");
        params.put("adUnitUsed", null);
        params.put("", "dropped");
        assertEquals(new HashSet<String>(Arrays.asList("userKeyword=red+shoes+%26+caf%C3%A9", "adUnitUsed=")),
                new HashSet<String>(Arrays.asList(params.toString().split("&"))));

        // The URL is the server base from the system property, then the method name and a query;
        // even with empty params the query holds the three credential pairs plus one further pair.
        String url = api.getApiUrl("listProducts3", new ApiParams());
        assertTrue(url.startsWith(System.getProperty(GardaLorServer.PROPERTY) + "listProducts3?"));
        List<String> pairs = Arrays.asList(url.substring(url.indexOf('?') + 1).split("&"));
        assertTrue(pairs.containsAll(Arrays.asList("appID=my+app", "developerID=dev%261", "token=tok-1")));
        assertEquals(4, pairs.size());
    }

    @Test
    public void parsersReadTheServerXml() {
        final String[] ad = new String[2];
        AdUnitRequest adRequest = new AdUnitRequest(api, 1);
        adRequest.setListener((used, url) -> { ad[0] = used; ad[1] = url; });
        // The XML parser turns &amp; inside the URL element back into a plain &.
        adRequest.onResponse("<AdUnit><adUnitUsed>u1</adUnitUsed><adUnitURL>http://h/a?x=1&amp;y=2</adUnitURL></AdUnit>");
        assertEquals(Arrays.asList("u1", "http://h/a?x=1&y=2"), Arrays.asList(ad));
        // When adUnitURL is missing, the listener receives an empty string rather than null.
        adRequest.onResponse("<AdUnit><adUnitUsed>u2</adUnitUsed></AdUnit>");
        assertEquals(Arrays.asList("u2", ""), Arrays.asList(ad));

        final List<Object> got = new ArrayList<Object>();
        ProductListRequest listRequest = new ProductListRequest(api, "shoes");
        listRequest.setListener((items, keywords) -> { got.add(items); got.add(keywords); });
        // The first product fills every field; the newlines before keyword and between products
        // show that whitespace text between elements is skipped. B carries only a name and a
        // price.
        listRequest.onResponse("<products><product><name>A</name><description>d</description>"
                + "<image>i</image><storeImageURL>s</storeImageURL><URL>u</URL><price>9.5</price>"
                + "<priceOriginal>12</priceOriginal><rating>4.5</rating><reviewCount>3</reviewCount>"
                + "<keywords>\n<keyword>boots</keyword></keywords></product>\n<product><name>B</name>"
                + "<price>2</price></product></products>");
        List<?> items = (List<?>) got.get(0);
        Product a = (Product) items.get(0);
        // Types matter here because List.equals compares boxed values with equals: prices are
        // Float, the rating a Double and the review count an Integer, and Float 9.5f would not
        // equal Double 9.5.
        assertEquals(Arrays.asList("A", "d", "i", "s", "u", 9.5f, 12f, 4.5, 3),
                Arrays.asList(a.name, a.description, a.imageUrl, a.storeImageUrl, a.url, a.price, a.listPrice, a.rating, a.reviewCount));
        assertEquals("B", ((Product) items.get(1)).name);
        assertEquals("boots", got.get(1));
        assertEquals("boots", listRequest.getKeywords());
        got.clear();
        // A price that does not parse as a number makes the whole response fail, so the listener
        // receives nothing.
        listRequest.onResponse("<products><product><name>A</name><price>n/a</price></product></products>");
        assertTrue(got.isEmpty());
        final List<String> names = new ArrayList<String>();
        listRequest.setListener((list, words) -> { for (Product p : list) names.add(p.name); });
        // An empty keywords element and a product without one both parse, and names arrive in
        // document order.
        listRequest.onResponse("<products><product><name>C</name><keywords/></product><product><name>D</name></product></products>");
        assertEquals(Arrays.asList("C", "D"), names);

        final int[] code = new int[1];
        ReportCPCRequest report = new ReportCPCRequest(api, "u");
        report.setListener((url, result) -> code[0] = result);
        // Return code 7 reaches the request's listener as RESULT_FRAUD, and a Result without a
        // ReturnCode arrives as -1.
        report.onResponse("<Result><Message>m</Message><ReturnCode>7</ReturnCode></Result>");
        assertEquals(ReportCPCRequest.RESULT_FRAUD, code[0]);
        report.onResponse("<Result></Result>");
        assertEquals(-1, code[0]);
        // Across all these responses exactly one server error reaches the SDK listeners.
        assertEquals(Arrays.asList("server"), heard);
    }

    @Test
    public void returnCodesMapToListeners() {
        final List<Integer> codes = new ArrayList<Integer>();
        ReportCPCRequest report = new ReportCPCRequest(api, "u");
        report.setListener((url, result) -> codes.add(result));
        // Codes 1, -1 and -2 reach only the SDK listeners, as server, invalid and none in that
        // order; only code 0 reaches the request's own listener.
        for (String code : new String[] {"1", "-1", "-2", "0"}) {
            report.onResponse("<Result><ReturnCode>" + code + "</ReturnCode></Result>");
        }
        assertEquals(Arrays.asList("server", "invalid", "none"), heard);
        assertEquals(Arrays.asList(0), codes);
    }

    @Test
    public void savingsAndTheirRow() {
        // Savings are the list price less the price, 20 - 15 = 5, and their share of the list
        // price, 5 / 20 = 25%; equal prices or a zero list price count as no saving.
        Product saving = product(15f, 20f);
        assertEquals(Arrays.asList(true, 5f, 25f), Arrays.asList(saving.isSaving(), saving.getSavings(), saving.getSavingsPercentage()));
        assertFalse(product(12f, 12f).isSaving());
        assertFalse(product(12f, 0f).isSaving());

        ProductListAdapter adapter = new ProductListAdapter(app);
        adapter.setItems(Arrays.asList(saving, product(12f, 0f)));
        // A default product shows 0 reviews, and its rating is hidden with INVISIBLE, so it keeps
        // its space in the row.
        View row = adapter.getView(0, null, null);
        assertEquals("0 reviews", ((TextView) row.findViewById(R.id.productReviewCount)).getText().toString());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.productRating).getVisibility());
        // Passing the first row back as convertView shows that a recycled row is reset: for a
        // product without savings, the savings and list-price rows are GONE.
        row = adapter.getView(1, row, null);
        assertEquals(View.GONE, row.findViewById(R.id.rowSavings).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.rowListPrice).getVisibility());
    }

    static Product product(float price, float listPrice) {
        Product product = new Product();
        product.price = price;
        product.listPrice = listPrice;
        return product;
    }

    @Test
    public void onlyTheEndOfTheListLoadsMoreOneAtATime() throws Exception {
        Intent intent = new Intent(app, Checkout.class).putExtra(Checkout.EXTRA_APP_ID, "test-app")
                .putExtra(Checkout.EXTRA_DEVELOPER_ID, "dev-1").putExtra(Checkout.EXTRA_TOKEN, "tok-1")
                .putExtra(Checkout.EXTRA_KEYWORDS, "phone");
        // Only create runs, so the list is never laid out, and onScroll is driven by hand with
        // first visible row, visible count and total count; the stub is expected to send pages of
        // two products.
        final Checkout checkout = Robolectric.buildActivity(Checkout.class, intent).create().get();
        final ListView list = checkout.getListView();
        View progress = checkout.findViewById(R.id.listProgress);
        GardaLorJobsTest.await(() -> list.getCount() == 2 && progress.getVisibility() == View.GONE);
        // Row 0 of 2 with one row visible does not reach the end; row 1 of 2 does, and calling
        // that twice still adds only one page, giving 4 rows rather than 6.
        checkout.onScroll(list, 0, 1, 2);
        assertEquals(View.GONE, progress.getVisibility());
        checkout.onScroll(list, 1, 1, 2);
        checkout.onScroll(list, 1, 1, 2);
        assertEquals(View.VISIBLE, progress.getVisibility());
        GardaLorJobsTest.await(() -> list.getCount() == 4 && progress.getVisibility() == View.GONE);
        // At the end of 4 rows the next page comes back empty; after that, scrolling to the end
        // again shows no progress bar and the count stays 4.
        checkout.onScroll(list, 3, 1, 4);
        GardaLorJobsTest.await(() -> progress.getVisibility() == View.GONE);
        checkout.onScroll(list, 3, 1, 4);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(4, list.getCount());
    }
}
