/*
 * Answers the Welrenex SDK's calls over HTTP on the fixed port that server.url in
 * anchosdk.properties names; start() binds it and serves each request on a cached thread pool.
 * handle() decodes the query, looks up the app by appId and then picks the answer by path. /event
 * is stored before any app or token check, and /ad only needs a known app. The other endpoints
 * accept either the app's own token from welrenex.json or a secret that /register issued for that
 * app. Any exception becomes a bare 500. The event list and the consent and token maps are shared
 * by the handler threads, so they are synchronized or concurrent, and events() filters the list
 * under its lock.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the Welrenex ad SDK's server (com.welrenex.android.sdk) on 127.0.0.1, at the
 * address anchosdk.properties names. GET endpoints, each with appId, accessToken and userId:
 * event (stored in EVENTS), appinfo, offers, adurl, register, consent, and ad (the ad page).
 * Answers come from welrenex.json: 404 for an unknown app, 412 for a wrong token. A registration
 * stores the install's consent (its reason) and hands out a secret token for the app.
 */
public final class WelrenexServer {

    public static final List<Map<String, String>> EVENTS = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private static final Map<String, Integer> CONSENTS = new ConcurrentHashMap<>();
    private static final Map<String, String> ISSUED = new ConcurrentHashMap<>();
    private static HttpServer server;
    private static String base;
    private static JSONObject data;

    public static synchronized void start() throws Exception {
        // Once per JVM: a second Robolectric sandbox loads this class again, but the port is taken.
        if (server != null || System.getProperty("welrenex.server") != null) {
            return;
        }
        Properties p = new Properties();
        p.load(WelrenexServer.class.getResourceAsStream("/anchosdk.properties"));
        base = p.getProperty("server.url");
        try (InputStream in = WelrenexServer.class.getResourceAsStream("/welrenex.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(base).getPort()), 0);
        System.setProperty("welrenex.server", base);
        server.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                ex.sendResponseHeaders(500, -1);
                ex.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** The stored events of one install, of one type. */
    public static List<Map<String, String>> events(String userId, String eventType) {
        List<Map<String, String>> found = new ArrayList<>();
        synchronized (EVENTS) {
            for (Map<String, String> e : EVENTS) {
                if (userId.equals(e.get("userId")) && eventType.equals(e.get("eventType"))) {
                    found.add(e);
                }
            }
        }
        return found;
    }

    private static void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            q.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
        JSONObject app = null;
        for (int i = 0; i < data.getJSONArray("apps").length(); i++) {
            JSONObject a = data.getJSONArray("apps").getJSONObject(i);
            if (String.valueOf(a.getInt("appId")).equals(q.get("appId"))) {
                app = a;
            }
        }
        String token = q.get("accessToken");
        String install = q.get("appId") + "/" + q.get("userId");
        int status = 200;
        String type = "application/json";
        Object body;

        if (path.equals("/event")) {
            EVENTS.add(q);
            body = new JSONObject().put("received", q.get("eventType"));
        } else if (app == null) {
            status = 404;
            body = new JSONObject().put("error", "Unknown app " + q.get("appId"));
        } else if (path.equals("/ad")) {
            type = "text/html";
            body = "<html><body><h1>" + app.getString("promotes") + "</h1><a href=\"market://details?id="
                    + app.getString("promotes") + "\">Install</a></body></html>";
        } else if (!app.getString("accessToken").equals(token) && !q.get("appId").equals(ISSUED.get(token))) {
            status = 412;
            body = new JSONObject().put("error", "Access token not valid for app " + q.get("appId"));
        } else if (path.equals("/appinfo")) {
            JSONObject o = new JSONObject();
            for (String key : new String[] {"categoryName", "status", "packageName"}) {
                if (app.has(key)) {
                    o.put(key, app.get(key));
                }
            }
            body = o;
        } else if (path.equals("/offers")) {
            JSONArray placements = new JSONArray();
            JSONArray all = app.getJSONArray("placements");
            for (int i = 0; i < all.length(); i++) {
                JSONObject pl = new JSONObject(all.getJSONObject(i).toString());
                placements.put(pl.put("url", base + "/ad?appId=" + q.get("appId") + "&placementId=" + pl.getInt("placementId")));
            }
            body = new JSONObject().put("requestId", q.get("requestId")).put("placements", placements);
        } else if (path.equals("/adurl")) {
            String funnel = q.get("funnelId");
            if (!app.getBoolean("adsEnabled")) {
                body = new JSONObject().put("status", 3).put("reason", "Ads are disabled for app " + q.get("appId"));
            } else if (app.getJSONObject("funnels").has(funnel)) {
                body = new JSONObject().put("status", 1).put("url", base + "/ad?appId=" + q.get("appId") + "&funnelId=" + funnel);
            } else {
                body = new JSONObject().put("status", 2).put("reason", "No ad for funnel " + funnel);
            }
        } else if (path.equals("/register")) {
            int reason = Integer.parseInt(q.get("reason"));
            CONSENTS.put(install, reason);
            String secret = "secret-" + Integer.toHexString((install + "/" + reason).hashCode());
            ISSUED.put(secret, q.get("appId"));
            body = new JSONObject().put("appId", app.getInt("appId")).put("accessToken", secret);
        } else if (path.equals("/consent")) {
            body = new JSONObject().put("reason", CONSENTS.getOrDefault(install, 0));
        } else {
            status = 404;
            body = new JSONObject().put("error", "No endpoint " + path);
        }

        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
}
