// Stand-in for the Asterisk PBX's manager interface (AMI), a server that commands other machines: the AMI
// line protocol on 127.0.0.1 with MD5 challenge login, Logoff, DbPut/DbDel into its own table (a forward in
// family "nightserver" is answered with a ForwardSip event), ExtensionState from its own table and PttControl.
package com.dordetia.standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class AmiServer {
    private final String username;
    private final String secret;
    private final ServerSocket serverSocket;
    private final Map<String, String> database = new ConcurrentHashMap<>();
    private final Map<String, String> extensionStates = new ConcurrentHashMap<>();
    private final List<String> actions = Collections.synchronizedList(new ArrayList<>());

    public AmiServer(String username, String secret) throws IOException {
        this.username = username;
        this.secret = secret;
        serverSocket = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "ami-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Status as Asterisk reports it: 0 idle, 1 in use, 4 unavailable ... */
    public void setExtensionState(String exten, int status) {
        extensionStates.put(exten, String.valueOf(status));
    }

    public String get(String family, String key) {
        return database.get(family + "/" + key);
    }

    /** Every action received, as "Name key=value ..." lines, for tests. */
    public List<String> actions() {
        return new ArrayList<>(actions);
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread session = new Thread(() -> serve(socket), "ami-session");
                session.setDaemon(true);
                session.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = s.getOutputStream();
            write(out, "Asterisk Call Manager/1.1\r\n");
            String challenge = Long.toHexString(Double.doubleToLongBits(Math.random()));
            boolean loggedIn = false;
            Map<String, String> packet;
            while ((packet = readPacket(in)) != null) {
                String action = packet.getOrDefault("action", "");
                actions.add(action + " " + packet);
                String id = packet.containsKey("actionid") ? "ActionID: " + packet.get("actionid") + "\r\n" : "";
                if (action.equalsIgnoreCase("Challenge")) {
                    write(out, "Response: Success\r\n" + id + "Challenge: " + challenge + "\r\n\r\n");
                } else if (action.equalsIgnoreCase("Login")) {
                    String expected = packet.containsKey("key") ? DispatchServer.md5(challenge + secret) : secret;
                    String given = packet.containsKey("key") ? packet.get("key") : packet.get("secret");
                    loggedIn = username.equals(packet.get("username")) && expected.equals(given);
                    write(out, loggedIn ? "Response: Success\r\n" + id + "Message: Authentication accepted\r\n\r\n"
                            : "Response: Error\r\n" + id + "Message: Authentication failed\r\n\r\n");
                } else if (action.equalsIgnoreCase("Logoff")) {
                    write(out, "Response: Goodbye\r\n" + id + "Message: Thanks for all the fish.\r\n\r\n");
                    return;
                } else if (!loggedIn) {
                    write(out, "Response: Error\r\n" + id + "Message: Permission denied\r\n\r\n");
                } else if (action.equalsIgnoreCase("DbPut")) {
                    database.put(packet.get("family") + "/" + packet.get("key"), packet.getOrDefault("val", ""));
                    write(out, "Response: Success\r\n" + id + "Message: Updated database successfully\r\n\r\n");
                    forwardEvent(out, packet, packet.getOrDefault("val", ""));
                } else if (action.equalsIgnoreCase("DbDel")) {
                    boolean removed = database.remove(packet.get("family") + "/" + packet.get("key")) != null;
                    write(out, removed ? "Response: Success\r\n" + id + "Message: Key deleted successfully\r\n\r\n"
                            : "Response: Error\r\n" + id + "Message: Database entry not found\r\n\r\n");
                    if (removed) {
                        forwardEvent(out, packet, "");
                    }
                } else if (action.equalsIgnoreCase("ExtensionState")) {
                    String status = extensionStates.getOrDefault(packet.get("exten"), "-1");
                    write(out, "Response: Success\r\n" + id + "Message: Extension Status\r\nExten: " + packet.get("exten")
                            + "\r\nContext: " + packet.get("context") + "\r\nHint: SIP/" + packet.get("exten")
                            + "\r\nStatus: " + status + "\r\n\r\n");
                } else if (action.equalsIgnoreCase("PttControl") && packet.containsKey("caller")) {
                    write(out, "Response: Success\r\n" + id + "Message: " + packet.get("target") + " " + packet.get("type")
                            + " " + packet.get("channel") + " in " + packet.get("caller") + "\r\n\r\n");
                } else {
                    write(out, "Response: Error\r\n" + id + "Message: Invalid/unknown command\r\n\r\n");
                }
            }
        } catch (IOException ignored) {
        }
    }

    /** A forward in family nightserver is reported back as the ForwardSip event with the number now in force. */
    private void forwardEvent(OutputStream out, Map<String, String> packet, String forwardNumber) throws IOException {
        if ("nightserver".equals(packet.get("family"))) {
            write(out, "Event: ForwardSip\r\nPrivilege: user,all\r\nResult: " + packet.get("key") + ">" + forwardNumber + "\r\n\r\n");
        }
    }

    private static Map<String, String> readPacket(BufferedReader in) throws IOException {
        Map<String, String> packet = new TreeMap<>();
        String line;
        while ((line = in.readLine()) != null) {
            if (line.isEmpty()) {
                if (!packet.isEmpty()) {
                    return packet;
                }
                continue;
            }
            int colon = line.indexOf(':');
            if (colon > 0) {
                packet.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
        }
        return null;
    }

    private static synchronized void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }
}
