/*
 * Stand-in for the ad server, which is outside code: it is not the real server. It prints one line
 * for each show or click report it gets at /report, and serves the files of DIR (ad images, APKs)
 * at /NAME, so that image loads and downloads run against it on this machine.
 *
 * Run with the JDK alone: java stubs/AdServer.java PORT DIR
 */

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

public class AdServer {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path dir = Paths.get(args[1]).toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/report", exchange -> {
            StringBuilder line = new StringBuilder("report");
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] nameValue = pair.split("=", 2);
                line.append(' ').append(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8)).append('=')
                        .append(nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
            System.out.println(line);
            answer(exchange, 200, "ok".getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/", exchange -> {
            Path file = dir.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (file.startsWith(dir) && Files.isRegularFile(file)) {
                answer(exchange, 200, Files.readAllBytes(file));
            } else {
                answer(exchange, 404, new byte[0]);
            }
        });
        server.start();
        System.out.println("ad server stand-in on http://127.0.0.1:" + port + "/ serving " + dir);
    }

    private static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
