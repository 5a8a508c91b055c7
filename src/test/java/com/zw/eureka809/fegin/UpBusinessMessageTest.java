package com.zw.eureka809.fegin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.utils.T809ConstantUtil;
import com.zw.eureka809.ServiceTestBase;
import com.zw.eureka809.SuperiorLink;
import com.zw.eureka809.T809Frames;
import com.zw.eureka809.manager.T809Manager;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Objects;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Up-link business messages, one per protocol set: POST /receivef3/message → main link → the bytes
 * the superior (this test) reads, field by field; the serial-number rules; the 1603 cipher; the
 * exchange apply/cancel, the 2019 control and static answers with their source type and serial, the
 * platform check answers, the authorize codes and the batch 0x14000.
 */
class UpBusinessMessageTest extends ServiceTestBase {

    private static final Charset GBK = Charset.forName("GBK");

    private static final String PLATE = "京A7T07";

    /** The ADAS / DSM alarm of a 0x1402 from a protocol 0x10 platform, as f3eurekaprotocol sends it. */
    private static final String ALARM = """
            {"warnId":16909060,"signStatus":1,"alarmEvent":2,"level":1,"frontVehicleSpeed":60,"frontVehicleDistance":10,
            "deviationType":1,"roadMarkings":2,"roadMarkingsData":3,"fatigueLevel":5,"gpsSpeed":70,"altitude":50,
            "originalLatitude":30000000,"originalLongitude":120000000,"gpsTime":"260101120000","vehicleStatus":258,
            "deviceNumber":"DEV0001","time":"260101120001","serialNumber":3,"mediaCount":2,"reserve":0}""";

    @Autowired
    private T809Manager t809Manager;

    private ServerSocket server;
    private SuperiorLink link;
    private String platId;

    @AfterEach
    void stop() throws Exception {
        if (platId != null) {
            // logs out, so the service does not dial the closed port again
            post(0x1003, platId, null);
        }
        if (link != null) {
            link.close();
        }
        server.close();
    }

    /** A platform whose main link is logged in to this test as its superior. */
    private void up(String id, int centerId, int protocolType) throws Exception {
        server = new ServerSocket(0);
        insertPlatform(id, centerId, protocolType, server.getLocalPort());
        platId = id;
        post(0x1001, id, null);
        link = SuperiorLink.accept(server, centerId, T809ConstantUtil.get2019ProtocolType(protocolType))
                .uncounted(protocolType == 1603 ? 2 : 0);
        link.login(0, 1234);
        long end = System.currentTimeMillis() + 10_000;
        while (!Objects.equals(t809Manager.getT809PlatformParamByPlateId(id).getMainStatus(), 1)) {
            assertTrue(System.currentTimeMillis() < end, "login not taken");
            Thread.sleep(50);
        }
    }

    /** Posts a command as f3eurekaprotocol does, with the sender's serial in the head. */
    private void send(int msgId, int msgSn, Object body) {
        post(JSONObject.of("desc", JSONObject.of("msgID", msgId, "t809PlatId", platId), "data",
                JSONObject.of("msgHead", JSONObject.of("msgID", msgId, "msgSN", msgSn), "msgBody", body)));
    }

    private static JSONObject vehicle(int dataType, Object data) {
        return JSONObject.of("vehicleNo", PLATE, "vehicleColor", 2, "dataType", dataType, "data", data);
    }

    private static byte[] gbk(String s, int length) {
        return Arrays.copyOf(s.getBytes(GBK), length);
    }

    /** 2011 0x1200/0x1400 body: VEHICLE_NO 21, VEHICLE_COLOR, DATA_TYPE, DATA_LENGTH, module. */
    private static byte[] vehicleBody(int dataType, ByteBuf module) {
        return ByteBufUtil.getBytes(Unpooled.buffer().writeBytes(gbk(PLATE, 21)).writeByte(2).writeShort(dataType)
                .writeInt(module.readableBytes()).writeBytes(module));
    }

    /** Body without the vehicle: DATA_TYPE, DATA_LENGTH, module. */
    private static byte[] typedBody(int dataType, ByteBuf module) {
        return ByteBufUtil.getBytes(Unpooled.buffer().writeShort(dataType).writeInt(module.readableBytes()).writeBytes(module));
    }

    @Test
    void activeSafetyPhotoOf2011() throws Exception {
        up("t7-2011", 7701, 1);
        send(0x1200, 1, vehicle(0x1241, JSONObject.of("driver", "张三", "driverNo", "D42", "photoType", 1,
                "photo", new byte[]{1, 2, 3})));
        T809Frames.Frame frame = link.read(0x1200);
        assertEquals(7701, frame.centerId());
        byte[] driver = "张三".getBytes(GBK);
        // DRIVER_LEN, DRIVER, DRIVER_NO_LEN, DRIVER_NO, PHOTO_LEN, PHOTO_TYPE, PHOTO
        assertArrayEquals(vehicleBody(0x1241, Unpooled.buffer().writeByte(driver.length).writeBytes(driver)
                .writeByte(3).writeBytes(gbk("D42", 3)).writeInt(3).writeByte(1).writeBytes(new byte[]{1, 2, 3})), frame.body());
    }

