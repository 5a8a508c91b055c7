/*
 * Checks the gateway's T809 codec on Netty embedded channels for two platform setups, one read
 * with the 2019 header layout. A 0x9101 message whose body holds every escaped byte is encoded,
 * then parsed back with T809Frames the way the superior platform reads it. The same bytes then go
 * to the decoder twice, as written and with one bit flipped near the end; the flipped copy must
 * yield no message. The other test pins CrcUtil.crc16 to the standard CRC check value.
 */
package com.zw.eureka809.protocol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.body.TotalSendBreak;
import com.zw.common.utils.CrcUtil;
import com.zw.common.utils.MsgUtil;
import com.zw.eureka809.ServiceTestBase;
import com.zw.eureka809.T809Frames;
import com.zw.eureka809.component.SystemCache;
import com.zw.eureka809.manager.T809Manager;
import com.zw.eureka809.protocol.coder.factory.T809DataDecoder;
import com.zw.eureka809.protocol.coder.factory.T809DataEncoder;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Frames written by T809DataEncoder with their bytes escaped, and dropped by T809DataDecoder when
 * their CRC is wrong, as both links use them.
 */
class T809CodecTest extends ServiceTestBase {

    @Autowired
    private T809Manager t809Manager;

    @Autowired
    private SystemCache systemCache;

    @ParameterizedTest
    @CsvSource({"codec2011, 7101, 1, false", "codec2019, 7102, 100, true"})
    void encodedFrameIsEscapedAndBadCrcIsDropped(String platId, int centerId, int protocolType, boolean v2019) throws Exception {
        insertPlatform(platId, centerId, protocolType, 1);
        t809Manager.getT809PlatFormByPlatId(platId, true);
        TotalSendBreak count = new TotalSendBreak();
        // every byte that must be escaped
        count.setTotal(0x5a5b5d5e);
        count.setStartTime(1000L);
        count.setEndTime(2000L);
        T809Message message = MsgUtil.getT809Message(0x9101, centerId, count);
        message.getMsgHead().setPlatId(platId);

        EmbeddedChannel encoder = new EmbeddedChannel(new T809DataEncoder(t809Manager, 2, systemCache));
        encoder.writeOutbound(message);
        ByteBuf out = encoder.readOutbound();
        byte[] frame = new byte[out.readableBytes()];
        out.readBytes(frame);

        // the wire form as the superior reads it
        T809Frames.Frame read = T809Frames.read(new ByteArrayInputStream(frame), v2019);
        assertEquals(0x9101, read.msgId());
        assertEquals(centerId, read.centerId());
        // 0x5a5b5d5e reads big-endian as the bytes 5a 5b 5d 5e, so an equal int here shows that
        // T809Frames undid each two-byte escape in the body.
        assertEquals(0x5a5b5d5e, read.buf().getInt());

        // An EmbeddedChannel's id prints as "embedded", so this ties that channel name to the
        // platform before the decoder sees a frame.
        t809Manager.setPlateChannel("embedded", platId);
        EmbeddedChannel decoder = new EmbeddedChannel(new T809DataDecoder(t809Manager, 2, protocolType));
        decoder.writeInbound(Unpooled.wrappedBuffer(frame));
        assertNotNull(decoder.readInbound());

        // the same frame with a wrong CRC is dropped
        frame[frame.length - 2] ^= 0x01;
        decoder.writeInbound(Unpooled.wrappedBuffer(frame));
        // readInbound gives null when the decoder passed nothing on, and writeInbound would
        // rethrow an exception from the decoder, so this passes only if the bad frame is dropped
        // quietly.
        assertNull(decoder.readInbound());
    }

    @Test
    void crcIsCcittFalse() {
        // 0x29B1 is the standard check value of CRC-16/CCITT-FALSE (polynomial 0x1021, initial
        // 0xFFFF, no reflection, no final XOR) over the ASCII digits 1 to 9.
        assertEquals(0x29B1, CrcUtil.crc16("123456789".getBytes(Charset.forName("US-ASCII"))));
    }
}
