/*
 * Encodes and decodes JT/T 809 frames independently of the service, as the superior side. frame
 * writes a big-endian header (with an 8-byte time for 2019), appends the body, computes the CRC
 * over those unescaped bytes, escapes header, body and CRC, and wraps the result in 0x5B…0x5D.
 * read reverses this: it skips to 0x5B, unescapes up to 0x5D, checks the CRC and the declared
 * length, then splits the header fields from the body. decrypt reverses the body cipher for
 * platforms stored by insertPlatform.
 */
package com.zw.eureka809;

import com.zw.common.utils.CrcUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * The superior platform's side of the framing, written apart from the program's codec so the
 * tests check the wire bytes: 5B/5D, escaping, CRC, 2011 header or 2019 header with time.
 */
public final class T809Frames {

    /** One received frame: header fields and the body. */
    public record Frame(int length, int msgId, int sn, int centerId, int encryptFlag, long encryptKey, byte[] body) {
        /**
         * The buffer wraps the body array itself and starts at position 0.
         */
        public ByteBuffer buf() {
            return ByteBuffer.wrap(body);
        }
    }

    private T809Frames() {
    }

    /**
     * The body of a frame read back with the JT/T 809 cipher and the M1/IA1/IC1 that
     * ServiceTestBase.insertPlatform stores (10000000, 20000000, 30000000).
     */
    public static byte[] decrypt(Frame frame) {
        // Works on a copy so the frame's own body stays encrypted.
        byte[] data = frame.body().clone();
        long key = frame.encryptKey() == 0 ? 1 : frame.encryptKey();
        for (int i = 0; i < data.length; i++) {
            // Each byte advances the key as (IA1 * (key mod M1) + IC1), kept to 32 bits, then is
            // XORed with key bits 20 to 27. With key 1 this gives 20000000 + 30000000 = 50000000,
            // and 50000000 >> 20 = 47, so the first byte is XORed with 47.
            key = (20_000_000L * (key % 10_000_000L) + 30_000_000L) & 0xFFFFFFFFL;
            data[i] ^= (byte) (key >> 20);
        }
        return data;
    }

    public static byte[] frame(int msgId, int sn, int centerId, byte[] body, boolean v2019) {
        return frame(msgId, sn, centerId, body, v2019, 0);
    }

    /**
     * uncounted: bytes the declared length leaves out (2 for protocol 1603).
     */
    public static byte[] frame(int msgId, int sn, int centerId, byte[] body, boolean v2019, int uncounted) {
        // 2011 header: length 4, sn 4, msgId 2, centerId 4, version 3, encrypt flag 1, key 4,
        // which is 22 bytes. The 2019 header adds an 8-byte time, for 30.
        int headLength = v2019 ? 30 : 22;
        ByteBuffer raw = ByteBuffer.allocate(headLength + body.length + 2);
        // The declared length counts header, body, the 2 CRC bytes and the 2 flag bytes. An empty
        // 2011 body gives 26, or 24 with uncounted 2. Version is 1.0.0, and the encrypt flag and
        // key are 0.
        raw.putInt(headLength + body.length + 4 - uncounted).putInt(sn).putShort((short) msgId).putInt(centerId)
                .put(new byte[]{1, 0, 0}).put((byte) 0).putInt(0);
        if (v2019) {
            raw.putLong(System.currentTimeMillis() / 1000);
        }
        raw.put(body);
        // Only the written bytes are copied out by position; the two spare bytes allocated above
        // are left behind.
        byte[] unescaped = new byte[raw.position()];
        raw.flip().get(unescaped);
        // The CRC covers header and body before escaping and never the flag bytes.
        int crc = CrcUtil.crc16(unescaped);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x5b);
        // Header, body and CRC are all escaped. For example, a 0x5B inside becomes 0x5A 0x01 and a
        // 0x5E becomes 0x5E 0x02, so 0x5B and 0x5D appear only as the outer flags.
        for (byte b : ByteBuffer.allocate(unescaped.length + 2).put(unescaped).putShort((short) crc).array()) {
            switch (b) {
                case 0x5a -> out.writeBytes(new byte[]{0x5a, 0x02});
                case 0x5b -> out.writeBytes(new byte[]{0x5a, 0x01});
                case 0x5d -> out.writeBytes(new byte[]{0x5e, 0x01});
                case 0x5e -> out.writeBytes(new byte[]{0x5e, 0x02});
                default -> out.write(b);
            }
        }
        out.write(0x5d);
        return out.toByteArray();
    }

    /**
     * Reads one frame, checking its CRC and declared length.
     */
    public static Frame read(InputStream in, boolean v2019) throws IOException {
        return read(in, v2019, 0);
    }

    /**
     * Reads one frame whose declared length leaves out uncounted bytes (2 for protocol 1603).
     */
    public static Frame read(InputStream in, boolean v2019, int uncounted) throws IOException {
        int b;
        // Anything before the start flag is skipped, and end of stream throws.
        while ((b = in.read()) != 0x5b) {
            if (b < 0) {
                throw new IOException("closed");
            }
        }
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        while ((b = in.read()) != 0x5d) {
            if (b < 0) {
                throw new IOException("closed");
            }
            // After 0x5A or 0x5E, a following 0x01 gives 0x5B or 0x5D, and any other byte gives
            // 0x5A or 0x5E.
            if (b == 0x5a || b == 0x5e) {
                int next = in.read();
                b = b == 0x5a ? (next == 0x01 ? 0x5b : 0x5a) : (next == 0x01 ? 0x5d : 0x5e);
            }
            raw.write(b);
        }
        byte[] bytes = raw.toByteArray();
        // The last two unescaped bytes are the CRC, and everything before them is covered by it.
        byte[] covered = java.util.Arrays.copyOf(bytes, bytes.length - 2);
        ByteBuffer buf = ByteBuffer.wrap(bytes);
        if (CrcUtil.crc16(covered) != (buf.getShort(bytes.length - 2) & 0xFFFF)) {
            throw new IOException("crc");
        }
        int length = buf.getInt();
        // Adding 2 counts the flags. A 2011 frame with a 10-byte body has 22 + 10 + 2 = 34
        // unescaped bytes, so it must declare 36, or 34 on a 1603 link.
        if (length != bytes.length + 2 - uncounted) {
            throw new IOException("length " + length + " for " + (bytes.length + 2));
        }
        int sn = buf.getInt();
        int msgId = buf.getShort() & 0xFFFF;
        int centerId = buf.getInt();
        // Skips the three version bytes.
        buf.position(buf.position() + 3);
        // The flag is read as a signed byte; encrypted frames carry 1.
        int encryptFlag = buf.get();
        long encryptKey = buf.getInt() & 0xFFFFFFFFL;
        if (v2019) {
            // The 2019 time is read past and not kept.
            buf.getLong();
        }
        // The body is what remains before the 2 CRC bytes.
        byte[] body = new byte[buf.remaining() - 2];
        buf.get(body);
        return new Frame(length, msgId, sn, centerId, encryptFlag, encryptKey, body);
    }
}
