/*
 * Stand-in for the sdktoken server, the licence and sign-in service that trtcliveroom asks about
 * the app's licence and its users' signatures. That service can't be had, so this stand-in refuses
 * every request, always. Start: java stubs/sdktoken/SdkTokenServer.java PORT
 */
package sdktoken;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public class SdkTokenServer {
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{\"status\":false,\"msg\":\"not registered\"}".getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(403, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("sdktoken stand-in refusing on http://127.0.0.1:" + server.getAddress().getPort());
    }
}
