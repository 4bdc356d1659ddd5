// Stand-in for the organisation (dispatch web) server's HTTP API on 127.0.0.1: it answers from its own tables
// (terminal contacts, call-time settings, web accounts with sessions, talk groups, local contacts) and keeps
// what the terminals report.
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
    private final Map<String, String> webAccounts = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, String> sessions = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, JSONObject> groups = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, JSONObject> contacts = Collections.synchronizedMap(new LinkedHashMap<>());
    private int nextGroup = 9101;
    private int nextContact = 1;

    public OrgServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/userapi/poweron", this::powerOn);
        server.createContext("/api/userapi/getcalltimesetting", this::callTimeSetting);
        server.createContext("/cmt/login", this::login);
        server.createContext("/cmt/ptt/add", exchange -> group(exchange, "add", form(exchange), true));
        server.createContext("/cmt/otherDevice/ptt/", exchange -> group(exchange,
                exchange.getRequestURI().getPath().substring("/cmt/otherDevice/ptt/".length()), query(exchange), false));
        server.createContext("/smallApps/generator/localLinkman/", this::localLinkman);
        for (String report : new String[] {"/api/user/xichengIndiAdd", "/api/user/xichengFeedBackStsUpdate",
                "/cmt/user/sichuan/clueInfoAdd", "/smallApps/sichuanInfo/subInfo"}) {
            server.createContext(report, exchange -> {
                reports.add(exchange.getRequestURI().getPath() + " " + form(exchange));
                reply(exchange, 200, "{\"result\":\"0\"}");
            });
        }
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

    public void addWebAccount(String user, String password) {
        webAccounts.put(user, password);
    }

    /** The talk groups as "number name members" lines. */
    public List<String> groups() {
        List<String> list = new ArrayList<>();
        synchronized (groups) {
            for (JSONObject group : groups.values()) {
                list.add(group.optString("number") + " " + group.optString("name") + " " + group.optString("members"));
            }
        }
        return list;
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

    /** Form login: a right password opens a session whose id goes back in the JSESSIONID cookie. */
    private void login(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        String password = webAccounts.get(form.get("j_username"));
        if (password == null || !password.equals(form.get("j_password"))) {
            reply(exchange, 200, "{\"success\":false}");
            return;
        }
        String session = Long.toHexString(Double.doubleToLongBits(Math.random()));
        sessions.put(session, form.get("j_username"));
        exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
        reply(exchange, 200, "{\"success\":true}");
    }

    /** Talk groups: add (number 0 takes the next free one), modify and delete; the web form needs a session. */
    private void group(HttpExchange exchange, String op, Map<String, String> params, boolean needsSession) throws IOException {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (needsSession && (cookie == null || !sessions.containsKey(cookie.replaceAll(".*JSESSIONID=([^;]*).*", "$1")))) {
            reply(exchange, 200, "{\"result\":\"1\",\"msg\":\"not logged in\"}");
            return;
        }
        try {
            String number = params.getOrDefault("number", params.get("parentPttNumber"));
            if ("delete".equals(op)) {
                reply(exchange, 200, "{\"result\":\"" + (groups.remove(number) != null ? "0" : "1") + "\"}");
                return;
            }
            if ("add".equals(op) && ("0".equals(number) || number == null)) {
                synchronized (this) {
                    number = String.valueOf(nextGroup++);
                }
            } else if ("modify".equals(op) && !groups.containsKey(number)) {
                reply(exchange, 200, "{\"result\":\"1\"}");
                return;
            }
            JSONObject group = new JSONObject().put("number", number).put("name", params.get("name"))
                    .put("members", params.get("members")).put("admin", params.get("dpttAdmin"));
            groups.put(number, group);
            reply(exchange, 200, new JSONObject().put("result", "0").put("number", number).toString());
        } catch (Exception e) {
            reply(exchange, 500, "");
        }
    }

    /** A terminal's own contacts on the server, kept per sip_account. */
    private void localLinkman(HttpExchange exchange) throws IOException {
        String op = exchange.getRequestURI().getPath().substring("/smallApps/generator/localLinkman/".length());
        Map<String, String> form = form(exchange);
        try {
            if ("add".equals(op) || "edit".equals(op)) {
                String id = "add".equals(op) ? String.valueOf(nextContact++) : form.get("id");
                JSONObject contact = new JSONObject(form).put("id", id);
                contacts.put(id, contact);
                reply(exchange, 200, new JSONObject().put("result", "0").put("id", id).toString());
            } else if ("del".equals(op)) {
                reply(exchange, 200, "{\"result\":\"" + (contacts.remove(form.get("id")) != null ? "0" : "1") + "\"}");
            } else {
                JSONArray list = new JSONArray();
                synchronized (contacts) {
                    for (JSONObject contact : contacts.values()) {
                        if (contact.optString("sip_account").equals(form.get("sip_account"))) {
                            list.put(contact);
                        }
                    }
                }
                reply(exchange, 200, new JSONObject().put("result", "0").put("data", list).toString());
            }
        } catch (Exception e) {
            reply(exchange, 500, "");
        }
    }

    /** The request's form fields, or the fields of a JSON body. */
    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> values = new LinkedHashMap<>();
        if (body.startsWith("{")) {
            try {
                JSONObject json = new JSONObject(body);
                for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    values.put(key, json.getString(key));
                }
            } catch (Exception e) {
                throw new IOException(e);
            }
            return values;
        }
        return split(body);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        return split(exchange.getRequestURI().getRawQuery());
    }

    private static Map<String, String> split(String raw) {
        Map<String, String> values = new LinkedHashMap<>();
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
