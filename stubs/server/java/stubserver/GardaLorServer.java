/*
 * Answers the app's shop-server calls over HTTP on a free local port, from data loaded once from
 * the classpath. start() reads gardalor-products.json, binds the port and registers handle() for
 * every path. handle() routes on the path: image and product-page requests are served directly,
 * and any other path is passed to answer() under the name of its last segment. answer() checks
 * credentials before it looks at the method, and an unknown method or any exception ends in a bare
 * 404. handle() and start() are synchronized on the class, so the paging maps (cursor, keywords,
 * end time) are only touched by one request at a time.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in for the GardaLor shop server (service.asmx) on 127.0.0.1: adUnitRequest1,
 * listProducts3 and reportCPC1 answer XML computed from the request and gardalor-products.json
 * (credentials, where an entry without appID holds for any app; ad units; products); /img/ serves
 * the images under gardalor/, /product/n a product's page. ReturnCode -2 when a credential is
 * missing, -1 when they are not in the list. start() starts it once per JVM and sets the system
 * property gardalor.api.url, which ApiInterface.API_URL reads. listProducts3 pages per app and
 * device, as the SDK sends no page number: other keywords than the last ones start at the first
 * page, the same ones ask for the next page, which is empty past the end. A listing has ended once
 * the page holding its last product (or its empty page) is answered: the same keywords asked again
 * within 2 s get the empty page, and after a pause of 2 s start over from the first page.
 */
public class GardaLorServer {

    public static final String PROPERTY = "gardalor.api.url";

    private static JSONObject sData;
    private static String sBase;
    /** Where the next page starts, and the keywords it is for, per app and device. */
    private static final Map<String, Integer> sCursors = new HashMap<String, Integer>();
    private static final Map<String, String> sKeywords = new HashMap<String, String>();
    /** When a listing last answered its last product or its empty page, per app and device. */
    private static final Map<String, Long> sEnded = new HashMap<String, Long>();

    /** Starts the server unless the property is already set; returns the API URL. */
    public static synchronized String start() throws Exception {
        String url = System.getProperty(PROPERTY);
        if (url != null) return url;
        sData = new JSONObject(new String(read("gardalor-products.json"), StandardCharsets.UTF_8));
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        sBase = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", GardaLorServer::handle);
        // Started from a daemon thread, so its dispatcher is a daemon and never holds the JVM.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
        url = sBase + "/service.asmx/";
        System.setProperty(PROPERTY, url);
        return url;
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "text/xml; charset=utf-8";
        try {
            if (path.startsWith("/img/")) {
                body = read("gardalor/" + path.substring(5));
                type = "image/png";
            } else if (path.startsWith("/product/")) {
                JSONObject p = products().getJSONObject(Integer.parseInt(path.substring(9)));
                body = ("<html><body><h1>" + esc(p.getString("name")) + "</h1><p>"
                        + esc(p.getString("description")) + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                body = answer(path.substring(path.lastIndexOf('/') + 1),
                        query(exchange.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            body = null;
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static String answer(String method, Map<String, String> q) throws Exception {
        int check = checkCredentials(q);
        if (check != 0) return result(check);
        if (method.equals("adUnitRequest1")) {
            JSONObject unit = sData.getJSONObject("adUnits").optJSONObject(q.get("options"));
            return "<AdUnit><adUnitUsed>" + (unit == null ? "" : esc(unit.getString("name")))
                    + "</adUnitUsed><adUnitURL>" + (unit == null ? "" : sBase + "/img/" + unit.getString("image"))
                    + "</adUnitURL></AdUnit>";
        }
        if (method.equals("listProducts3")) return productList(q);
        if (method.equals("reportCPC1")) {
            String url = q.get("url");
            if (url == null || url.isEmpty()) return result(1);
            return result(url.matches("\\Q" + sBase + "/product/\\E\\d+") ? 0 : 7);
        }
        return null;
    }

    private static int checkCredentials(Map<String, String> q) throws Exception {
        String app = q.get("appID"), dev = q.get("developerID"), token = q.get("token");
        if (app == null || app.isEmpty() || dev == null || dev.isEmpty() || token == null || token.isEmpty()) return -2;
        JSONArray list = sData.getJSONArray("credentials");
        for (int i = 0; i < list.length(); i++) {
            JSONObject c = list.getJSONObject(i);
            if (app.equals(c.optString("appID", app)) && dev.equals(c.getString("developerID"))
                    && token.equals(c.getString("token"))) return 0;
        }
        return -1;
    }

    /** The next page of the products whose name or keywords hold a word of userKeyword (all when none does). */
    private static String productList(Map<String, String> q) throws Exception {
        String keyword = q.containsKey("userKeyword") ? q.get("userKeyword").trim().toLowerCase(Locale.US) : "";
        JSONArray all = products();
        List<Integer> matches = new ArrayList<Integer>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject p = all.getJSONObject(i);
            String words = " " + p.getString("name").toLowerCase(Locale.US) + " "
                    + p.getJSONArray("keywords").join(" ").replace("\"", "") + " ";
            for (String word : keyword.split("\\s+")) {
                if (!word.isEmpty() && words.contains(" " + word + " ")) {
                    matches.add(i);
                    break;
                }
            }
        }
        if (matches.isEmpty()) for (int i = 0; i < all.length(); i++) matches.add(i);

        // New keywords, or the same ones 2 s after the listing ended, start from the first page.
        String device = q.get("appID") + "|" + q.get("deviceID");
        Long ended = sEnded.remove(device);
        if (!keyword.equals(sKeywords.put(device, keyword))
                || ended != null && System.currentTimeMillis() - ended >= 2000) sCursors.put(device, 0);
        int start = sCursors.get(device);
        int count = Math.min(sData.getInt("pageSize"), matches.size() - start);
        sCursors.put(device, start + count);
        if (start + count == matches.size()) sEnded.put(device, System.currentTimeMillis());

        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<products>\n");
        for (int n = 0; n < count; n++) {
            int index = matches.get(start + n);
            JSONObject p = all.getJSONObject(index);
            xml.append("<product>")
                .append(tag("name", p.getString("name")))
                .append(tag("description", p.getString("description")))
                .append(tag("image", sBase + "/img/" + p.getString("image")))
                .append(tag("storeImageURL", sBase + "/img/store.png"))
                .append(tag("URL", sBase + "/product/" + index))
                .append(tag("price", String.valueOf(p.getDouble("price"))))
                .append(tag("priceOriginal", String.valueOf(p.optDouble("listPrice", p.getDouble("price")))))
                .append(tag("rating", String.valueOf(p.getDouble("rating"))))
                .append(tag("reviewCount", String.valueOf(p.getInt("reviewCount"))))
                .append("<keywords>\n").append(tag("keyword", p.getJSONArray("keywords").getString(0)))
                .append("</keywords></product>\n");
        }
        return xml.append("</products>").toString();
    }

    private static JSONArray products() throws Exception {
        return sData.getJSONArray("products");
    }

    private static String result(int code) {
        return "<Result><ReturnCode>" + code + "</ReturnCode></Result>";
    }

    private static String tag(String name, String value) {
        return "<" + name + ">" + esc(value) + "</" + name + ">";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Map<String, String> query(String raw) throws Exception {
        Map<String, String> q = new HashMap<String, String>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private static byte[] read(String resource) throws IOException {
        InputStream in = GardaLorServer.class.getClassLoader().getResourceAsStream(resource);
        if (in == null) return null;
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            input.transferTo(out);
            return out.toByteArray();
        }
    }

}
