/*
 * Drives business frames into the branch ports and checks where they land: as decoded JSON on the
 * f3eurekaprotocol stream, or as answer frames on the main link. The per-class lifecycle lets
 * mainLinksUp run once and fill the servers and mainLinks maps that the tests then look up by
 * Edition; mainLinksDown closes them afterwards. Bodies are built byte by byte with Body and the
 * vehicle and gnss helpers, so each test fixes every field width, and forwarded and gbk read the
 * results back. The last tests call the body decoders directly through decode, with no sockets, to
 * pin down block widths.
 */
package com.zw.eureka809.handle.t809;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alibaba.fastjson2.JSONObject;
import com.zw.common.config.VedioConfig;
import com.zw.common.domain.t809.T809MsgBody;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.domain.t809.body.BranchVehicleInfo;
import com.zw.common.domain.t809.body.module.RealVideoStartUp;
import com.zw.common.domain.t809.body.module.ReGpsInfo;
import com.zw.common.domain.t809.body.module.VehicleGps;
import com.zw.eureka809.ServiceTestBase;
import com.zw.eureka809.SuperiorLink;
import com.zw.eureka809.T809Frames;
import com.zw.eureka809.manager.T809Manager;
import com.zw.eureka809.protocol.coder.decode.BodyDecoder;

