// Backend replacement: the API host is not reachable from here. A small HTTP server on loopback
// (the JDK's com.sun.net.httpserver), started in-process by the tests and the start, answers the
// paths of Constant.java from backend.json, computing each answer from the request. Like the
// backend the app was written for, it sends UTF-8 bytes with no charset in Content-Type, and reads
// a raw non-ASCII query the same way. Images and PDFs it names are placeholder files it serves.
package com.mirodex.android.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

public class Backend {
    public static final int PAGE_SIZE = 3;
    private static Backend started;

    private final JsonObject data = data();
    private final HttpServer server;
    private final String baseUrl;
    private final List<Map<String, String>> tokens = new CopyOnWriteArrayList<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, String> broken = new ConcurrentHashMap<>();
    private volatile CountDownLatch held = new CountDownLatch(0);

    /**
     * Starts the server once and points the app at it: Constant reads mirodex.base_url when it is
     * first loaded, so this runs before the app asks for anything.
     */
    public static synchronized Backend start() throws IOException {
        if (started == null) {
            started = new Backend();
            System.setProperty("mirodex.base_url", started.baseUrl);
        }
        return started;
    }

    public static JsonObject data() {
        InputStream in = Backend.class.getResourceAsStream("/backend.json");
        return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private Backend() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return baseUrl;
    }

    /**
     * The token registrations received, each as its query.
     */
    public List<Map<String, String>> tokens() {
        return tokens;
    }

    /**
     * Path and decoded query of every request received.
     */
    public List<String> requests() {
        return requests;
    }

    /**
     * Paths whose answer is replaced by the body given, as a broken host would send it.
     */
    public Map<String, String> broken() {
        return broken;
    }

    /**
     * Requests wait for release() before they are answered.
     */
    public void hold() {
        held = new CountDownLatch(1);
    }

