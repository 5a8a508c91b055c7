/*
 * Sends down-link frames of several 809 editions from a fake superior platform and checks that
 * each one reaches f3eurekaprotocol as a decoded JSON message body. It also checks that the notice
 * 0x9007 is handled on the main link without breaking that link. Five platforms are registered
 * once for the class; PER_CLASS lets that @BeforeAll method be non-static. Each parameter row
 * gives only the data after the vehicle header. The test builds the plate header itself, dials the
 * edition's branch port, and waits for the matching F3 message. It then walks each dotted path of
 * the expected text through the JSON and compares the leaf as a string.
 */
package com.zw.eureka809.handle.t809;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson2.JSONObject;
import com.zw.eureka809.ServiceTestBase;
import com.zw.eureka809.SuperiorLink;
import com.zw.eureka809.handle.t809.DownLinkBusinessTest.Body;
import com.zw.eureka809.manager.T809Manager;

import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.util.HexFormat;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

/**
 * The down-link groups not in DownLinkBusinessTest: a frame on the branch link reaches
 * f3eurekaprotocol decoded; and 0x9007 on the main link.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class DownLinkGroupsTest extends ServiceTestBase {

    /**
     * platId names the platform row and the F3 message; centerId is put in every frame; branchPort
     * is the port the test dials for the branch link; v2019 picks the 2019 frame layout for
     * SuperiorLink.
     */
    record Edition(String platId, int centerId, int protocolType, int branchPort, boolean v2019) {
    }

    /**
     * Editions with v2019 false dial 19013 and those with true dial 19019, so several platforms
     * share one port and differ only by centre id and platform id.
     */
    private static final Edition E2011 = new Edition("t6b-2011", 7650, 1, 19013, false);
    private static final Edition E2019 = new Edition("t6b-2019", 7651, 100, 19019, true);
    private static final Edition E1603 = new Edition("t6b-1603", 7652, 1603, 19013, false);
    private static final Edition EFORK = new Edition("t6b-fork", 7654, 28, 19019, true);
    private static final Edition E2302 = new Edition("t6b-2302", 7655, 2302, 19019, true);
    private static final String PLATE = "京B7650";
    /**
     * Forty characters fill the 40-byte alarm number field exactly, and 64 characters fill the
     * 64-byte owner id, so no padding is left to trim.
     */
    private static final String WARN_NO = "0123456789".repeat(4);
    private static final String OWNER_ID = "0123456789ABCDEF".repeat(4);

    @Autowired
    private T809Manager t809Manager;

    @BeforeAll
    void platforms() {
        // Each platform is inserted and then fetched through T809Manager before any test sends a
        // frame for it.
        for (Edition e : new Edition[]{E2011, E2019, E1603, EFORK, E2302}) {
            insertPlatform(e.platId(), e.centerId(), e.protocolType(), 1);
            t809Manager.getT809PlatFormByPlatId(e.platId(), true);
        }
    }

    /**
     * Common prefix of the two video rows: one byte, start 1700000000, end 1700000600 (600 s
     * later), an eight-byte zero and three single bytes, 28 bytes in all. The caller appends its
     * own tail.
     */
    private static Body video() {
        return new Body().b(1).q(1700000000L).q(1700000600L).q(0).b(0).b(1).b(0);
    }

    /** edition, msg id, data type, data after the vehicle header, expected "path=value,...". */
    static Stream<Arguments> groups() {
        HexFormat hex = HexFormat.of();
        // Expected values are read straight from the bytes, e.g. w(0x1208) gives sourceDataType
        // 4616 and the 23 GBK bytes of the static text give dataLength 23. The 1603 position is
        // 1+2+5+4+4+2+2+2+4+1 = 27 bytes.
        return Stream.of(
                Arguments.of(E2019, 0x9102, 0x9102, new Body().s("t6b-plat", 11).q(1700000000L).q(1700003600L).get(),
                        "platformId=t6b-plat,startTime=1700000000,endTime=1700003600"),
                Arguments.of(E2019, 0x9200, 0x9204, "0;11:=T;LSVT6B0001:=VIN".getBytes(Charset.forName("GBK")),
                        "dataLength=23,data.vehicleStatic.transType=11,data.vehicleStatic.vin=LSVT6B0001"),
                Arguments.of(E2011, 0x9200, 0x9205, new byte[]{3}, "data.reasonCode=3"),
                Arguments.of(E2019, 0x9200, 0x9206, new byte[]{4}, "data.reasonCode=4"),
                Arguments.of(E2011, 0x9200, 0x9207, new byte[]{1}, "data.result=1"),
                Arguments.of(E2019, 0x9200, 0x9208, new Body().w(0x1208).dw(77).b(2).get(),
                        "sourceDataType=4616,sourceMsgSn=77,data.result=2"),
                Arguments.of(E2019, 0x9600, 0x9601, new byte[0], "vehicleNo=" + PLATE),
                Arguments.of(E2011, 0x9C00, 0x9C01, hex.parseHex("54364237363530240305080709010200"),
                        "data.id=T6B7650,data.count=2,data.alarmId=54364237363530240305080709010200"),
                Arguments.of(E2011, 0x9900, 0x9902, video().s("auth-t6b", 64).get(),
                        "data.startTime=1700000000,data.endTime=1700000600,data.memType=0,data.authorizeCode=auth-t6b"),
                Arguments.of(E2019, 0x9B00, 0x9B01, video().dw(1024).s("auth-t6b", 64).get(),
                        "data.endTime=1700000600,data.streamType=1,data.authorizeCode=auth-t6b"),
                // 1603: external vehicle id before the plate, a 27-byte position
                Arguments.of(E1603, 0x9200, 0x9202, new Body().b(0).w(2024).b(3).b(5).b(8).b(7).b(9).dw(116397128)
                                .dw(39916527).w(60).w(90).w(50).dw(3).b(1).get(),
                        "externalVehicleId=EXT7652,data.gps.second=9,data.gps.lon=116397128,data.gps.lat=39916527,"
                                + "data.gps.altitude=50,data.gps.state=3,data.gps.upDown=1"),
                // forklift: no vehicle header, a 40-byte alarm number and a 64-byte owner id
                Arguments.of(EFORK, 0x9400, 0x9404, new Body().s(WARN_NO, 40).get(), "data.warnNo=" + WARN_NO),
                Arguments.of(EFORK, 0x9600, 0x9607, new Body().s(OWNER_ID, 64).get(), "data.ownerId=" + OWNER_ID),
                // Sichuan: the platform check without the 2019 answer time
                Arguments.of(E2302, 0x9300, 0x9301, new Body().b(2).s("t6b-obj", 20).dw(7).dw(4).s("在岗", 4).get(),
                        "data.objectType=2,data.objectId=t6b-obj,data.infoId=7,data.infoContent=在岗"));
    }

    @ParameterizedTest
    @MethodSource("groups")
    void groupReachesF3Decoded(Edition e, int msgId, int dataType, byte[] data, String expected) throws Exception {
        Body body = new Body();
        // 0x9102, 0x9300 and the forklift edition carry no vehicle header, so their data type word
        // comes first.
        if (msgId != 0x9102 && msgId != 0x9300 && e != EFORK) {
            // 1603 puts a 13-byte external vehicle id before the plate; the expected
            // "externalVehicleId=EXT7652" checks it.
            if (e == E1603) {
                body.s("EXT7652", 13);
            }
            // The plate is padded to 21 bytes and followed by the colour byte 2.
            body.s(PLATE, 21).b(2);
        }
        // The data type word and a dword length of the raw data close the header; the length is
        // what the service uses to find the data's end.
        body.w(dataType).dw(data.length).raw(data);
        try (SuperiorLink branch = SuperiorLink.dial(e.branchPort(), e.centerId(), e.v2019())
                .uncounted(e == E1603 ? 2 : 0)) {
            branch.send(msgId, body.get());
            // The filter matches on both platform id and message id, so an F3 message left by
            // another row or another test class is not taken.
            JSONObject msgBody = awaitF3(m -> e.platId().equals(m.getJSONObject("desc").getString("t809PlatId"))
                    && m.getJSONObject("desc").getIntValue("msgID") == msgId)
                    .getJSONObject("data").getJSONObject("msgBody");
            assertEquals(dataType, msgBody.getIntValue("dataType"));
            // A pair such as "data.gps.lon=116397128" splits into the path [data, gps, lon]; the
            // loop steps into data and then gps, and compares getString("lon") with "116397128".
            // Keys must not hold '=' and values must not hold ','.
            for (String pair : expected.split(",")) {
                String[] path = pair.substring(0, pair.indexOf('=')).split("\\.");
                JSONObject node = msgBody;
                for (int i = 0; i < path.length - 1; i++) {
                    node = node.getJSONObject(path[i]);
                }
                assertEquals(pair.substring(pair.indexOf('=') + 1), node.getString(path[path.length - 1]), pair);
            }
        }
    }

    /** The superior's notice 0x9007 on the main link is decoded and the link stays up. */
    @Test
    @ExtendWith(OutputCaptureExtension.class)
    void branchDisconnectNoticeOnMainLinkIsTaken(CapturedOutput output) throws Exception {
        // The server socket plays the superior's main-link listener on a free port.
        try (ServerSocket server = new ServerSocket(0)) {
            insertPlatform("t6b-main", 7653, 1, server.getLocalPort());
            t809Manager.getT809PlatFormByPlatId("t6b-main", true);
            // 0x1001 from f3eurekaprotocol makes the service dial the socket bound above.
            post(0x1001, "t6b-main", null);
            try (SuperiorLink main = SuperiorLink.accept(server, 7653, false)) {
                // Answers the login with result 0 and verify code 7653, so the main link counts as
                // up before 0x9007 arrives.
                main.login(0, 7653);
                main.send(0x9007, new byte[]{2});
                // Polls the captured console output every 50 ms for up to 10 s, for a line with
                // the platform id and ending in the error code ":2".
                long end = System.currentTimeMillis() + 10_000;
                // the handler logs the decoded error code
                while (!output.getOut().lines().anyMatch(l -> l.contains("t6b-main,") && l.endsWith(":2"))) {
                    assertTrue(System.currentTimeMillis() < end, "0x9007 not taken");
                    Thread.sleep(50);
                }
                // the link still carries the logout
                post(0x1003, "t6b-main", null);
                main.read(0x1003);
            }
        }
    }
}
