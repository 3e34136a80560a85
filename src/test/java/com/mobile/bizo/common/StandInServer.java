package com.mobile.bizo.common;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/** Stand-in for the maker's servers on 127.0.0.1: serves test resources under /moreapps/ and keeps forms posted to /feedback. */
public final class StandInServer {
    public final HttpServer server;
    public final List<String> posts = new CopyOnWriteArrayList<>();
    /** When set, requests wait for it before being answered. */
    public volatile CountDownLatch gate;

    public StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/moreapps/", ex -> {
            try {
                if (gate != null) gate.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            InputStream in = StandInServer.class.getResourceAsStream(ex.getRequestURI().getPath());
            reply(ex, in == null ? 404 : 200, in == null ? new byte[0] : in.readAllBytes());
        });
        server.createContext("/feedback", ex -> {
            posts.add(URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), StandardCharsets.UTF_8));
            reply(ex, 200, "OK".getBytes());
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
        ex.close();
    }
}
