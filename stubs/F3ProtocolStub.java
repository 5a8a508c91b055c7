// Stand-in for the remote protocol service f3eurekaprotocol, JDK only.
// Start: java stubs/F3ProtocolStub.java [port]   (default 18080)
// Prints every message posted to /sendF3/message (parameter msg) and answers "success".
// Registers as F3EUREKAPROTOCOL in the Eureka stand-in on 127.0.0.1:8761 and heartbeats every 30 s.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;

public class F3ProtocolStub {

    static final String EUREKA = "http://127.0.0.1:8761/eureka/apps/F3EUREKAPROTOCOL";

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/sendF3/message", F3ProtocolStub::message);
        server.start();
        System.out.println(LocalTime.now().withNano(0) + " listening on 127.0.0.1:" + port);
        register(port);
    }

    static void message(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String msg = param(query, "msg");
        if (msg == null) {
            msg = param(form, "msg");
        }
        System.out.println(LocalTime.now().withNano(0) + " " + ex.getRequestMethod() + " /sendF3/message msg=" + msg);
        byte[] answer = "success".getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain;charset=UTF-8");
        ex.sendResponseHeaders(200, answer.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(answer);
        }
    }

    static String param(String query, String name) {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0 && pair.substring(0, i).equals(name)) {
                return URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /** Registers with Eureka, then heartbeats every 30 s; registers again when Eureka does not know it. */
    static void register(int port) throws InterruptedException {
        HttpClient client = HttpClient.newHttpClient();
        String id = "127.0.0.1:f3eurekaprotocol:" + port;
        String instance = """
                {"instance":{"instanceId":"%s","app":"F3EUREKAPROTOCOL","hostName":"127.0.0.1","ipAddr":"127.0.0.1",
                "vipAddress":"f3eurekaprotocol","status":"UP","port":{"$":%d,"@enabled":"true"},
                "dataCenterInfo":{"@class":"com.netflix.appinfo.InstanceInfo$DefaultDataCenterInfo","name":"MyOwn"}}}
                """.formatted(id, port);
        boolean registered = false;
        while (true) {
            try {
                if (!registered) {
                    HttpResponse<String> r = client.send(HttpRequest.newBuilder(URI.create(EUREKA))
                            .header("Content-Type", "application/json")
                            .POST(HttpRequest.BodyPublishers.ofString(instance)).build(),
                            HttpResponse.BodyHandlers.ofString());
                    registered = r.statusCode() / 100 == 2;
                    System.out.println(LocalTime.now().withNano(0) + " eureka register: " + r.statusCode());
                } else {
                    HttpResponse<String> r = client.send(HttpRequest.newBuilder(URI.create(EUREKA + "/" + id))
                            .PUT(HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.ofString());
                    registered = r.statusCode() != 404;
                }
            } catch (IOException e) {
                // Eureka not up yet: try again later
                registered = false;
            }
            Thread.sleep(registered ? 30_000 : 5_000);
        }
    }
}
