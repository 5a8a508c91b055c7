package com.zw.eureka809;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.sun.net.httpserver.HttpServer;

import jakarta.mail.Session;
import jakarta.mail.internet.MimeMessage;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.kafka.test.context.EmbeddedKafka;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.util.LinkedMultiValueMap;

/**
 * One service context for all tests: MariaDB database eureka809_test, an embedded Kafka broker, and
 * an HTTP recorder in the place of f3eurekaprotocol, found through simple discovery, and an SMTP
 * listener in the place of the mail server.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "eureka.client.enabled=false",
        "spring.datasource.url=jdbc:mariadb://127.0.0.1:3306/eureka809_test?createDatabaseIfNotExist=true",
        "system.slave.port2013=19013",
        "system.slave.port2019=19019",
        "kafka.bootstrap-servers=${spring.embedded.kafka.brokers}",
        "logging.level.org.apache.kafka=WARN",
        "logging.level.kafka=WARN",
        "logging.level.org.apache.zookeeper=WARN"})
@EmbeddedKafka(partitions = 1)
public abstract class ServiceTestBase {

    /** Messages posted to /sendF3/message, as JSON. */
    protected static final LinkedBlockingQueue<JSONObject> F3_MESSAGES = new LinkedBlockingQueue<>();

    /** When true the recorder answers 500, as an f3eurekaprotocol that is down. */
    protected static volatile boolean f3Failing;

    // Started during class initialisation, so its port is already bound when f3Discovery's
    // supplier reads it.
    private static final HttpServer F3 = startF3();

    /** Mails taken by the SMTP listener. */
    protected static final LinkedBlockingQueue<MimeMessage> MAILS = new LinkedBlockingQueue<>();

    // Also bound during class initialisation, for the same reason as F3, so spring.mail.port can
    // point at it.
    private static final ServerSocket SMTP = startSmtp();

    @Autowired
    protected TestRestTemplate rest;

    @Autowired
    protected JdbcTemplate jdbc;

    private static HttpServer startF3() {
        try {
            // Port 0 lets the system pick a free port, and backlog 0 means the system default.
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/sendF3/message", exchange -> {
                // A msg pair may come either in the query string or in the form body, so both are
                // read.
                String query = exchange.getRequestURI().getRawQuery();
                String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                // While failing, nothing is recorded, so a message only shows up in F3_MESSAGES
                // once a resend after recovery succeeds.
                int status = f3Failing ? 500 : 200;
                if (!f3Failing) {
                    // The query and form are joined with "&". With a null query and a body of
                    // "msg=%7B%7D", the pairs are "" and "msg=%7B%7D", and only the second is
                    // decoded to "{}" and parsed.
                    for (String pair : ((query == null ? "" : query) + "&" + form).split("&")) {
                        if (pair.startsWith("msg=")) {
                            F3_MESSAGES.add(JSON.parseObject(URLDecoder.decode(pair.substring(4), StandardCharsets.UTF_8)));
                        }
                    }
                }
                // The body is "success" even when the status is 500; only the status signals the
                // failure.
                byte[] answer = "success".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(status, answer.length);
                exchange.getResponseBody().write(answer);
                exchange.close();
            });
            server.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static ServerSocket startSmtp() {
        try {
            // An ephemeral port on all local addresses, read back through getLocalPort for the
            // mail property.
            ServerSocket server = new ServerSocket(0);
            // Sessions are served one at a time on this single thread; the next accept waits until
            // the current session's client closes.
            Thread thread = new Thread(() -> {
                while (true) {
                    try (Socket socket = server.accept()) {
                        smtpSession(socket);
                    } catch (Exception ignored) {
                        // the next session starts clean
                    }
                }
            }, "smtp-listener");
            // As a daemon, the endless accept loop does not keep the JVM alive after the tests.
            thread.setDaemon(true);
            thread.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // Speaks just enough SMTP for a client to deliver a message. It greets with 220, answers every
    // command with 250, answers QUIT with 221, and for DATA answers 354 and then collects lines up
    // to a lone ".". The session ends when the client closes the stream.
    private static void smtpSession(Socket socket) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        OutputStream out = socket.getOutputStream();
        out.write("220 test\r\n".getBytes(StandardCharsets.US_ASCII));
        String line;
        while ((line = in.readLine()) != null) {
            String reply = "250 ok";
            if (line.startsWith("DATA")) {
                out.write("354 go\r\n".getBytes(StandardCharsets.US_ASCII));
                StringBuilder data = new StringBuilder();
                // Line endings are put back as CRLF, so the collected text parses as a MIME
                // message.
                while (!(line = in.readLine()).equals(".")) {
                    data.append(line).append("\r\n");
                }
                // The mail is parsed from the raw DATA text, headers and body, with a session
                // built from empty properties.
                MAILS.add(new MimeMessage(Session.getInstance(new java.util.Properties()),
                        new ByteArrayInputStream(data.toString().getBytes(StandardCharsets.UTF_8))));
            } else if (line.startsWith("QUIT")) {
                reply = "221 bye";
            }
            // After a DATA block this 250 acknowledges the whole message, not the DATA command.
            out.write((reply + "\r\n").getBytes(StandardCharsets.US_ASCII));
        }
    }

    @DynamicPropertySource
    static void f3Discovery(DynamicPropertyRegistry registry) {
        // Simple discovery maps the service id f3eurekaprotocol to the recorder, so the service's
        // client for that id reaches this test's HTTP server.
        registry.add("spring.cloud.discovery.client.simple.instances.f3eurekaprotocol[0].uri",
                () -> "http://127.0.0.1:" + F3.getAddress().getPort());
        registry.add("spring.mail.port", SMTP::getLocalPort);
    }

    /**
     * Stores a platform whose superior is on this machine at the given port.
     */
    protected void insertPlatform(String id, int centerId, int protocolType, int port) {
        // Deleting first lets tests insert the same id again across runs without a key clash.
        jdbc.update("DELETE FROM t809_platform WHERE id = ?", id);
        // Apart from the arguments, every row gets the same credentials, the M/IA/IC cipher
        // constants used by T809Frames.decrypt, and server_status 1.
        jdbc.update("INSERT INTO t809_platform (id, platform_name, platform_id, center_id, ip, port, user_name, password,"
                        + " protocol_type, m, ia, ic, server_status) VALUES (?, ?, ?, ?, '127.0.0.1', ?, '20001', 'pass', ?, 10000000, 20000000, 30000000, 1)",
                id, "platform " + id, "P" + id, centerId, port, protocolType);
    }

    /**
     * Posts a command to /receivef3/message as f3eurekaprotocol does.
     */
    protected String post(int msgId, String platId, Object body) {
        // Builds {"desc":{"msgID","t809PlatId"},"data":{"msgHead":{"msgID"},"msgBody":body}}, with
        // the message id in both the desc and the head.
        JSONObject head = new JSONObject();
        head.put("msgID", msgId);
        JSONObject data = new JSONObject();
        data.put("msgHead", head);
        data.put("msgBody", body);
        JSONObject desc = new JSONObject();
        desc.put("msgID", msgId);
        desc.put("t809PlatId", platId);
        JSONObject message = new JSONObject();
        message.put("desc", desc);
        message.put("data", data);
        return post(message);
    }

    protected String post(JSONObject message) {
        LinkedMultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        // The whole JSON goes as one form field, msg; posting a MultiValueMap makes the template
        // send it form-encoded.
        form.add("msg", message.toJSONString());
        return rest.postForObject("/receivef3/message", form, String.class);
    }

    /**
     * Waits up to ten seconds for a message to f3eurekaprotocol that matches.
     */
    protected static JSONObject awaitF3(Predicate<JSONObject> match) throws InterruptedException {
        // The deadline is fixed once, and each poll waits only for the time left. Messages that do
        // not match are taken off the queue and dropped, so a later awaitF3 cannot see them.
        long end = System.currentTimeMillis() + 10_000;
        JSONObject message;
        while ((message = F3_MESSAGES.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
            if (match.test(message)) {
                return message;
            }
        }
        throw new AssertionError("no such message to f3eurekaprotocol");
    }
}