    @ParameterizedTest
    @CsvSource({"t7-wfork, 7728, 28", "t7-wzw, 7711, 1011"})
    void warnInfoOf2019Sets(String id, int centerId, int protocolType) throws Exception {
        up(id, centerId, protocolType);
        send(0x1400, 777, vehicle(0x1402, JSONObject.of("warnSrc", 1, "warnType", 2, "warnTime", 1000L, "startTime", 2000L,
                "endTime", 3000L).fluentPut("platformId", "SUP00000001").fluentPut("drvLineId", 5).fluentPut("infoContent", "超速")));
        T809Frames.Frame frame = link.read(0x1400);
        // 0x1402 keeps the sender's serial
        assertEquals(777, frame.sn());
        assertEquals(centerId, frame.centerId());
        // SOURCE_PLATFORM_ID 11, WARN_TYPE, WARN_TIME, START_TIME, END_TIME, VEHICLE_NO 21, COLOR,
        // PLATFORM_ID 11 of the warned platform, DRV_LINE_ID, INFO_LENGTH, INFO_CONTENT
        assertArrayEquals(typedBody(0x1402, Unpooled.buffer().writeBytes(gbk("P" + id, 11)).writeShort(2).writeLong(1000)
                .writeLong(2000).writeLong(3000).writeBytes(gbk(PLATE, 21)).writeByte(2).writeBytes(gbk("SUP00000001", 11))
                .writeInt(5).writeInt(4).writeBytes("超速".getBytes(GBK))), frame.body());
        // 0x1405 check answer: VEHICLE_NO 21, COLOR, SOURCE_DATA_TYPE, SOURCE_MSG_SN, SOURCE_PLATFORM_ID 11 of this
        // platform, WARN_TYPE, WARN_TIME, START_TIME, END_TIME, PLATFORM_ID 11, DRV_LINE_ID, INFO_LENGTH, INFO_CONTENT
        send(0x1400, 778, vehicle(0x1405, JSONObject.of("warnType", 2, "warnTime", 1000L, "startTime", 2000L, "endTime", 3000L)
                .fluentPut("platformId", "SUP00000001").fluentPut("drvLineId", 5).fluentPut("infoContent", "超速"))
                .fluentPut("sourceDataType", 0x9405).fluentPut("sourceMsgSn", 321));
        assertArrayEquals(typedBody(0x1405, Unpooled.buffer().writeBytes(gbk(PLATE, 21)).writeByte(2).writeShort(0x9405)
                .writeInt(321).writeBytes(gbk("P" + id, 11)).writeShort(2).writeLong(1000).writeLong(2000).writeLong(3000)
                .writeBytes(gbk("SUP00000001", 11)).writeInt(5).writeInt(4).writeBytes("超速".getBytes(GBK))), link.read(0x1400).body());
    }

    @ParameterizedTest
    @CsvSource({"t7-adas, 7716, 100", "t7-dsm, 7717, 101", "t7-warn, 7718, 2"})
    void warnInfoOfProtocol0x10(String id, int centerId, int warnType) throws Exception {
        up(id, centerId, 0x10);
        String content = warnType == 2 ? "疲劳驾驶" : ALARM;
        send(0x1400, 1, vehicle(0x1402, JSONObject.of("warnSrc", 1, "warnType", warnType, "warnTime", 1000L,
                "infoId", 0x0A0B0C0D, "infoContent", content)));
        // WARN_SRC, WARN_TYPE, WARN_TIME, INFO_ID (once), INFO_LENGTH, INFO_CONTENT
        ByteBuf module = Unpooled.buffer().writeByte(1).writeShort(warnType).writeLong(1000).writeInt(0x0A0B0C0D);
        if (warnType == 2) {
            module.writeInt(8).writeBytes(content.getBytes(GBK));
        } else {
            // the ADAS (0x64) / DSM (0x65) block, vehicle status a WORD
            ByteBuf block = Unpooled.buffer().writeInt(0x01020304).writeByte(1).writeByte(2).writeByte(1);
            if (warnType == 100) {
                block.writeByte(60).writeByte(10).writeByte(1).writeByte(2).writeByte(3);
            } else {
                block.writeByte(5).writeInt(0);
            }
            block.writeByte(70).writeShort(50).writeInt(30000000).writeInt(120000000)
                    .writeBytes(new byte[]{0x26, 1, 1, 0x12, 0, 0}).writeShort(0x0102).writeBytes(gbk("DEV0001", 7))
                    .writeBytes(new byte[]{0x26, 1, 1, 0x12, 0, 1}).writeByte(3).writeByte(2).writeByte(0);
            assertEquals(47, block.readableBytes());
            module.writeInt(47).writeBytes(block);
        }
        assertArrayEquals(vehicleBody(0x1402, module), link.read(0x1400).body());
    }

