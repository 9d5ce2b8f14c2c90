// Stand-in for the geo server that HttpGeoIp asks, which can't be had here. It looks the caller's
// address up in the table it is given and answers "GeoIP Country Edition: CC, Country", or a line
// without that header when the address is not in the table. POST and GET are answered alike.
// Start: java stubs/geoip/GeoIpServer.java PORT "ADDRESS=CC, Country" ...
package geoip;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class GeoIpServer {
    private final HttpServer server;

    public GeoIpServer(int port, Map<String, String> table) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            String country = table.get(exchange.getRemoteAddress().getAddress().getHostAddress());
            String answer = country != null ? "GeoIP Country Edition: " + country : "Address not found";
            byte[] body = (answer + "\n").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> table = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            String[] entry = args[i].split("=", 2);
            table.put(entry[0], entry[1]);
        }
        new GeoIpServer(Integer.parseInt(args[0]), table);
        System.out.println("Geo server stand-in on http://127.0.0.1:" + args[0] + "/ with " + table);
    }
}
