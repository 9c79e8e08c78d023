/*
 * Stand-in for the youth programme server, which can't be had here. It serves every endpoint the app
 * calls, with the programmes read from programs.json beside this file, each programme's promo image
 * from promo<program_id>.png there, and each device's state (registration, profile, viewed,
 * status_hadir) in memory. start() points the JVM's HTTP proxy at it, so the app's fixed
 * http://youth-programs.example/ URLs reach it on this machine.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramServer {
    static final Path DATA = Paths.get("stubs/host/standin");

    private final HttpServer server;
    private final JSONArray programs;
    public final Set<String> devices = new HashSet<>();
    public final Map<String, Map<String, String>> profiles = new HashMap<>();
    /** Per device and programme ("regid/program_id"): status_hadir and viewed. */
    public final Map<String, Integer> statusHadir = new HashMap<>();
    public final Set<String> viewed = new HashSet<>();

    private ProgramServer() throws IOException, JSONException {
        programs = new JSONArray(new String(Files.readAllBytes(DATA.resolve("programs.json")), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static ProgramServer start() throws IOException, JSONException {
        ProgramServer s = new ProgramServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.server.getAddress().getPort()));
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String[] path = ex.getRequestURI().getPath().substring(1).split("/");
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            String regid = q.get("regid");
            String route = path[0] + "/" + path[1];
            int id = path.length > 2 ? Integer.parseInt(path[2]) : q.containsKey("program_id") ? Integer.parseInt(q.get("program_id")) : 0;
            Object reply;
            synchronized (this) {
                switch (route) {
                    case "senarai_program_contr/senarai":
                        JSONArray list = new JSONArray();
                        for (int i = 0; i < programs.length(); i++) {
                            list.put(forDevice(programs.getJSONObject(i), regid));
                        }
                        reply = list;
                        break;
                    case "senarai_program_contr/program":
                        reply = forDevice(program(id), regid);
                        break;
                    case "senarai_program_contr/viewed":
                        program(id);
                        viewed.add(regid + "/" + id);
                        reply = ok();
                        break;
                    case "senarai_program_contr/promoimage":
                        send(ex, 200, "image/png", Files.readAllBytes(DATA.resolve("promo" + id + ".png")));
                        return;
                    case "register_mobile/register":
                        devices.add(regid);
                        reply = ok();
                        break;
                    case "register_mobile/update":
                        profiles.put(regid, form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                        reply = ok();
                        break;
                    case "register_mobile/hadir":
                    case "register_mobile/kehadiran":
                        program(id);
                        statusHadir.put(regid + "/" + id, path[1].equals("hadir") ? 1 : 2);
                        reply = ok();
                        break;
                    default:
                        throw new IllegalArgumentException(route);
                }
            }
            send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException | JSONException e) {
            send(ex, 404, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject program(int id) throws JSONException {
        for (int i = 0; i < programs.length(); i++) {
            if (programs.getJSONObject(i).getInt("program_id") == id) {
                return programs.getJSONObject(i);
            }
        }
        throw new IllegalArgumentException("No programme " + id);
    }

    /** The programme as this device sees it: its own viewed and status_hadir over the file's. */
    private JSONObject forDevice(JSONObject program, String regid) throws JSONException {
        JSONObject p = new JSONObject(program.toString());
        String key = regid + "/" + p.getInt("program_id");
        if (viewed.contains(key)) {
            p.put("viewed", 1);
        }
        if (statusHadir.containsKey(key)) {
            p.put("status_hadir", statusHadir.get(key));
        }
        return p;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", "ok");
    }

    private static Map<String, String> form(String text) {
        Map<String, String> fields = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return fields;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
