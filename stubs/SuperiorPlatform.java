// Stand-in for the JT/T 809 superior platform (the upper platform the gateway logs in to), JDK only.
// Start: java stubs/SuperiorPlatform.java <mainPort> <userId> <password> [2011|2019|1603] [M1 IA1 IC1]
//   2019: header with the 8-byte time; 1603: 2011 header, declared length 24+body, 1603 login layout.
//   M1 IA1 IC1: the platform's cipher constants, to print encrypted bodies in plain too.
// Standard input, one frame a line: <main|branch> <msgId hex> [body hex], e.g. `branch 9005`.

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class SuperiorPlatform {

    static final Charset GBK = Charset.forName("GBK");
    static final HexFormat HEX = HexFormat.of();

    static String userId;
    static String password;
    static String edition = "2011";
    static long[] cipher; // M1, IA1, IC1
    static final AtomicInteger serial = new AtomicInteger();
    static volatile int centerId;
    static volatile Link main;
    static volatile Link branch;

    /** One TCP connection: a name for the log and a synchronized writer. */
    static class Link {
        final String name;
        final Socket socket;
        final OutputStream out;

        Link(String name, Socket socket) throws IOException {
            this.name = name;
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        synchronized void send(int msgId, byte[] body) throws IOException {
            int sn = serial.incrementAndGet();
            out.write(frame(msgId, sn, centerId, body));
            out.flush();
            log(name, "sent 0x%04X sn=%d centre=%d body=%s", msgId, sn, centerId, HEX.formatHex(body));
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.out.println("usage: java stubs/SuperiorPlatform.java <mainPort> <userId> <password> [2011|2019|1603] [M1 IA1 IC1]");
            return;
        }
        int port = Integer.parseInt(args[0]);
        userId = args[1];
        password = args[2];
        int i = 3;
        if (args.length - i == 1 || args.length - i == 4) {
            edition = args[i++];
        }
        if (args.length - i == 3) {
            cipher = new long[]{Long.parseLong(args[i]), Long.parseLong(args[i + 1]), Long.parseLong(args[i + 2])};
        }
        Thread console = new Thread(SuperiorPlatform::readConsole, "console");
        console.setDaemon(true);
        console.start();
        try (ServerSocket server = new ServerSocket(port)) {
            log("main", "listening on %d, edition %s, user %s", port, edition, userId);
            while (true) {
                Socket socket = server.accept();
                Link link = new Link("main", socket);
                main = link;
                log("main", "connected from %s", socket.getRemoteSocketAddress());
                new Thread(() -> serve(link), "main").start();
            }
        }
    }

    /** Reads frames from a link until it closes; answers the main link's requests. */
    static void serve(Link link) {
        try (Socket s = link.socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            byte[] raw;
            while ((raw = readFrame(in)) != null) {
                Frame f = unframe(raw);
                if (f == null) {
                    log(link.name, "bad frame %s", HEX.formatHex(raw));
                    continue;
                }
                log(link.name, "recv 0x%04X sn=%d centre=%d%s body=%s", f.msgId, f.sn, f.centerId,
                        f.encrypt == 1 ? " key=" + f.key : "", HEX.formatHex(f.body));
                byte[] body = f.body;
                if (f.encrypt == 1 && cipher != null) {
                    body = decrypt(f.key, f.body.clone());
                    log(link.name, "     plain body=%s", HEX.formatHex(body));
                }
                if (link.name.equals("main")) {
                    try {
                        answer(link, f, body);
                    } catch (RuntimeException e) {
                        log(link.name, "cannot answer: %s", e);
                    }
                }
            }
        } catch (IOException e) {
            log(link.name, "error %s", e);
        }
        log(link.name, "closed");
    }

    static void answer(Link link, Frame f, byte[] body) throws IOException {
        switch (f.msgId) {
            case 0x1001 -> login(link, f, body);
            case 0x1005 -> link.send(0x1006, new byte[0]);
            case 0x1003 -> link.send(0x1004, new byte[0]);
            default -> { }
        }
    }

    /** 0x1001: checks user and password, answers 0x1002 and dials the down link on success. */
    static void login(Link link, Frame f, byte[] body) throws IOException {
        ByteBuffer b = ByteBuffer.wrap(body);
        String user;
        if (edition.equals("1603")) {
            user = text(b, 32);
        } else {
            user = Integer.toUnsignedString(b.getInt());
        }
        String pwd = text(b, 8);
        if (edition.equals("2019")) {
            b.getInt(); // centre id
        }
        String ip = edition.equals("1603") ? text(b, 15) : text(b, 32);
        int port = b.getShort() & 0xffff;
        log("main", "login user=%s password=%s down-link=%s:%d", user, pwd, ip, port);
        // Only codes 3 (user) and 4 (password) can fail a login here. JT/T 809 also defines 1 for
        // a wrong IP address, 2 for a wrong access code, 5 for resource shortage and 6 for other
        // errors. This stub checks neither the down-link address nor the centre id, which it
        // adopts as sent.
        int result = !norm(user).equals(norm(userId)) ? 3 : !norm(pwd).equals(norm(password)) ? 4 : 0;
        int verifyCode = result == 0 ? new Random().nextInt(Integer.MAX_VALUE) : 0;
        centerId = f.centerId;
        link.send(0x1002, ByteBuffer.allocate(5).put((byte) result).putInt(verifyCode).array());
        if (result == 0) {
            new Thread(() -> dialBranch(ip, port, verifyCode), "branch").start();
        }
    }

    /** Opens the branch link, sends 0x9001, then 0x9005 every 30 s while it is open. */
    static void dialBranch(String ip, int port, int verifyCode) {
        try {
            // a moment for the service to take the login answer before the verify code is checked
            Thread.sleep(1000);
            Link old = branch;
            if (old != null) {
                old.socket.close();
            }
            Link link = new Link("branch", new Socket(ip, port));
            branch = link;
            log("branch", "connected to %s:%d", ip, port);
            link.send(0x9001, ByteBuffer.allocate(4).putInt(verifyCode).array());
            Thread heartbeat = new Thread(() -> {
                try {
                    while (!link.socket.isClosed()) {
                        Thread.sleep(30_000);
                        link.send(0x9005, new byte[0]);
                    }
                } catch (Exception ignored) {
                    // link closed
                }
            }, "branch-heartbeat");
            heartbeat.setDaemon(true);
            heartbeat.start();
            serve(link);
        } catch (IOException | InterruptedException e) {
            log("branch", "cannot connect to %s:%d: %s", ip, port, e);
        }
    }

    /** Lines `<main|branch> <msgId hex> [body hex]` from standard input. */
    static void readConsole() {
        try {
            BufferedReader r = new BufferedReader(new InputStreamReader(System.in));
            String line;
            while ((line = r.readLine()) != null) {
                String[] p = line.trim().split("\\s+", 3);
                if (p.length < 2) {
                    continue;
                }
                try {
                    Link link = p[0].equals("main") ? main : p[0].equals("branch") ? branch : null;
                    if (link == null || link.socket.isClosed()) {
                        log("console", "no %s link", p[0]);
                        continue;
                    }
                    byte[] body = p.length > 2 ? HEX.parseHex(p[2].replaceAll("\\s", "")) : new byte[0];
                    link.send(Integer.parseInt(p[1], 16), body);
                } catch (Exception e) {
                    log("console", "cannot send: %s", e);
                }
            }
        } catch (IOException e) {
            log("console", "error %s", e);
        }
    }

    // ---- 809 framing ----

    record Frame(int msgId, long sn, int centerId, int encrypt, long key, byte[] body) { }

    static int headerSize() {
        return edition.equals("2019") ? 30 : 22;
    }

    /** Header + body, CRC, escaping, 0x5b ... 0x5d. */
    static byte[] frame(int msgId, int sn, int centre, byte[] body) {
        int length = (edition.equals("2019") ? 34 : edition.equals("1603") ? 24 : 26) + body.length;
        ByteBuffer b = ByteBuffer.allocate(headerSize() + body.length + 2);
        b.putInt(length).putInt(sn).putShort((short) msgId).putInt(centre);
        // Version 1.0.0, encryption flag 0 and key 0 are fixed, so frames from this stub always go
        // out plain, even when M1 IA1 IC1 are given. A superior platform with encryption on sets
        // the flag to 1 and a key, and encrypts the body.
        b.put(new byte[]{1, 0, 0}).put((byte) 0).putInt(0);
        if (edition.equals("2019")) {
            b.putLong(System.currentTimeMillis() / 1000);
        }
        b.put(body);
        b.putShort((short) crc16(b.array(), b.position()));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x5b);
        for (byte x : b.array()) {
            switch (x) {
                case 0x5a -> { out.write(0x5a); out.write(0x02); }
                case 0x5b -> { out.write(0x5a); out.write(0x01); }
                case 0x5d -> { out.write(0x5e); out.write(0x01); }
                case 0x5e -> { out.write(0x5e); out.write(0x02); }
                default -> out.write(x);
            }
        }
        out.write(0x5d);
        return out.toByteArray();
    }

    /** Bytes between 0x5b and 0x5d (both left out), or null at the end of the stream. */
    static byte[] readFrame(InputStream in) throws IOException {
        int c;
        while ((c = in.read()) != 0x5b) {
            if (c < 0) {
                return null;
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while ((c = in.read()) != 0x5d) {
            if (c < 0) {
                return null;
            }
            out.write(c);
        }
        return out.toByteArray();
    }

    /** Unescapes, checks the CRC and splits header and body; null when it does not hold. */
    static Frame unframe(byte[] raw) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < raw.length; i++) {
            int x = raw[i] & 0xff;
            if ((x == 0x5a || x == 0x5e) && i + 1 < raw.length) {
                int y = raw[++i];
                out.write(x == 0x5a ? (y == 1 ? 0x5b : 0x5a) : (y == 1 ? 0x5d : 0x5e));
            } else {
                out.write(x);
            }
        }
        byte[] d = out.toByteArray();
        if (d.length < headerSize() + 2) {
            return null;
        }
        int crc = ((d[d.length - 2] & 0xff) << 8) | (d[d.length - 1] & 0xff);
        if (crc != crc16(d, d.length - 2)) {
            log("crc", "mismatch");
            return null;
        }
        ByteBuffer b = ByteBuffer.wrap(d);
        b.getInt(); // length
        long sn = b.getInt() & 0xffffffffL;
        int msgId = b.getShort() & 0xffff;
        int centre = b.getInt();
        b.position(b.position() + 3); // version flag
        int encrypt = b.get() & 0xff;
        long key = b.getInt() & 0xffffffffL;
        return new Frame(msgId, sn, centre, encrypt, key, Arrays.copyOfRange(d, headerSize(), d.length - 2));
    }

    /** CRC-16/CCITT, polynomial 0x1021, initial 0xFFFF. */
    static int crc16(byte[] data, int len) {
        int crc = 0xffff;
        for (int i = 0; i < len; i++) {
            crc ^= (data[i] & 0xff) << 8;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xffff;
    }

    /** The JT/T 809 cipher; the same call encrypts and decrypts. */
    static byte[] decrypt(long key, byte[] data) {
        if (key == 0) {
            key = 1;
        }
        for (int i = 0; i < data.length; i++) {
            key = cipher[1] * (key % cipher[0]) + cipher[2];
            key &= 0xffffffffL;
            data[i] ^= (byte) ((key >> 20) & 0xff);
        }
        return data;
    }

    static String text(ByteBuffer b, int len) {
        byte[] bytes = new byte[len];
        b.get(bytes);
        return new String(bytes, GBK).replace("\0", "").trim();
    }

    /** 1603 pads user id and password with leading zeros. */
    static String norm(String s) {
        return edition.equals("1603") ? s.replaceFirst("^0+", "") : s;
    }

    static void log(String link, String format, Object... args) {
        System.out.printf("%s [%s] %s%n", LocalTime.now().withNano(0), link, String.format(format, args));
    }
}
