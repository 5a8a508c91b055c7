// Stand-in for the SMTP server the alert mail goes to, JDK only: takes every mail and prints it.
// Start: java stubs/SmtpSink.java [port]   (default 2525; no auth, no TLS)

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

public class SmtpSink {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 2525;
        try (ServerSocket server = new ServerSocket(port)) {
            System.out.println(LocalTime.now().withNano(0) + " SMTP sink on port " + port);
            while (true) {
                Socket socket = server.accept();
                new Thread(() -> session(socket)).start();
            }
        }
    }

    static void session(Socket socket) {
        try (socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
            reply(out, "220 smtp-sink ready");
            String from = null;
            List<String> to = new ArrayList<>();
            String line;
            while ((line = in.readLine()) != null) {
                String cmd = line.length() >= 4 ? line.substring(0, 4).toUpperCase() : line.toUpperCase();
                switch (cmd) {
                    case "EHLO", "HELO" -> reply(out, "250 smtp-sink");
                    case "MAIL" -> {
                        // MAIL and RCPT keep whatever follows the first colon without checking the
                        // address, where a standard SMTP server rejects bad syntax with 501.
                        from = line.substring(line.indexOf(':') + 1).trim();
                        to.clear();
                        reply(out, "250 OK");
                    }
                    case "RCPT" -> {
                        to.add(line.substring(line.indexOf(':') + 1).trim());
                        reply(out, "250 OK");
                    }
                    // DATA is accepted even with no MAIL or RCPT before it, where a standard SMTP
                    // server answers 503 for that order.
                    case "DATA" -> {
                        reply(out, "354 End data with <CR><LF>.<CR><LF>");
                        StringBuilder data = new StringBuilder();
                        while ((line = in.readLine()) != null && !line.equals(".")) {
                            data.append(line.startsWith(".") ? line.substring(1) : line).append('\n');
                        }
                        System.out.println(LocalTime.now().withNano(0) + " mail from " + from + " to " + to
                                + "\n" + data + "---- end of mail");
                        reply(out, "250 OK");
                    }
                    case "RSET" -> {
                        from = null;
                        to.clear();
                        reply(out, "250 OK");
                    }
                    case "NOOP" -> reply(out, "250 OK");
                    case "QUIT" -> {
                        reply(out, "221 Bye");
                        return;
                    }
                    default -> reply(out, "502 Command not implemented");
                }
            }
        } catch (IOException e) {
            System.out.println("connection error: " + e);
        }
    }

    static void reply(PrintWriter out, String text) {
        out.print(text + "\r\n");
        out.flush();
    }
}
