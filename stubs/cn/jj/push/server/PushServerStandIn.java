// Stand-in for the push server (not reachable from here): an HTTP server on 127.0.0.1 that takes
// the SDK's register and click-report posts on any path, keeps each one, and answers 200 with a
// small JSON body. start() also makes it the JVM's HTTP proxy, so with openTestMode the SDK's
// http:// test URLs reach it unchanged.
package cn.jj.push.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class PushServerStandIn {

    /**
     * Each post that arrived, in order, as {request URI, body}.
     */
    public static final BlockingQueue<String[]> posts = new LinkedBlockingQueue<String[]>();
    private static HttpServer server;

    /**
     * Starts the server once, on a free port, and sets http.proxyHost/http.proxyPort to it.
     */
    public static synchronized int start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                posts.add(new String[] {exchange.getRequestURI().toString(), body});
                byte[] reply = ("{\"Code\":0,\"Received\":" + body.length() + "}").getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, reply.length);
                exchange.getResponseBody().write(reply);
                exchange.close();
            });
            server.start();
        }
        int port = server.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }
}