    @Test
    void checkAnswerOf2019() throws Exception {
        up("t7-check19", 7719, 100);
        send(0x1300, 1, JSONObject.of("dataType", 0x1301, "data", JSONObject.of("objectType", 2, "responder", "张三",
                "responderTel", "13800000000", "objectId", "OBJ-0123456789-ABCDE", "sourceMsgSn", 4242)
                .fluentPut("infoContent", "在岗")));
        // OBJECT_TYPE, RESPONDER 16, RESPONDER_TEL 20, OBJECT_ID 20, SOURCE_DATA_TYPE, SOURCE_MSG_SN,
        // INFO_LENGTH, INFO_CONTENT
        assertArrayEquals(typedBody(0x1301, Unpooled.buffer().writeByte(2).writeBytes(gbk("张三", 16))
                .writeBytes(gbk("13800000000", 20)).writeBytes(gbk("OBJ-0123456789-ABCDE", 20)).writeShort(0x9301)
                .writeInt(4242).writeInt(4).writeBytes("在岗".getBytes(GBK))), link.read(0x1300).body());
    }

    @Test
    void checkAnswerOfSichuan() throws Exception {
        up("t7-2302", 7723, 2302);
        send(0x1300, 1, JSONObject.of("dataType", 0x1301, "data", JSONObject.of("objectType", 2,
                "objectId", "OBJ-0123456789-ABCDE", "infoId", 9, "infoContent", "在岗")));
        T809Frames.Frame frame = link.read(0x1300);
        assertEquals(7723, frame.centerId());
        // OBJECT_TYPE, OBJECT_ID 20, INFO_ID, INFO_LENGTH, INFO_CONTENT
        assertArrayEquals(typedBody(0x1301, Unpooled.buffer().writeByte(2).writeBytes(gbk("OBJ-0123456789-ABCDE", 20))
                .writeInt(9).writeInt(4).writeBytes("在岗".getBytes(GBK))), frame.body());
    }

    @Test
    void oilSupplementBodyIsEncrypted() throws Exception {
        up("t7-oil", 7760, 1603);
        send(0x1300, 1, JSONObject.of("companyId", "C7", "dataType", 0x1301, "data", JSONObject.of("content", "油量")));
        // the declared length leaves out 2 bytes (checked by the link)
        T809Frames.Frame frame = link.read(0x1300);
        assertEquals(7760, frame.centerId());
        assertEquals(1, frame.encryptFlag());
        // COMPANY_ID 13, DATA_TYPE, DATA_LENGTH, DATA
        byte[] plain = ByteBufUtil.getBytes(Unpooled.buffer().writeBytes(gbk("C7", 13)).writeShort(0x1301).writeInt(4)
                .writeBytes("油量".getBytes(GBK)));
        assertFalse(Arrays.equals(plain, frame.body()));
        // the superior's constants M1/IA1/IC1 and the frame's key read it back
        assertArrayEquals(plain, T809Frames.decrypt(frame));
    }

    @Test
    void serialNumbersFollowTheRules() throws Exception {
        up("t7-sn", 7702, 1);
        // other data types: the next of the platform's own sequence for the data type, whatever the sender gave
        send(0x1200, 555, vehicle(0x1201, null));
        send(0x1200, 555, vehicle(0x1205, null));
        send(0x1200, 555, vehicle(0x1201, null));
        assertEquals(1, link.read(0x1200).sn());
        assertEquals(1, link.read(0x1200).sn());
        assertEquals(2, link.read(0x1200).sn());
        // the 1078 answers share one sequence of their own
        send(0x1800, 555, vehicle(0x1802, JSONObject.of("result", 0)));
        send(0x1A00, 555, vehicle(0x1A02, JSONObject.of("result", 0)));
        send(0x1800, 555, vehicle(0x1802, JSONObject.of("result", 0)));
        assertEquals(1, link.read(0x1800).sn());
        assertEquals(2, link.read(0x1A00).sn());
        assertEquals(3, link.read(0x1800).sn());
    }

    private JSONObject desc(int msgId) {
        return JSONObject.of("msgID", msgId, "t809PlatId", platId);
    }

    /** Posts a command with its own desc (source type and serial). */
    private void send(JSONObject desc, Object body) {
        int msgId = desc.getIntValue("msgID");
        post(JSONObject.of("desc", desc, "data",
                JSONObject.of("msgHead", JSONObject.of("msgID", msgId, "msgSN", 1), "msgBody", body)));
    }

