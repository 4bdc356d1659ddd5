package com.prinora.hk.monitor;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An RTSP server on 127.0.0.1 that takes mic pushes: answers 200 to each request and keeps the
 * request lines.
 */
class RtspSink implements AutoCloseable {
    private final ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
    private final List<String> requests = new CopyOnWriteArrayList<>();

    RtspSink() throws Exception {
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    serve(socket);
                } catch (Exception ignored) {
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    private void serve(Socket socket) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        OutputStream out = socket.getOutputStream();
        String line;
        while ((line = in.readLine()) != null) {
            if (line.isEmpty() || line.charAt(0) == '$' || !line.contains("RTSP/1.0")) {
                continue;
            }
            requests.add(line.split(" ")[0]);
            int length = 0;
            String cseq = "";
            for (String h = in.readLine(); h != null && !h.isEmpty(); h = in.readLine()) {
                if (h.startsWith("Content-Length:")) length = Integer.parseInt(h.substring(15).trim());
                if (h.startsWith("CSeq:")) cseq = h.substring(5).trim();
            }
            in.skip(length);
            out.write(("RTSP/1.0 200 OK\r\nCSeq: " + cseq + "\r\nSession: 1\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    String url() {
        return "rtsp://127.0.0.1:" + server.getLocalPort() + "/mic";
    }

    List<String> requests() {
        return requests;
    }

    /** Waits until that many requests have come; true when they have. */
    boolean await(int count) throws InterruptedException {
        for (int i = 0; i < 600 && requests.size() < count; i++) {
            Thread.sleep(20);
        }
        return requests.size() >= count;
    }

    @Override
    public void close() throws Exception {
        server.close();
    }
}
