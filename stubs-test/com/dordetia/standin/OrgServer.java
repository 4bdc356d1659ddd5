// Stand-in for the organisation (dispatch web) server's HTTP API on 127.0.0.1: it answers from its own tables
// (terminal contacts and call-time settings) and keeps what the terminals report.
package com.dordetia.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OrgServer {
    private final HttpServer server;
    private final Map<String, JSONObject> terminals = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, Boolean> familyCallAllowed = Collections.synchronizedMap(new HashMap<>());
    private final List<String> reports = Collections.synchronizedList(new ArrayList<>());

    public OrgServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/userapi/poweron", this::powerOn);
        server.createContext("/api/userapi/getcalltimesetting", this::callTimeSetting);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The contacts a terminal gets at power-on: its dispatcher, its leader and its family numbers ("NAME-TEL"). */
    public void addTerminal(String user, String dispatcher, String leaderName, String leaderTel, String... family) {
        JSONObject contacts = new JSONObject();
        try {
            contacts.put("Diaodutai-hao", dispatcher);
            contacts.put("lingdao-hao", new JSONObject().put("NAME", leaderName).put("TERMINAL", leaderTel));
            JSONArray home = new JSONArray();
            for (String member : family) {
                String[] nameTel = member.split("-", 2);
                home.put(new JSONObject().put("NAME", nameTel[0]).put("TELEPHONE", nameTel[1]));
            }
            contacts.put("home-hao", home);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        terminals.put(user, contacts);
    }

    public void setFamilyCallAllowed(String user, boolean allowed) {
        familyCallAllowed.put(user, allowed);
    }

    /** Power-on reports received: "user lon,lat". */
    public List<String> reports() {
        return new ArrayList<>(reports);
    }

    private void powerOn(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String user = query.get("userId");
        reports.add(user + " " + query.get("longitude") + "," + query.get("latitude"));
        JSONObject contacts = terminals.get(user);
        reply(exchange, contacts == null ? 404 : 200, contacts == null ? "" : contacts.toString());
    }

    private void callTimeSetting(HttpExchange exchange) throws IOException {
        Boolean allowed = familyCallAllowed.get(query(exchange).get("terminal"));
        reply(exchange, 200, "{\"RESULT\":\"" + (Boolean.TRUE.equals(allowed) ? "0" : "1") + "\"}");
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> values = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