    @Test
    void applyAndCancelExchange() throws Exception {
        up("t7b-exch", 7771, 1);
        // ExchangeManager offers no reader: its record is not checked here, only the frames sent
        send(desc(0x1200), vehicle(0x1207, JSONObject.of("startTime", 1000L, "endTime", 2000L)));
        T809Frames.Frame frame = link.read(0x1200);
        assertEquals(7771, frame.centerId());
        // START_TIME, END_TIME
        assertArrayEquals(vehicleBody(0x1207, Unpooled.buffer().writeLong(1000).writeLong(2000)), frame.body());
        send(desc(0x1200), vehicle(0x1208, null));
        // no module
        assertArrayEquals(vehicleBody(0x1208, Unpooled.buffer()), link.read(0x1200).body());
    }

    @Test
    void controlAnswerOf2019TakesTheSourceFromDesc() throws Exception {
        up("t7b-ctrl19", 7772, 100);
        send(desc(0x1500).fluentPut("sourceDataType", 0x9501).fluentPut("sourceMsgSn", 4242),
                vehicle(0x1501, JSONObject.of("result", 1)));
        // SOURCE_DATA_TYPE, SOURCE_MSG_SN, RESULT
        assertArrayEquals(vehicleBody(0x1501, Unpooled.buffer().writeShort(0x9501).writeInt(4242).writeByte(1)),
                link.read(0x1500).body());
        // a desc without the source serial sends 0
        send(desc(0x1500).fluentPut("sourceDataType", 0x9501), vehicle(0x1501, JSONObject.of("result", 0)));
        assertArrayEquals(vehicleBody(0x1501, Unpooled.buffer().writeShort(0x9501).writeInt(0).writeByte(0)),
                link.read(0x1500).body());
    }

    @Test
    void staticInfoAnswerOf2019TakesTheSourceFromTheBody() throws Exception {
        up("t7b-base19", 7774, 100);
        byte[] info = "VIN:=LGB12345;VEHICLE_NO:=京B7T77".getBytes(GBK);
        send(desc(0x1600), vehicle(0x1601, JSONObject.of("bytes", info))
                .fluentPut("sourceDataType", 0x9601).fluentPut("sourceMsgSn", 77));
        // SOURCE_DATA_TYPE, SOURCE_MSG_SN, CAR_INFO
        assertArrayEquals(vehicleBody(0x1601, Unpooled.buffer().writeShort(0x9601).writeInt(77).writeBytes(info)),
                link.read(0x1600).body());
    }

    @Test
    void authorizeCodesAreStoredAndSent() throws Exception {
        up("t7b-auth", 7775, 1);
        String code1 = "A".repeat(40) + "1";
        String code2 = "B".repeat(64);
        send(desc(0x1700), JSONObject.of("dataType", 0x1701, "platformId", "SUP00000077",
                "authorizeCode1", code1, "authorizeCode2", code2));
        T809Frames.Frame frame = link.read(0x1700);
        // DATA_TYPE, PLATFORM_ID 11, AUTHORIZE_CODE_1 64, AUTHORIZE_CODE_2 64
        assertArrayEquals(ByteBufUtil.getBytes(Unpooled.buffer().writeShort(0x1701).writeBytes(gbk("SUP00000077", 11))
                .writeBytes(gbk(code1, 64)).writeBytes(gbk(code2, 64))), frame.body());
        T809PlatformParam cached = t809Manager.getT809PlatFormByPlatId("t7b-auth").getPlatformParam();
        assertEquals(code1, cached.getAuthorizeCode1());
        assertEquals(code2, cached.getAuthorizeCode2());
    }

    @Test
    void batchSendsEachMessageAsItIs() throws Exception {
        up("t7b-batch", 7776, 1);
        JSONArray list = new JSONArray();
        for (int i = 0; i < 2; i++) {
            JSONObject gps = JSON.parseObject("""
                    {"excrypt":0,"day":5,"month":3,"year":2026,"hour":8,"minute":7,"second":9,"lon":%d,"lat":30000000,
                    "vec1":60,"vec2":58,"vec3":1234,"direction":90,"altitude":50,"state":3,"alarm":%d}""".formatted(120000000 + i, i));
            // the sender's own head: its serial, kept, and the centre id the encoder finds the platform by
            list.add(JSONObject.of("msgHead", JSONObject.of("msgID", 0x1200, "msgSN", 900 + i, "msgGNSSCenterId", 7776),
                    "msgBody", vehicle(0x1202, JSONObject.of("gps", gps))));
        }
        post(JSONObject.of("desc", desc(81920), "data", list));
        assertEquals(900, link.read(0x1200).sn());
        assertEquals(901, link.read(0x1200).sn());
        // two frames only: the logout comes next
        post(0x1003, platId, null);
        platId = null;
        assertEquals(0x1003, link.read().msgId());
    }
}
