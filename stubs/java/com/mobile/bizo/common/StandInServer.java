package com.mobile.bizo.common;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * Stand-in for the maker's servers on 127.0.0.1, reached as the HTTP proxy
 * ({@code http.proxyHost}/{@code http.proxyPort}), so the code's own addresses stay: a GET gets the
 * file of the path's last name from its folder (404 when there is none), a POST's form is kept.
 * Run alone: {@code java -cp target/classes com.mobile.bizo.common.StandInServer PORT FOLDER}; it then
 * prints each form that it keeps, a line each. Sample data: {@code stubs/moreapps}.
 */
public final class StandInServer {
    public final HttpServer server;
    public final List<String> posts = new CopyOnWriteArrayList<>();
    /** When set, each kept form is printed, a line each. */
    public volatile boolean printPosts;
    /** When set, requests wait for it before being answered. */
    public volatile CountDownLatch gate;

    public StandInServer(int port, File folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> {
            try {
                if (gate != null) gate.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            if ("POST".equals(ex.getRequestMethod())) {
                String form = URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), StandardCharsets.UTF_8);
                posts.add(form);
                if (printPosts) System.out.println(form.replace("\n", "\\n"));
                reply(ex, 200, "OK".getBytes());
            } else {
                File file = new File(folder, new File(ex.getRequestURI().getPath()).getName());
                reply(ex, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
            }
        });
        server.start();
    }

    /** Makes the stand-in this JVM's HTTP proxy until {@link #stop()}. */
    public StandInServer asProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return this;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
        ex.close();
    }

    public static void main(String[] args) throws IOException {
        new StandInServer(Integer.parseInt(args[0]), new File(args[1])).printPosts = true;
    }
}
