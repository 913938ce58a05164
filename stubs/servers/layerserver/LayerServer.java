/*
 * Replacement for the AR SDK's layer server, an outside service that is not available here. It
 * answers what the SDK's loaders ask, on the JDK's HttpServer at 127.0.0.1 port 80 (and HTTPS on
 * 443, for the share API, with the self-signed certificate for dev.player.example in
 * layerserver.p12, password "layerserver", which surefire makes the trust store), from a data
 * folder the run gives it:
 *   layers/<name>.json   {"layer": {layer detail}, "pois": {"hotspots": [...], "pageSize": n,
 *                         any other POI response keys (showMessage, showDialog, message, actions,
 *                         deletedHotspots, refreshInterval, ...) passed on as they are}}
 *                        A file that is no JSON is sent as it is.
 *   images/<path>        served at /images/<path> with ETag and Last-Modified (304 when unchanged)
 *   actions/<name>.json  {"message": text} or {"location": url}: /actions/<name> answers the text,
 *                        or redirects (302) to the url with the text as body
 * Endpoints: GET /api/layer/detail/<name>/; GET /api/layer/pois/<name>/ (the hotspots within
 * `radius` metres of lat/lon, nearest first, each given its `distance`; tracked hotspots whose
 * reference image is in `recognizedReferenceImage`, or all when it is absent; filtered by
 * SEARCHBOX* (text in title or description) and by RADIOLIST*, CHECKBOXLIST* (comma list) and
 * CUSTOM_SLIDER* (at most) against a hotspot's "filters" values; paged by pageSize with
 * morePages/nextPageKey; 401 for a layer with "authRequired" and no Cookie header);
 * POST /api/layer/list/relevant/visual/all/ (the layers with a reference image key written in
 * plain bytes in the "image" part); POST /api/social/share/<id>/ (recorded in `shares`).
 * Every request's path and query is recorded in `requests` (those that came over HTTPS also in
 * `secure`), and the status it was answered with in `statuses`.
 */
package layerserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LayerServer {
    /** Ports the SDK connects to: its server host names carry no port. */
    public static final int PORT = 80, HTTPS_PORT = 443;

    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> secure = Collections.synchronizedList(new ArrayList<String>());
    public final List<Integer> statuses = Collections.synchronizedList(new ArrayList<Integer>());
    public final List<Map<String, String>> shares = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final File data;
    private HttpServer server;
    private HttpsServer https;

    public LayerServer(File data) {
        this.data = data;
    }

    public LayerServer start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this::handle);
        server.start();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new java.io.FileInputStream("stubs/servers/layerserver/layerserver.p12")) {
            keys.load(in, "layerserver".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "layerserver".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", HTTPS_PORT), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", this::handle);
        https.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        https.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        requests.add(ex.getRequestURI().toString());
        if (ex instanceof HttpsExchange) secure.add(ex.getRequestURI().toString());
        byte[] body = read(ex.getRequestBody());
        try {
            if (path.startsWith("/api/layer/detail/")) {
                JSONObject file = layerFile(ex, segment(path, 4));
                if (file != null) json(ex, new JSONObject().put("responseCode", 0).put("layer", file.getJSONObject("layer")));
            } else if (path.startsWith("/api/layer/pois/")) {
                JSONObject file = layerFile(ex, segment(path, 4));
                if (file == null) return;
                if (file.getJSONObject("layer").optBoolean("authRequired") && ex.getRequestHeaders().getFirst("Cookie") == null) {
                    send(ex, 401, "text/plain", new byte[0]);
                } else {
                    json(ex, pois(file, query(ex.getRequestURI().getRawQuery())));
                }
            } else if (path.startsWith("/api/layer/list/relevant/visual/")) {
                byte[] image = parts(ex, body).get("image");
                JSONArray found = new JSONArray();
                File[] files = new File(data, "layers").listFiles();
                for (File f : files == null ? new File[0] : files) {
                    JSONObject layer;
                    try {
                        layer = new JSONObject(text(f)).getJSONObject("layer");
                    } catch (JSONException notJson) {
                        continue;
                    }
                    JSONObject refs = layer.optJSONObject("reference_images");
                    for (java.util.Iterator<String> keys = refs == null ? Collections.<String>emptyIterator() : refs.keys(); keys.hasNext(); ) {
                        if (image != null && new String(image, StandardCharsets.ISO_8859_1).contains(keys.next())) {
                            found.put(layer);
                            break;
                        }
                    }
                }
                json(ex, new JSONObject().put("responseCode", 0).put("layers", found));
            } else if (path.startsWith("/api/social/share/")) {
                Map<String, String> share = new HashMap<String, String>();
                share.put("shareId", segment(path, 4));
                for (Map.Entry<String, byte[]> part : parts(ex, body).entrySet()) {
                    share.put(part.getKey(), part.getKey().equals("screenshot") ? part.getValue().length + " bytes"
                            : new String(part.getValue(), StandardCharsets.UTF_8));
                }
                shares.add(share);
                json(ex, share.containsKey("share_type") ? new JSONObject().put("responseCode", 0)
                        : new JSONObject().put("responseCode", 20).put("errorString", "share_type missing"));
            } else if (path.startsWith("/images/")) {
                image(ex, new File(data, path.substring(1)));
            } else if (path.startsWith("/actions/")) {
                File f = new File(data, path.substring(1) + ".json");
                if (!f.isFile()) {
                    send(ex, 404, "text/plain", new byte[0]);
                    return;
                }
                JSONObject action = new JSONObject(text(f));
                if (action.has("location")) ex.getResponseHeaders().add("Location", action.getString("location"));
                send(ex, action.has("location") ? 302 : 200, "text/plain", action.optString("message").getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (JSONException e) {
            send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            statuses.add(ex.getResponseCode());
        }
    }

    /** The layer's file, or null after answering 404 (no such layer) or the file as it is (not JSON). */
    private JSONObject layerFile(HttpExchange ex, String name) throws IOException {
        File f = new File(data, "layers/" + name + ".json");
        if (!f.isFile()) {
            send(ex, 404, "text/plain", new byte[0]);
            return null;
        }
        try {
            return new JSONObject(text(f));
        } catch (JSONException e) {
            send(ex, 200, "application/json", Files.readAllBytes(f.toPath()));
            return null;
        }
    }

    private JSONObject pois(JSONObject file, Map<String, String> q) throws JSONException {
        JSONObject pois = file.optJSONObject("pois");
        JSONObject out = new JSONObject(pois == null ? "{}" : pois.toString());
        JSONArray all = out.has("hotspots") ? (JSONArray) out.remove("hotspots") : new JSONArray();
        int pageSize = out.has("pageSize") ? (Integer) out.remove("pageSize") : 50;
        double lat = Double.parseDouble(q.getOrDefault("lat", "0")), lon = Double.parseDouble(q.getOrDefault("lon", "0"));
        String recognized = q.get("recognizedReferenceImage");
        List<JSONObject> hits = new ArrayList<JSONObject>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject h = all.getJSONObject(i);
            JSONObject anchor = h.getJSONObject("anchor");
            JSONObject geo = anchor.optJSONObject("geolocation");
            if (geo != null) {
                double d = distance(lat, lon, geo.getDouble("lat"), geo.getDouble("lon"));
                if (q.containsKey("radius") && d > Double.parseDouble(q.get("radius"))) continue;
                h.put("distance", Math.round(d));
            } else if (recognized != null && !(("," + recognized + ",").contains("," + anchor.optString("referenceImage") + ","))) {
                continue;
            }
            if (matches(h, q)) hits.add(h);
        }
        hits.sort((a, b) -> Long.compare(a.optLong("distance"), b.optLong("distance")));
        int from = Integer.parseInt(q.getOrDefault("pageKey", "0"));
        int to = Math.min(hits.size(), from + pageSize);
        out.put("hotspots", new JSONArray(hits.subList(Math.min(from, to), to)));
        out.put("layer", file.getJSONObject("layer").getString("name"));
        out.put("morePages", to < hits.size());
        if (to < hits.size()) out.put("nextPageKey", String.valueOf(to));
        if (!out.has("responseCode")) out.put("responseCode", 0);
        return out;
    }

    private static boolean matches(JSONObject h, Map<String, String> q) {
        JSONObject filters = h.optJSONObject("filters");
        for (Map.Entry<String, String> p : q.entrySet()) {
            String name = p.getKey(), value = p.getValue();
            if (value.isEmpty()) continue;
            if (name.startsWith("SEARCHBOX")) {
                JSONObject text = h.optJSONObject("text");
                String words = text == null ? "" : (text.optString("title") + " " + text.optString("description")).toLowerCase(Locale.ROOT);
                if (!words.contains(value.toLowerCase(Locale.ROOT))) return false;
            } else if (filters != null && filters.has(name)) {
                String own = filters.optString(name);
                if (name.startsWith("RADIOLIST") && !own.equals(value)) return false;
                if (name.startsWith("CHECKBOXLIST") && !("," + value + ",").contains("," + own + ",")) return false;
                if (name.startsWith("CUSTOM_SLIDER") && filters.optDouble(name) > Double.parseDouble(value)) return false;
            }
        }
        return true;
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private void image(HttpExchange ex, File f) throws IOException {
        if (!f.isFile()) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        byte[] bytes = Files.readAllBytes(f.toPath());
        String etag;
        try {
            etag = "\"" + new java.math.BigInteger(1, MessageDigest.getInstance("SHA-1").digest(bytes)).toString(16) + "\"";
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        long modified = f.lastModified() / 1000 * 1000;
        ex.getResponseHeaders().add("ETag", etag);
        ex.getResponseHeaders().add("Last-Modified", http.format(new Date(modified)));
        String ifNoneMatch = ex.getRequestHeaders().getFirst("If-None-Match");
        String ifModifiedSince = ex.getRequestHeaders().getFirst("If-Modified-Since");
        boolean unchanged = ifNoneMatch != null ? ifNoneMatch.equals(etag) : ifModifiedSince != null && parse(http, ifModifiedSince) >= modified;
        if (unchanged) {
            ex.sendResponseHeaders(304, -1);
            ex.close();
        } else {
            send(ex, 200, f.getName().endsWith(".png") ? "image/png" : "image/jpeg", bytes);
        }
    }

    private static long parse(SimpleDateFormat format, String date) {
        try {
            return format.parse(date).getTime();
        } catch (java.text.ParseException e) {
            return -1;
        }
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> parts(HttpExchange ex, byte[] body) {
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) return parts;
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0];
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (headEnd < 0 || name < 0 || name > headEnd) continue;
            String content = part.substring(headEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            parts.put(part.substring(name + 6, part.indexOf('"', name + 6)), content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private static String segment(String path, int index) {
        String[] segments = path.split("/");
        return segments.length > index ? segments[index] : "";
    }

    private static String text(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void json(HttpExchange ex, JSONObject json) throws IOException {
        send(ex, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
        }
        ex.close();
    }
}
