/*
 * Replacement for the watermark resolver server (outside, not rebuilt here): a small working server
 * on the JDK's HttpServer, on this machine, for ResolverService. It answers from a JSON data file
 * it is given, read again on each request:
 *
 *   {"accounts": {"<name>": "<key>"},
 *    "payoffs": {"<type>~<data>": {"StandardPayoff": {"Content": .., "Description": .., "ActionToken": .., "ActionType": ..}}
 *                              or {"RichPayoff": {"ID": .., "Version": .., "Type": "Overlay", "Template": "<zip file>", ...}}
 *                              or {"Inactive": true}}}
 *
 * GET /resolve?name=&type=&data=&signature= and /report?name=&token=&signature= are answered 403
 * unless the signature is the Base64 HMAC-SHA256 of the query before it under the account's key.
 * /resolve answers the payload's payoff with its PayoffType (Unknown when the file has no active
 * payoff for it); a rich payoff's Location is this server's /templates/<zip file>. GET
 * /templates/<zip file> serves a zip that the file names, from the file's folder (404 if absent).
 * /report records the action token in reported. A data file that cannot be read gives 500.
 */
package resolverserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class ResolverServer {

    /** The action tokens reported, in order. */
    public final List<String> reported = Collections.synchronizedList(new ArrayList<String>());

    private final File dataFile;
    private final HttpServer server;

    public ResolverServer(File dataFile, int port) throws IOException {
        this.dataFile = dataFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] body;
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            Map<String, String> params = params(query);
            String key = data.getJSONObject("accounts").optString(params.get("name"), null);
            if (path.startsWith("/templates/")) {
                String name = path.substring("/templates/".length());
                File zip = new File(dataFile.getParentFile(), name);
                status = templates(data).contains(name) && zip.isFile() ? 200 : 404;
                body = status == 200 ? Files.readAllBytes(zip.toPath()) : new byte[0];
            } else if (key == null || !query.contains("&signature=")
                    || !sign(query.substring(0, query.lastIndexOf("&signature=")), key).equals(params.get("signature"))) {
                status = 403;
                body = "Bad signature".getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/resolve")) {
                JSONObject payoff = data.getJSONObject("payoffs").optJSONObject(params.get("type") + "~" + params.get("data"));
                body = answer(payoff).toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/report")) {
                reported.add(params.get("token"));
                body = "{}".getBytes(StandardCharsets.UTF_8);
            } else {
                status = 404;
                body = new byte[0];
            }
        } catch (Exception e) {
            status = 500;
            body = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private JSONObject answer(JSONObject payoff) throws Exception {
        JSONObject answer = new JSONObject();
        if (payoff == null || payoff.optBoolean("Inactive")) {
            return answer.put("PayoffType", "Unknown");
        }
        if (payoff.has("RichPayoff")) {
            JSONObject rich = new JSONObject(payoff.getJSONObject("RichPayoff").toString());
            rich.put("Location", "http://127.0.0.1:" + server.getAddress().getPort() + "/templates/" + rich.remove("Template"));
            return answer.put("PayoffType", "Rich").put("RichPayoff", rich);
        }
        return answer.put("PayoffType", "Standard").put("StandardPayoff", payoff.getJSONObject("StandardPayoff"));
    }

    /** The template zips that the data file names. */
    private static List<String> templates(JSONObject data) throws Exception {
        List<String> names = new ArrayList<String>();
        JSONObject payoffs = data.getJSONObject("payoffs");
        for (Iterator<String> i = payoffs.keys(); i.hasNext();) {
            JSONObject rich = payoffs.getJSONObject(i.next()).optJSONObject("RichPayoff");
            if (rich != null) {
                names.add(rich.getString("Template"));
            }
        }
        return names;
    }

    private static Map<String, String> params(String query) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static String sign(String text, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }
}
