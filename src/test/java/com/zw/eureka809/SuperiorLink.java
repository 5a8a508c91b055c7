package com.zw.eureka809;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;

/**
 * One TCP link as the superior platform sees it: the main link it accepts, or the branch link it
 * dials. Frames go through T809Frames.
 */
public class SuperiorLink implements AutoCloseable {

    private final Socket socket;
    private final InputStream in;
    private final boolean v2019;
    private final int centerId;
    private int sn;
    private int uncounted;

    public SuperiorLink(Socket socket, int centerId, boolean v2019) throws IOException {
        this.socket = socket;
        this.socket.setSoTimeout(15_000);
        this.in = socket.getInputStream();
        this.centerId = centerId;
        this.v2019 = v2019;
    }

    public static SuperiorLink accept(ServerSocket server, int centerId, boolean v2019) throws IOException {
        server.setSoTimeout(15_000);
        return new SuperiorLink(server.accept(), centerId, v2019);
    }

    public static SuperiorLink dial(int port, int centerId, boolean v2019) throws IOException {
        return new SuperiorLink(new Socket("127.0.0.1", port), centerId, v2019);
    }

    /**
     * Frames of this link declare a length that leaves out these bytes (2 for protocol 1603).
     */
    public SuperiorLink uncounted(int bytes) {
        this.uncounted = bytes;
        return this;
    }

    public T809Frames.Frame read() throws IOException {
        return T809Frames.read(in, v2019, uncounted);
    }

    /**
     * Reads until a frame with this message id arrives.
     */
    public T809Frames.Frame read(int msgId) throws IOException {
        T809Frames.Frame frame;
        do {
            frame = read();
        } while (frame.msgId() != msgId);
        return frame;
    }

    public void send(int msgId, byte[] body) throws IOException {
        socket.getOutputStream().write(T809Frames.frame(msgId, ++sn, centerId, body, v2019, uncounted));
        socket.getOutputStream().flush();
    }

    /**
     * Reads the main-link login and answers it with 0x1002.
     */
    public T809Frames.Frame login(int result, int verifyCode) throws IOException {
        T809Frames.Frame login = read(0x1001);
        send(0x1002, ByteBuffer.allocate(5).put((byte) result).putInt(verifyCode).array());
        return login;
    }

    public boolean isClosedByPeer() {
        try {
            socket.setSoTimeout(5_000);
            return in.read() < 0;
        } catch (IOException e) {
            return true;
        }
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