    public void release() {
        held.countDown();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        requests.add(path + " " + query);
        try {
            held.await();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        String type = "application/json";
        int code = 200;
        byte[] body;
        try {
            body = broken.containsKey(path) ? utf8(broken.get(path)) : answer(path, query);
            if (path.startsWith("/img/") || path.startsWith("/pdf/")) {
                type = path.endsWith(".png") ? "image/png" : path.endsWith(".gif") ? "image/gif" : "application/pdf";
            } else if (path.equals("/iphone/page.php")) {
                type = "text/html";
            }
            if (body == null) {
                code = 404;
                body = new byte[0];
            }
        } catch (NumberFormatException | NullPointerException e) {
            code = 400;
            body = new byte[0];
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private byte[] answer(String path, Map<String, String> query) throws IOException {
        JsonObject answer = new JsonObject();
        switch (path) {
            case "/iphone/categoriejson.php":
                answer.add("categories", data.get("categories"));
                answer.add("pub", pubs());
                break;
            case "/iphone/resultatjson.php":
                page(answer, "resultats", places(query), query);
                break;
            case "/iphone/recherchejson.php":
                page(answer, "resultats", search(query), query);
                break;
            case "/iphone/fichejson.php":
                JsonObject place = place(Integer.parseInt(query.get("id")));
                return place == null ? new byte[0] : utf8(record(place, query));
            case "/iphone/actujson.php":
                JsonArray news = new JsonArray();
                for (JsonElement item : data.getAsJsonArray("actualites")) {
                    JsonObject row = row(place(item.getAsJsonObject().get("lieu").getAsInt()), query);
                    row.add("accroche", item.getAsJsonObject().get("accroche"));
                    news.add(row);
                }
                answer.add("actualites", nearestFirst(news));
                answer.add("pub", pubs());
                break;
            case "/iphone/cacherjson.php":
                JsonArray products = new JsonArray();
                for (JsonElement item : data.getAsJsonArray("produits")) {
                    JsonObject product = item.getAsJsonObject().deepCopy();
                    product.addProperty("urlPdf", baseUrl + product.get("urlPdf").getAsString());
                    products.add(product);
                }
                answer.add("actus", products);
                answer.add("pub", pubs());
                break;
            case "/iphone/specialitesjson.php":
                answer.add("specialites", data.get("specialites"));
                break;
            case "/iphone/surveillancesjson.php":
                answer.add("surveillances", data.get("surveillances"));
                break;
            case "/iphone/departementsjson.php":
                answer.add("departements", data.get("departements"));
                break;
            case "/iphone/villesjson.php":
                JsonArray villes = new JsonArray();
                for (JsonElement item : data.getAsJsonArray("villes")) {
                    JsonObject ville = new JsonObject();
                    ville.add("id_codepostal", item.getAsJsonObject().get("id_codepostal"));
                    ville.add("nom_ville", item.getAsJsonObject().get("nom_ville"));
                    villes.add(ville);
                }
                answer.add("villes", villes);
                break;
            case "/firebase/token.php":
                tokens.add(query);
                answer.addProperty("success", 1);
                break;
            case "/iphone/page.php":
                JsonObject page = place(Integer.parseInt(query.get("id")));
                String text = page == null ? null : text(page, query.get("champ"));
                return text == null ? null : utf8("<html><body><p>" + text + "</p></body></html>");
            default:
                if (path.matches("/(img|pdf)/[\\w.-]+")) {
                    InputStream in = Backend.class.getResourceAsStream(path);
                    return in == null ? null : in.readAllBytes();
                }
                return null;
        }
        return utf8(answer);
    }

    private static byte[] utf8(Object text) {
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Rows of the places of the query's id_categorie (all when missing or 0), nearest first.
     */
    private JsonArray places(Map<String, String> query) {
        int category = query.containsKey("id_categorie") ? Integer.parseInt(query.get("id_categorie")) : 0;
        JsonArray rows = new JsonArray();
        for (JsonElement item : data.getAsJsonArray("lieux")) {
            JsonObject place = item.getAsJsonObject();
            if (category == 0 || place.get("id_categorie").getAsInt() == category) {
                rows.add(row(place, query));
            }
        }
        return nearestFirst(rows);
    }

    /**
     * The search form's filters; a missing or empty value is no filter.
     */
    private JsonArray search(Map<String, String> query) {
        JsonArray rows = new JsonArray();
        for (JsonElement item : places(query)) {
            JsonObject place = place(item.getAsJsonObject().get("id").getAsInt());
            String city = text(place, "ville") + " " + text(place, "codePostal");
            if (matches(query, "nom", text(place, "nom"), true)
                    && matches(query, "villeCodePostal", city, false)
                    && matches(query, "departement", text(place, "codePostal").substring(0, 2), false)
                    && matches(query, "surveillance", text(place, "surveillance"), false)
                    && matches(query, "specialite", text(place, "specialite"), false)
                    && matches(query, "viandeLait", text(place, "viandelait"), false)) {
                rows.add(item);
            }
        }
        return rows;
    }

    private static boolean matches(Map<String, String> query, String key, String value, boolean part) {
        String wanted = query.get(key);
        if (wanted == null || wanted.isEmpty()) {
            return true;
        }
        wanted = wanted.toLowerCase(Locale.FRENCH);
        value = value.toLowerCase(Locale.FRENCH);
        return part ? value.contains(wanted) : value.equals(wanted);
    }

    private void page(JsonObject answer, String key, JsonArray rows, Map<String, String> query) {
        int page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 1;
        JsonArray part = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(rows.size(), page * PAGE_SIZE); i++) {
            part.add(rows.get(i));
        }
        answer.add(key, part);
        answer.add("pub", pubs());
        answer.addProperty("hasNext", rows.size() > page * PAGE_SIZE ? 1 : 0);
    }

    private JsonObject place(int id) {
        for (JsonElement item : data.getAsJsonArray("lieux")) {
            if (item.getAsJsonObject().get("id").getAsInt() == id) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private static String text(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsString() : "";
    }

    /**
     * A place as the lists show it, with its distance from the query's position.
     */
    private JsonObject row(JsonObject place, Map<String, String> query) {
        JsonObject row = new JsonObject();
        for (String key : new String[]{"id", "nom", "rue", "ville", "codePostal", "latitude", "longitude"}) {
            row.add(key, place.get(key));
        }
        row.addProperty("membre", "1");
        row.addProperty("logo", place.has("logo") ? baseUrl + text(place, "logo") : "");
        for (JsonElement category : data.getAsJsonArray("categories")) {
            if (category.getAsJsonObject().get("id").equals(place.get("id_categorie"))) {
                row.add("categorie", category.getAsJsonObject().get("nom"));
            }
        }
        double metres = metres(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon")),
                place.get("latitude").getAsDouble(), place.get("longitude").getAsDouble());
        row.addProperty("metres", metres);
        row.addProperty("distance", metres < 1000 ? Math.round(metres) + " m"
                : String.format(Locale.FRENCH, "%.1f km", metres / 1000));
        return row;
    }

    /**
     * A place's whole record.
     */
    private String record(JsonObject place, Map<String, String> query) {
        JsonObject record = row(place, query);
        record.remove("metres");
        for (String key : new String[]{"telephone", "urlWeb", "horaire", "acces", "yaPromo"}) {
            record.addProperty(key, text(place, key));
        }
        record.addProperty("surveillance", name("surveillances", "idsurveillance", "nomsurveillance", text(place, "surveillance")));
        String meatMilk = text(place, "viandelait");
        record.addProperty("viandelait", meatMilk.isEmpty() ? "" : meatMilk.substring(0, 1).toUpperCase() + meatMilk.substring(1));
        String page = baseUrl + "/iphone/page.php?id=" + text(place, "id") + "&champ=";
        record.addProperty("urlDescription", place.has("description") ? page + "description" : "");
        record.addProperty("urlCarte", place.has("carte") ? page + "carte" : "");
        JsonArray photos = new JsonArray();
        if (place.has("photos")) {
            for (JsonElement photo : place.getAsJsonArray("photos")) {
                JsonObject url = new JsonObject();
                url.addProperty("url", baseUrl + photo.getAsString());
                photos.add(url);
            }
        }
        record.add("urlsPhotos", photos);
        record.addProperty("nbPhotos", String.valueOf(photos.size()));
        return new Gson().toJson(record);
    }

    private String name(String list, String idKey, String nameKey, String id) {
        for (JsonElement item : data.getAsJsonArray(list)) {
            if (text(item.getAsJsonObject(), idKey).equals(id)) {
                return text(item.getAsJsonObject(), nameKey);
            }
        }
        return "";
    }

    private JsonArray pubs() {
        JsonArray pubs = new JsonArray();
        for (JsonElement item : data.getAsJsonArray("pub")) {
            JsonObject pub = item.getAsJsonObject().deepCopy();
            pub.addProperty("urlvisu", baseUrl + pub.get("urlvisu").getAsString());
            pubs.add(pub);
        }
        return pubs;
    }

    private static JsonArray nearestFirst(JsonArray rows) {
        List<JsonElement> sorted = new ArrayList<>();
        rows.forEach(sorted::add);
        sorted.sort(Comparator.comparingDouble(row -> row.getAsJsonObject().get("metres").getAsDouble()));
        JsonArray result = new JsonArray();
        for (JsonElement row : sorted) {
            row.getAsJsonObject().remove("metres");
            result.add(row);
        }
        return result;
    }

    public static double metres(double latitude1, double longitude1, double latitude2, double longitude2) {
        double dLat = Math.toRadians(latitude2 - latitude1);
        double dLon = Math.toRadians(longitude2 - longitude1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(latitude1)) * Math.cos(Math.toRadians(latitude2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(a));
    }

    /**
     * The query as the app sent it: raw non-ASCII bytes and %-escapes are both read as UTF-8.
     */
    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            String text = new String(raw.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            for (String pair : text.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(pair.substring(0, equals),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }
}
