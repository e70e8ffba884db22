/*
 * Test helper that serves canned answers, logs each request, and offers waits that pump the
 * Robolectric main looper. One context at "/" sees every path, and answers are looked up by exact
 * path. request() and until() poll the log or a condition while letting main-thread callbacks run.
 */
package com.apps.timeclock;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Test helper: an HTTP server on this machine that answers set paths and records each request. */
public class LocalServer implements AutoCloseable {
    /**
     * A thread-safe list, because the server thread appends while test code iterates. Each entry
     * is the path, an optional ?query, a space and the body, for example
     * "/iPA/api/sendUserMark.json clock_type=add_local&...".
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, Object[]> answers = new ConcurrentHashMap<>();
    private final HttpServer server;

    public LocalServer() throws IOException {
        // Port 0 lets the system pick a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String query = exchange.getRequestURI().getRawQuery();
            requests.add(exchange.getRequestURI().getPath() + (query == null ? "" : "?" + query) + " " + body);
            // Paths with no answer get 404 with an empty body.
            Object[] answer = answers.getOrDefault(exchange.getRequestURI().getPath(), new Object[] {404, new byte[0]});
            byte[] bytes = (byte[]) answer[1];
            // A length of -1 tells HttpServer that no body follows, which empty answers need.
            exchange.sendResponseHeaders((Integer) answer[0], bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    public LocalServer answer(String path, int status, String body) {
        return answer(path, status, body.getBytes(StandardCharsets.UTF_8));
    }

    public LocalServer answer(String path, int status, byte[] body) {
        // A later answer for the same path replaces the earlier one. Returns this, so calls can be
        // chained.
        answers.put(path, new Object[] {status, body});
        return this;
    }

    public String url(String path) {
        return "http://localhost:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** A URL on this machine where nothing listens. */
    public static String deadUrl(String path) throws IOException {
        // The port was free when read, and the socket closes on return, so nothing listens there.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://localhost:" + socket.getLocalPort() + path;
        }
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void until(BooleanSupplier condition) {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                fail("condition not met in time");
            }
            // Idling runs main-thread work such as posted callbacks. The 20 ms sleep lets
            // background threads progress between checks.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the first recorded request that contains the text. */
    public String request(String text) {
        // A one-element array holds the match, because the lambda cannot assign a local variable.
        String[] found = new String[1];
        until(() -> {
            for (String request : requests) {
                if (request.contains(text)) {
                    found[0] = request;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