import io.netty.buffer.Unpooled;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;
import org.junit.jupiter.params.provider.ValueSource;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Business frames of the superior on the branch link, through the decoder and T809ServerMessageHandler
 * to f3eurekaprotocol or to answers on the main link; and the decoders' layout rules.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class DownLinkBusinessTest extends ServiceTestBase {

    /**
     * Chinese characters take two bytes in GBK, so "京T6001" is 7 bytes before padding to 21.
     */
    private static final Charset GBK = Charset.forName("GBK");

    /**
     * Used as a map key, so lookups rely on the record's component-wise equality.
     */
    record Edition(String platId, int centerId, int protocolType, int branchPort, boolean v2019) {
    }

    /**
     * Protocol type 1 is served on port 19013 in the 2011 layout, and type 100 on port 19019 in
     * the 2019 layout.
     */
    private static final Edition E2011 = new Edition("t6-2011", 7601, 1, 19013, false);
    private static final Edition E2019 = new Edition("t6-2019", 7602, 100, 19019, true);

    @Autowired
    private T809Manager t809Manager;

    @Autowired
    private VedioConfig vedioConfig;

    /**
     * Filled only in mainLinksUp, which runs before any test, so every mainLinks.get(e) in a test
     * finds a logged-in link.
     */
    private final Map<Edition, ServerSocket> servers = new HashMap<>();
    private final Map<Edition, SuperiorLink> mainLinks = new HashMap<>();

    static Stream<Edition> editions() {
        return Stream.of(E2011, E2019);
    }

    /** Per edition a platform whose main link is logged in. */
    @BeforeAll
    void mainLinksUp() throws Exception {
        for (Edition e : new Edition[]{E2011, E2019}) {
            ServerSocket server = new ServerSocket(0);
            servers.put(e, server);
            insertPlatform(e.platId(), e.centerId(), e.protocolType(), server.getLocalPort());
            t809Manager.getT809PlatFormByPlatId(e.platId(), true);
            post(0x1001, e.platId(), null);
            SuperiorLink link = SuperiorLink.accept(server, e.centerId(), e.v2019());
            link.login(0, 6);
            mainLinks.put(e, link);
            // Polls every 50 ms for at most 10 seconds until the main channel is usable; on
            // timeout the loop just ends, and the failure shows up later as a missing frame.
            long end = System.currentTimeMillis() + 10_000;
            while (!t809Manager.isSendMessageToMainChannel(e.platId()) && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
        }
    }

    @AfterAll
    void mainLinksDown() throws Exception {
        for (Edition e : mainLinks.keySet()) {
            mainLinks.get(e).close();
            servers.get(e).close();
        }
    }

    /** Big-endian body writer with fixed-width GBK strings. */
    static final class Body {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        /**
         * ByteArrayOutputStream.write(int) keeps only the low 8 bits, which the wider writers rely
         * on when they pass unshifted values.
         */
        Body b(int v) {
            out.write(v);
            return this;
        }

        /**
         * w(0x1234) writes 0x12 then 0x34.
         */
        Body w(int v) {
            return b(v >> 8).b(v);
        }

        Body dw(long v) {
            // The high 16 bits go first; the int casts and b's 8-bit truncation drop everything
            // else, so dw(0x01020304) writes 01 02 03 04.
            return w((int) (v >> 16)).w((int) v);
        }

        Body q(long v) {
            // The unsigned shift keeps the sign bit from spreading into the high word, and dw(v)
            // then writes only the low 32 bits.
            return dw(v >>> 32).dw(v);
        }

        Body s(String v, int len) {
            // copyOf pads with zero bytes or cuts to len, so every string field has exactly its
            // declared width.
            out.writeBytes(Arrays.copyOf(v.getBytes(GBK), len));
            return this;
        }

        Body raw(byte[] v) {
            out.writeBytes(v);
            return this;
        }

        byte[] get() {
            return out.toByteArray();
        }
    }

    /** VEHICLE_NO, COLOR, DATA_TYPE, DATA_LENGTH, data. */
    private static byte[] vehicle(String plate, int dataType, byte[] data) {
        // The header is 21 + 1 + 2 + 4 = 28 bytes; the colour is always 2, and the length is taken
        // from data so it always matches.
        return new Body().s(plate, 21).b(2).w(dataType).dw(data.length).raw(data).get();
    }

    /** 2011 GNSS_DATA, 36 bytes, at 2024-3-5 8:7:{second}. */
    private static byte[] gnss2011(int lon, int lat, int second) {
        // Sums to 36 bytes: 8 for date and time, 8 for lon and lat, then 20 more; 90, 50 and 3 are
        // what the tests read back as direction, altitude and state.
        return new Body().b(0).b(5).b(3).w(2024).b(8).b(7).b(second).dw(lon).dw(lat)
                .w(60).w(61).dw(1000).w(90).w(50).dw(3).dw(0).get();
    }

    /** 2019 GNSS_DATA: encrypt, length, 808 location with a mileage item, three platform ids with alarms. */
    private static byte[] gnss2019(int lon, int lat, int second) {
        // The location is 34 bytes, with lat before lon and the time as six BCD bytes (second 9
        // becomes 0x09, 12 would become 0x12); 50, 60 and 90 are placed so the decoded altitude
        // and direction equal the 2011 ones, and the same assertions serve both editions.
        byte[] location = new Body().dw(0).dw(3).dw(lat).dw(lon).w(50).w(60).w(90)
                .raw(new byte[]{0x24, 0x03, 0x05, 0x08, 0x07, (byte) (second / 10 * 16 + second % 10)})
                .b(0x01).b(4).dw(1000).get();
        // 1 + 4 + 34 + 3 × (11 + 4) = 84 bytes, that is 50 plus the location length.
        return new Body().b(0).dw(location.length).raw(location)
                .s("11000000001", 11).dw(0).s("", 11).dw(0).s("", 11).dw(0).get();
    }

    private static byte[] gnss(Edition e, int lon, int lat) {
        // Both editions use second 9, which businessFramesReachF3Decoded asserts.
        return e.v2019() ? gnss2019(lon, lat, 9) : gnss2011(lon, lat, 9);
    }

    /** The decoded body of the next message to f3eurekaprotocol for this platform, id and data type. */
    private static JSONObject forwarded(String platId, int msgId, Integer dataType) throws InterruptedException {
        // A null dataType matches any data type; the returned object is data.msgBody of the first
        // matching message.
        return awaitF3(m -> platId.equals(m.getJSONObject("desc").getString("t809PlatId"))
                && m.getJSONObject("desc").getIntValue("msgID") == msgId
                && (dataType == null || dataType.equals(m.getJSONObject("data").getJSONObject("msgBody").getInteger("dataType"))))
                .getJSONObject("data").getJSONObject("msgBody");
    }

    /** 0x1200/0x120A from f3eurekaprotocol, which caches the driver and goes out on the main link. */
    private T809Frames.Frame reportDriver(Edition e, String plate, String name) throws Exception {
        // The strings come back later in fixed widths of 16, 20, 40 and 200 bytes.
        JSONObject driver = JSONObject.of("driverName", name, "driverId", "110101199001011234", "licence", "L-" + plate,
                "orgName", "运输公司", "validDate", 1893456000L);
        JSONObject message = JSONObject.of(
                "desc", JSONObject.of("msgID", 0x1200, "t809PlatId", e.platId(), "sourceDataType", 0x920A, "sourceMsgSn", 0),
                "data", JSONObject.of("msgHead", JSONObject.of("msgID", 0x1200),
                        "msgBody", JSONObject.of("vehicleNo", plate, "vehicleColor", 2, "dataType", 0x120A, "data", driver)));
        post(message);
        // The caller gets the sent frame, with its serial and body, which the retransmission test
        // replays.
        return mainLinks.get(e).read(0x1200);
    }

    private static String gbk(ByteBuffer buf, int len) {
        byte[] bytes = new byte[len];
        buf.get(bytes);
        // Strips the zero padding that s writes, so padded fields compare equal to their plain
        // text.
        return new String(bytes, GBK).replace("\0", "");
    }

    @ParameterizedTest
    @MethodSource("editions")
    void businessFramesReachF3Decoded(Edition e) throws Exception {
        String id = e.platId();
        try (SuperiorLink branch = SuperiorLink.dial(e.branchPort(), e.centerId(), e.v2019())) {
            // 4 + 8 + 8 = 20 bytes; only the first and last values are checked.
            branch.send(0x9101, new Body().dw(1234).q(1000).q(2000).get());
            JSONObject total = forwarded(id, 0x9101, null);
            assertEquals(1234, total.getIntValue("total"));
            assertEquals(2000L, total.getLongValue("endTime"));

            branch.send(0x9200, vehicle("京T6001", 0x9202, gnss(e, 116397128, 39916527)));
            JSONObject position = forwarded(id, 0x9200, 0x9202);
            assertEquals("京T6001", position.getString("vehicleNo"));
            JSONObject gps = position.getJSONObject("data").getJSONObject("gps");
            assertEquals(116397128, gps.getIntValue("lon"));
            assertEquals(39916527, gps.getIntValue("lat"));
            // fields after the position stay in place
            assertEquals(90, gps.getIntValue("direction"));
            assertEquals(50, gps.getIntValue("altitude"));
            assertEquals(3, gps.getIntValue("state"));
            assertEquals(9, gps.getIntValue("second"));

            // The object id is 12 bytes wide in 2011 and 20 in 2019, and only 2019 adds the extra
            // byte after it.
            Body check = new Body().b(1).s("t6-obj", e.v2019() ? 20 : 12);
            if (e.v2019()) {
                check.b(5);
            }
            byte[] question = "今天值班的是谁".getBytes(GBK);
            byte[] checkData = check.dw(77).dw(question.length).raw(question).get();
            // Frames of this id have no vehicle header: data type, length and data only.
            branch.send(0x9300, new Body().w(0x9301).dw(checkData.length).raw(checkData).get());
            JSONObject platformCheck = forwarded(id, 0x9300, 0x9301).getJSONObject("data");
            assertEquals("t6-obj", platformCheck.getString("objectId"));
            assertEquals(77, platformCheck.getIntValue("infoId"));
            assertEquals("今天值班的是谁", platformCheck.getString("infoContent"));

            // The 2019 body opens with an 11-byte id, a time, a type word and an info id; the 2011
            // body opens with a byte, a type word, the time and the info id. The tail added next
            // is the same for both.
            Body urge = e.v2019() ? new Body().s("11000000001", 11).q(1700000000L).w(0x1402).dw(88)
                    : new Body().b(1).w(2).q(1700000000L).dw(88);
            byte[] urgeData = urge.q(1700003600L).b(1).s("张三", 16).s("13800000000", 20).s("a@b.cn", 32).get();
            // The 2019 frame has no plate header, while the 2011 frame wraps the data in one.
            branch.send(0x9400, e.v2019() ? new Body().w(0x9401).dw(urgeData.length).raw(urgeData).get()
                    : vehicle("京T6001", 0x9401, urgeData));
            JSONObject supervision = forwarded(id, 0x9400, 0x9401).getJSONObject("data");
            assertEquals(1700000000L, supervision.getLongValue("warnTime"));
            assertEquals(1700003600L, supervision.getLongValue("supervisionEndTime"));
            assertEquals("张三", supervision.getString("supervisor"));
            assertEquals("a@b.cn", supervision.getString("supervisionEmal"));

            branch.send(0x9500, vehicle("京T6001", 0x9501, new Body().s("13900000000", 20).get()));
            assertEquals("13900000000", forwarded(id, 0x9500, 0x9501).getJSONObject("data").getString("monitorTel"));
        }
    }

    /** DATA_LENGTH sits between the data type and the request. */
    @Test
    void sichuanWarnStatisticsRequestReachesF3() throws Exception {
        // Port 1 is stored, and no main link is brought up; this protocol type is served on port
        // 19019 with the 2019 layout.
        insertPlatform("t6-2302", 7603, 2302, 1);
        t809Manager.getT809PlatFormByPlatId("t6-2302", true);
        try (SuperiorLink branch = SuperiorLink.dial(19019, 7603, true)) {
            // A word plus a quad is 10 bytes, which comes back as dataLength.
            branch.send(0x9400, vehicle("川A6001", 0x9405, new Body().w(0x0101).q(1700000000L).get()));
            JSONObject request = forwarded("t6-2302", 0x9400, 0x9405);
            assertEquals("川A6001", request.getString("vehicleNo"));
            assertEquals(10, request.getIntValue("dataLength"));
            assertEquals(0x0101, request.getJSONObject("data").getIntValue("warnType"));
            assertEquals(1700000000L, request.getJSONObject("data").getLongValue("warnTime"));
        }
    }

    @ParameterizedTest
    @MethodSource("editions")
    void videoRequestsAreHandedOnAndAnsweredAtOnce(Edition e) throws Exception {
        // A 64-byte zero-padded code, shared by the live and playback requests.
        byte[] auth = new Body().s("auth-t6", 64).get();
        try (SuperiorLink branch = SuperiorLink.dial(e.branchPort(), e.centerId(), e.v2019())) {
            branch.send(0x9800, vehicle("京T6002", 0x9801, new Body().b(1).b(0).raw(auth).get()));
            assertEquals(1, forwarded(e.platId(), 0x9800, 0x9801).getJSONObject("data").getIntValue("channelId"));
            // The immediate answer goes out on the main link, not on the branch link the request
            // came in on.
            ByteBuffer live = mainLinks.get(e).read(0x1800).buf();
            assertEquals("京T6002", gbk(live, 21));
            // Skips the one colour byte after the 21-byte plate.
            live.get();
            assertEquals(0x1801, live.getShort());
            // 35 = 1 result byte + 32 IP bytes + 2 port bytes.
            assertEquals(35, live.getInt());
            // RESULT, SERVER_IP[32], SERVER_PORT
            assertEquals(0, live.get());
            assertEquals(vedioConfig.getCheckResourceHost(), gbk(live, 32));
            // The mask reads the port unsigned, so ports above 32767 compare correctly.
            assertEquals(vedioConfig.getCheckResourcePort(), live.getShort() & 0xFFFF);

            branch.send(0x9A00, vehicle("京T6002", 0x9A01,
                    new Body().b(1).b(0).b(0).b(0).q(1700000000L).q(1700000600L).raw(auth).get()));
            ByteBuffer playback = mainLinks.get(e).read(0x1A00).buf();
            // 22 skips the 21-byte plate and the colour byte.
            playback.position(22);
            assertEquals(0x1A01, playback.getShort());
            // The same 35 bytes, with the result byte moved to the end.
            assertEquals(35, playback.getInt());
            // SERVER_IP[32], SERVER_PORT, RESULT
            assertEquals(vedioConfig.getCheckResourceHost(), gbk(playback, 32));
            assertEquals(vedioConfig.getCheckResourcePort(), playback.getShort() & 0xFFFF);
            assertEquals(0, playback.get());
        }
    }

    @ParameterizedTest
    @MethodSource("editions")
    void driverRequestForCachedVehicleIsAnsweredOnMainLink(Edition e) throws Exception {
        // Caches the driver for this plate before the branch link asks for it.
        reportDriver(e, "京T6003", "李四");
        try (SuperiorLink branch = SuperiorLink.dial(e.branchPort(), e.centerId(), e.v2019())) {
            // the first frame of this link: serial 1
            branch.send(0x9200, vehicle("京T6003", 0x920A, new byte[0]));
            ByteBuffer answer = mainLinks.get(e).read(0x1200).buf();
            assertEquals("京T6003", gbk(answer, 21));
            answer.get();
            assertEquals(0x120A, answer.getShort());
            // 276 = 16 + 20 + 40 + 200; the 2019 answer adds 6 bytes read next (2 for the
            // request's data type, 4 for its serial) and 8 that this test does not read.
            assertEquals(e.v2019() ? 6 + 276 + 8 : 276, answer.getInt());
            if (e.v2019()) {
                assertEquals(0x920A, answer.getShort() & 0xFFFF);
                // The 2019 answer echoes the request's data type and serial.
                assertEquals(1, answer.getInt());
            }
            assertEquals("李四", gbk(answer, 16));
            assertEquals("110101199001011234", gbk(answer, 20));
            assertEquals("L-京T6003", gbk(answer, 40));
            assertEquals("运输公司", gbk(answer, 200));

            // a vehicle not in the cache is handed on
            branch.send(0x9200, vehicle("京T6099", 0x920A, new byte[0]));
            assertEquals("京T6099", forwarded(e.platId(), 0x9200, 0x920A).getString("vehicleNo"));
        }
    }

    @ParameterizedTest
    @MethodSource("editions")
    void retransmissionRequestResendsCachedFrame(Edition e) throws Exception {
        T809Frames.Frame sent = reportDriver(e, "京T6004", "王五");
        try (SuperiorLink branch = SuperiorLink.dial(e.branchPort(), e.centerId(), e.v2019())) {
            // Start and end serials are both the sent frame's, so the requested range holds
            // exactly one frame.
            byte[] retran = new Body().w(0x120A).b(1).dw(sent.sn()).dw(sent.sn()).q(1700000000L).get();
            branch.send(0x9300, new Body().w(0x9303).dw(retran.length).raw(retran).get());
            T809Frames.Frame again = mainLinks.get(e).read(0x1200);
            // An equal serial and body show the cached frame was resent rather than encoded again
            // with a new serial.
            assertEquals(sent.sn(), again.sn());
            assertArrayEquals(sent.body(), again.body());
        }
    }

    @Test
    void serialNoticeContinuesTheSequence() throws Exception {
        try (SuperiorLink branch = SuperiorLink.dial(19019, E2019.centerId(), true)) {
            byte[] list = new Body().b(1).w(0x120A).dw(700).q(1700000000L).get();
            // The data type appears both before the length and again inside the list.
            branch.send(0x9103, new Body().w(0x9103).dw(list.length).raw(list).get());
            // the link test is answered after the notice is handled
            branch.send(0x9005, new byte[0]);
            branch.read(0x9006);
        }
        // After the notice set the serial to 700, the next frame on this platform's main link is
        // numbered 701.
        assertEquals(701, reportDriver(E2019, "京T6005", "赵六").sn());
    }

    private static BranchVehicleInfo decode(int protocolType, int msgId, byte[] body) {
        // Only the protocol type is set, which is all the decoders are given here beyond the
        // message id and body.
        T809PlatformParam platform = new T809PlatformParam();
        platform.setProtocolType(protocolType);
        // The first decoder that returns non-null wins; if none does, the test fails with an
        // AssertionError.
        for (BodyDecoder decoder : BodyDecoder.getDecoder(protocolType)) {
            T809MsgBody decoded = decoder.decode(msgId, Unpooled.wrappedBuffer(body), platform);
            if (decoded != null) {
                return (BranchVehicleInfo) decoded;
            }
        }
        throw new AssertionError("not decoded");
    }

    /** Each GNSS block of a batch is read whole: 36 bytes (2011), 50 + its length (2019). */
    @ParameterizedTest
    @ValueSource(ints = {1, 100})
    void batchPositionsKeepTheirBlockWidth(int protocolType) {
        boolean v2019 = protocolType == 100;
        // The count byte is 2, so the second block starts at offset 1 + 36 = 37 (2011) or 1 + 84 =
        // 85 (2019); a wrong width would shift every field read from it.
        byte[] batch = new Body().b(2)
                .raw(v2019 ? gnss2019(116000001, 39000001, 1) : gnss2011(116000001, 39000001, 1))
                .raw(v2019 ? gnss2019(116000002, 39000002, 2) : gnss2011(116000002, 39000002, 2)).get();
        ReGpsInfo info = (ReGpsInfo) decode(protocolType, 0x9200, vehicle("京T6006", 0x9203, batch)).getData();
        VehicleGps second = info.getGpsList().get(1);
        assertEquals(116000002, second.getLon());
        assertEquals(39000002, second.getLat());
        assertEquals(2, second.getSecond());
        assertEquals(90, second.getDirection());
    }

    /** The GNSS block after the 1078 authorisation code is read only when present. */
    @ParameterizedTest
    @ValueSource(booleans = {true, false})
    void trailingGnssIsOptional(boolean withGnss) {
        // Without the GNSS block the body ends right after the 64-byte code.
        Body request = new Body().b(2).b(1).s("auth-t6", 64);
        if (withGnss) {
            request.raw(gnss2011(116000003, 39000003, 3));
        }
        // Only the 2011 decoders are used here, and the block appended is a 2011 one.
        RealVideoStartUp startUp = (RealVideoStartUp) decode(1, 0x9800, vehicle("京T6007", 0x9801, request.get())).getData();
        assertEquals("auth-t6", startUp.getAuthorizeCode());
        if (withGnss) {
            assertEquals(116000003, startUp.getGnssData().getLon());
            assertEquals(39000003, startUp.getGnssData().getLat());
        } else {
            assertNull(startUp.getGnssData());
        }
    }
}
