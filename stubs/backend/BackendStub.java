/*
 * Stand-in for the directory's backend, which can't be had here. It serves the app's form POSTs
 * under /mobileapp/ on 127.0.0.1, http on port 80 and https on port 443, for both of the app's
 * backend host names (stubs/hosts points them here). It answers from a data file: stubs/backend.json,
 * or the file that the system property backend.data names. The https key is the one the build
 * makes with keytool, named by the system property backend.keystore. A vendor with no ratings yet
 * has an empty avg_rating. Each request is recorded in requests as its scheme and action, such as
 * "https getHomeData".
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendStub implements HttpHandler {

    private static final String[] VENDOR_FIELDS = {"vendorid", "owner_name", "shop_name", "address", "area", "city",
            "state", "pincode", "contact_no", "whatsapp_no", "website", "shop_image", "about", "latitude", "longitude"};

    private static HttpServer http;
    private static HttpsServer https;

    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private final JSONObject data;

    private BackendStub(JSONObject data) {
        this.data = data;
    }

    /**
     * Starts serving a fresh copy of the data file.
     */
    public static synchronized void start() throws Exception {
        String file = System.getProperty("backend.data", "stubs/backend.json");
        requests.clear();
        BackendStub handler = new BackendStub(new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/mobileapp/", handler);
            server.start();
        }
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            https.stop(0);
            http = null;
        }
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/stub-key.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String action = exchange.getRequestURI().getPath().substring("/mobileapp/".length());
        requests.add((exchange instanceof HttpsExchange ? "https " : "http ") + action);
        int status = 200;
        String body;
        try {
            switch (action) {
                case "getHomeData":
                    body = homeData().toString();
                    break;
                case "getSubCategory":
                    body = new JSONObject().put("subcategory", children(form.get("c_id"))).toString();
                    break;
                case "getVendors":
                    body = new JSONObject().put("vendors", vendors(form)).toString();
                    break;
                case "saveVendorRating":
                    body = saveRating(form.get("vendorid"), form.get("rating"));
                    break;
                case "loadData":
                    body = data.getJSONObject("pages").optString(form.get("url"), null);
                    if (body == null) {
                        status = 404;
                        body = "No page " + form.get("url");
                    }
                    break;
                default:
                    status = 404;
                    body = "Unknown action " + action;
            }
        } catch (JSONException | RuntimeException e) {
            status = 400;
            body = "Bad request: " + e.getMessage();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (body.startsWith("{") ? "application/json" : "text/html") + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private JSONObject homeData() throws JSONException {
        return new JSONObject().put("slider", data.getJSONArray("sliders")).put("categories", children("0"));
    }

    /**
     * The categories whose parent is the given id; "0" gives the top-level ones.
     */
    private JSONArray children(String parent) throws JSONException {
        JSONArray categories = data.getJSONArray("categories");
        JSONArray found = new JSONArray();
        for (int i = 0; i < categories.length(); i++) {
            if (categories.getJSONObject(i).getString("parent").equals(parent)) {
                found.put(categories.getJSONObject(i));
            }
        }
        return found;
    }

    /**
     * The vendors of the category c_id, or those whose shop name, area or about holds search_text,
     * each with its distance in km from the given point, nearest first.
     */
    private JSONArray vendors(Map<String, String> form) throws JSONException {
        double latitude = Double.parseDouble(form.get("latitude"));
        double longitude = Double.parseDouble(form.get("longitude"));
        String categoryId = form.get("c_id");
        String text = String.valueOf(form.get("search_text")).toLowerCase(Locale.ROOT);
        JSONArray vendors = data.getJSONArray("vendors");
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < vendors.length(); i++) {
            JSONObject vendor = vendors.getJSONObject(i);
            boolean matches = categoryId != null ? vendor.getString("c_id").equals(categoryId)
                    : (vendor.getString("shop_name") + "\n" + vendor.getString("area") + "\n" + vendor.getString("about"))
                            .toLowerCase(Locale.ROOT).contains(text);
            if (!matches) {
                continue;
            }
            JSONObject answer = new JSONObject();
            for (String field : VENDOR_FIELDS) {
                answer.put(field, vendor.getString(field));
            }
            JSONArray ratings = vendor.getJSONArray("ratings");
            double sum = 0;
            for (int r = 0; r < ratings.length(); r++) {
                sum += ratings.getDouble(r);
            }
            answer.put("total_reviews", String.valueOf(ratings.length()));
            answer.put("avg_rating", ratings.length() == 0 ? "" : String.format(Locale.ROOT, "%.1f", sum / ratings.length()));
            answer.put("distance", String.valueOf(distanceKm(latitude, longitude,
                    vendor.getDouble("latitude"), vendor.getDouble("longitude"))));
            found.add(answer);
        }
        Collections.sort(found, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Double.compare(a.optDouble("distance"), b.optDouble("distance"));
            }
        });
        return new JSONArray(found);
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * Records a rating: "1" when done, "0" for an unknown vendor or a rating that isn't a number.
     */
    private String saveRating(String vendorId, String rating) throws JSONException {
        JSONArray vendors = data.getJSONArray("vendors");
        for (int i = 0; i < vendors.length(); i++) {
            JSONObject vendor = vendors.getJSONObject(i);
            if (vendor.getString("vendorid").equals(vendorId)) {
                try {
                    vendor.getJSONArray("ratings").put(Double.parseDouble(rating));
                    return "1";
                } catch (NumberFormatException | NullPointerException e) {
                    return "0";
                }
            }
        }
        return "0";
    }
}
