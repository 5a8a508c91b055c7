/*
 * Produces JSON records on each platform's topic "t809_platform_message-<platId>" in the embedded
 * Kafka broker. The service consumes them and writes 809 frames to a ServerSocket the test owns as
 * the superior platform. The frames are decoded byte by byte to check each protocol type's layout:
 * 1 for 2011, 100 for 2019, 1603, 28 for forklift and 1011 for ZW. position() and message() build
 * every record, with serial 77 in its head. login() posts 0x1001, accepts the connection and
 * answers the login, which starts the consumer, so records produced earlier wait on the topic.
 * Scheduled jobs are called directly rather than waited for. Other checks read the instruct topic,
 * the location count frame and the mail queue.
 */
package com.zw.eureka809.kafka;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.zw.common.domain.t809.T809Message;
import com.zw.common.utils.CoderUtil;
import com.zw.common.utils.DateTimeUtil;
import com.zw.common.utils.SystemTimeClock;
import com.zw.eureka809.ServiceTestBase;
import com.zw.eureka809.SuperiorLink;
import com.zw.eureka809.T809Frames;
import com.zw.eureka809.common.PublicVariable;
import com.zw.eureka809.component.SystemCache;
import com.zw.eureka809.manager.KafkaThreadManager;
import com.zw.eureka809.manager.T809Manager;
import com.zw.eureka809.queue.T809MessageQueue;
import com.zw.eureka809.task.QuartScheduledService;

import io.netty.buffer.Unpooled;

import jakarta.mail.internet.MimeMessage;

import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerConfig;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.kafka.common.serialization.StringSerializer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

/**
 * Records on a platform's topic through ConsumerThread and PlatformMessageHandle to the main link or
 * the queue, the reissue of the queue, late positions of 2011 and 2019, the 1603 login and position,
 * the forklift and ZW safety terminal, the instruct topic, the location count and the alert mail.
 */
class PlatformKafkaTest extends ServiceTestBase {

    /**
     * Format of the locationTime field that decides whether a position is sent alone or held as
     * late.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * Address of the embedded broker, used by the test's own producer and consumer.
     */
    @Value("${spring.embedded.kafka.brokers}")
    String brokers;

    @Autowired
    T809Manager t809Manager;

    @Autowired
    KafkaThreadManager kafkaThreadManager;

    @Autowired
    QuartScheduledService scheduledService;

    @Test
    void recordReachesMainLinkEncoded() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            insertPlatform("t8-up", 7801, 1, server.getLocalPort());
            // the record waits on the topic until the login starts the consumer
            produce("t8-up", position("t8-up", "京A80001", LocalDateTime.now().plusMinutes(1).format(TIME)));
            SuperiorLink link = login(server, "t8-up", 7801, false);

            T809Frames.Frame frame = link.read(0x1200);
            assertEquals(7801, frame.centerId());
            // a position keeps the serial number it came with
            assertEquals(77, frame.sn());
            // Body layout: plate GBK 21 bytes at 0, colour at 21, data type at 22, then a 4-byte
            // data length.
            ByteBuffer body = frame.buf();
            assertEquals("京A80001", CoderUtil.getGBKString(Unpooled.wrappedBuffer(body.array(), 0, 21), 21));
            body.position(22);
            assertEquals(0x1202, body.getShort());
            // 36 bytes of GNSS_DATA in 2011: 1+1+1+2+3 for encrypt and the date-time, 4+4 for lon
            // and lat, 2+2+4 for the three speeds, 2+2 for direction and altitude, and 4+4 for
            // state and alarm.
            assertEquals(36, body.getInt());
            // GNSS_DATA: encrypt, day, month, year, h, m, s, lon, lat, vec1, vec2, vec3, direction, altitude, state, alarm
            assertEquals(0, body.get());
            assertEquals(2, body.get());
            assertEquals(1, body.get());
            assertEquals(2020, body.getShort());
            assertEquals(3, body.get());
            assertEquals(4, body.get());
            assertEquals(5, body.get());
            // Longitude is written before latitude in the 2011 block.
            assertEquals(116_000_000, body.getInt());
            assertEquals(39_000_000, body.getInt());
            assertEquals(60, body.getShort());
            assertEquals(58, body.getShort());
            assertEquals(1234, body.getInt());
            assertEquals(90, body.getShort());
            assertEquals(50, body.getShort());
            assertEquals(3, body.getInt());
            assertEquals(0, body.getInt());
            // Nothing follows the alarm word, so the frame holds exactly one position.
            assertEquals(0, body.remaining());
            link.close();
        }
    }

    @Test
    void recordQueuedWhileLinkDownIsReissuedWhenLinkIsBack() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            insertPlatform("t8-queue", 7802, 1, server.getLocalPort());
            // a consumer running while the main link cannot send
            kafkaThreadManager.openT809KafkaThread("t8-queue", 7802, false);
            produce("t8-queue", position("t8-queue", "京A80002", LocalDateTime.now().format(TIME)));
            await(() -> T809MessageQueue.getQueueNewCount("t8-queue") == 1);

            try (SuperiorLink link = login(server, "t8-queue", 7802, false)) {
                // The reissue job is run only once the manager reports the main channel can send,
                // or it would find the link still down.
                await(() -> t809Manager.isSendMessageToMainChannel("t8-queue"));
                // Runs the reissue job now; its frame is read at once below.
                scheduledService.overtimeToMessageWorker();
                assertEquals(0x1202, link.read(0x1200).buf().getShort(22));
                // The queue must be empty and the reissue flag cleared before a second message is
                // queued, or the second run would find a reissue still at work.
                await(() -> T809MessageQueue.getQueueNewCount("t8-queue") == 0 && !t809Manager.isReissueWork("t8-queue"));

                // the first reissue has ended, so a second one starts
                T809Message message = JSON.parseObject(position("t8-queue", "京A80003", "2020-01-02 03:04:05"))
                        .getJSONObject("data").to(T809Message.class);
                // A message put on the queue directly needs the platform id and centre id in its
                // head, since no consumer fills them in.
                message.getMsgHead().setPlatId("t8-queue");
                message.getMsgHead().setMsgGNSSCenterId(7802);
                T809MessageQueue.sendMsg(message);
                scheduledService.overtimeToMessageWorker();
                T809Frames.Frame frame = link.read(0x1200);
                assertEquals("京A80003", CoderUtil.getGBKString(Unpooled.wrappedBuffer(frame.body(), 0, 21), 21));
            }
        }
    }

    @Test
    void fiveLatePositionsMakeOneBatch() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            insertPlatform("t8-late", 7803, 1, server.getLocalPort());
            // positions before the login, all in the consumer's first poll
            for (int i = 0; i < 5; i++) {
                // Seconds 0 to 4 give five 2020 times, all late, produced before the login so the
                // first poll gets all five.
                produce("t8-late", position("t8-late", "京A80004", "2020-01-02 03:04:0" + i));
            }
            SuperiorLink link = login(server, "t8-late", 7803, false);
            scheduledService.overtimeToMessageWorker();
            // none is sent alone: the first position frame is the batch
            ByteBuffer body = link.read(0x1200).buf();
            body.position(22);
            // 0x1203 is the batch type; its length is 1 + 5 * 36 = 181, a count byte then five
            // 36-byte GNSS blocks.
            assertEquals(0x1203, body.getShort());
            assertEquals(1 + 5 * 36, body.getInt());
            assertEquals(5, body.get());
            assertEquals(0, body.get());
            assertEquals(2, body.get());
            assertEquals(1, body.get());
            assertEquals(2020, body.getShort());
            // Five bytes of the first block are read (encrypt, day, month, two of year), leaving
            // 180 - 5 = 175.
            assertEquals(5 * 36 - 5, body.remaining());
            link.close();
        }
    }

    @Test
    void fiveLatePositionsOf2019MakeOneBatch() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            insertPlatform("t8-late19", 7807, 100, server.getLocalPort());
            for (int i = 0; i < 5; i++) {
                // The last argument sets each position's second, so the order in the batch can be
                // checked.
                produce("t8-late19", position("t8-late19", "京A80007", "2020-01-02 03:04:0" + i, i));
            }
            SuperiorLink link = login(server, "t8-late19", 7807, true);
            scheduledService.overtimeToMessageWorker();
            ByteBuffer body = link.read(0x1200).buf();
            body.position(22);
            assertEquals(0x1203, body.getShort());
            // Each 2019 position is 78 bytes, so the length is 1 + 5 * 78 = 391.
            assertEquals(1 + 5 * 78, body.getInt());
            assertEquals(5, body.get());
            // in the order they were put on the topic
            for (int i = 0; i < 5; i++) {
                // Protocol 100 names the platform as "P" plus its id in each block.
                assertGps2019(body, "Pt8-late19", i);
            }
            assertEquals(0, body.remaining());
            link.close();
        }
    }

    @Test
    void oilSupplementLoginAndPositionAreEncrypted() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            // Protocol 1603 uses encrypted frames and puts the external vehicle id before the
            // plate.
            insertPlatform("t8-oil", 7808, 1603, server.getLocalPort());
            JSONObject record = JSON.parseObject(position("t8-oil", "京A80008", LocalDateTime.now().plusMinutes(1).format(TIME)));
            JSONObject vehicle = record.getJSONObject("data").getJSONObject("msgBody").fluentPut("externalVehicleId", "EXT7808");
            vehicle.getJSONObject("data").getJSONObject("gps").put("upDown", 1);
            produce("t8-oil", record.toJSONString());
            post(0x1001, "t8-oil", null);
            // Accepted by hand instead of through login(), so the test can read the login frame
            // itself.
            SuperiorLink link = SuperiorLink.accept(server, 7808, false).uncounted(2);

            T809Frames.Frame login = link.login(0, 1234);
            // Login and position frames both carry encrypt flag 1, and their bodies are checked
            // after T809Frames.decrypt.
            assertEquals(1, login.encryptFlag());
            // USER_ID 32 and PASSWORD 8 with leading zeros, DOWN_LINK_IP 15, DOWN_LINK_PORT
            assertArrayEquals(ByteBuffer.allocate(57).put(new byte[27]).put(gbk("20001", 5)).put(new byte[4])
                    .put(gbk("pass", 4)).put(gbk("127.0.0.1", 15)).putShort((short) 19013).array(), T809Frames.decrypt(login));

            T809Frames.Frame position = link.read(0x1200);
            assertEquals(1, position.encryptFlag());
            // EXTERNAL_VEHICLE_ID 13, VEHICLE_NO 21, COLOR, DATA_TYPE, DATA_LENGTH, then EXCRYPT, YEAR, MONTH,
            // DAY, HOUR, MINUTE, SECOND, LON, LAT, VEC1, DIRECTION, ALTITUDE, STATE, UP_DOWN
            ByteBuffer expected = ByteBuffer.allocate(13 + 21 + 1 + 2 + 4 + 27).put(gbk("EXT7808", 13))
                    .put(gbk("京A80008", 21)).put((byte) 2).putShort((short) 0x1202).putInt(27)
                    .put((byte) 0).putShort((short) 2020).put(new byte[]{1, 2, 3, 4, 5}).putInt(116_000_000).putInt(39_000_000)
                    .putShort((short) 60).putShort((short) 90).putShort((short) 50).putInt(3).put((byte) 1);
            assertArrayEquals(expected.array(), T809Frames.decrypt(position));
            link.close();
        }
    }

    /** 0x1200/0x1240: the forklift block names the platform by its id and adds the terminal type. */
    @ParameterizedTest
    @CsvSource({"t8-fork, 7809, 28", "t8-zw, 7810, 1011"})
    void safetyTerminalOfForkliftAndZW(String id, int centerId, int protocolType) throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            insertPlatform(id, centerId, protocolType, server.getLocalPort());
            // The same terminal map is sent for both protocols; only terminalType and the platform
            // id differ in the output.
            Map<String, Object> terminal = Map.of("producer", "厂商", "terminalModel", "M-1", "terminalType", 3,
                    "terminalId", "T-1", "installTime", 1700000000L, "installCompany", "安装公司", "contacts", "王五",
                    "telephone", "13800000000", "complianceRequirements", 0);
            produce(id, message(id, Map.of("vehicleNo", "京A80009", "vehicleColor", 2, "dataType", 0x1240, "data", terminal)));
            SuperiorLink link = login(server, id, centerId, true);
            // Data length is 11+50+30+30+8+50+20+20+1 = 220, plus the terminal type byte for
            // forklift, 221. Adding 21+1+2+4 header bytes gives 248 or 249.
            boolean forklift = protocolType == 28;
            // VEHICLE_NO 21, COLOR, DATA_TYPE, DATA_LENGTH, then PLATFORM_ID 11, PRODUCER 50, TERMINAL_MODEL 30,
            // [TERMINAL_TYPE], TERMINAL_ID 30, INSTALL_TIME, INSTALL_COMPANY 50, CONTACTS 20, TELEPHONE 20, COMPLIANCE
            ByteBuffer expected = ByteBuffer.allocate(forklift ? 249 : 248).put(gbk("京A80009", 21)).put((byte) 2)
                    .putShort((short) 0x1240).putInt(forklift ? 221 : 220).put(gbk(forklift ? id : "P" + id, 11))
                    .put(gbk("厂商", 50)).put(gbk("M-1", 30));
            if (forklift) {
                expected.put((byte) 3);
            }
            expected.put(gbk("T-1", 30)).putLong(1700000000L).put(gbk("安装公司", 50)).put(gbk("王五", 20))
                    .put(gbk("13800000000", 20)).put((byte) 0);
            assertArrayEquals(expected.array(), link.read(0x1200).body());
            link.close();
        }
    }

    @Test
    void framesGoToInstructTopic() throws Exception {
        try (ServerSocket server = new ServerSocket(0);
             KafkaConsumer<String, String> consumer = new KafkaConsumer<>(consumerProps())) {
            insertPlatform("t8-instr", 7804, 1, server.getLocalPort());
            login(server, "t8-instr", 7804, false).close();
            consumer.subscribe(List.of("t809_instruct"));
            JSONObject sent = null;
            JSONObject received = null;
            long end = System.currentTimeMillis() + 20_000;
            // Polls for up to 20 s and keeps only this platform's 0x1001 and 0x1002 records; other
            // tests write to the same topic.
            while ((sent == null || received == null) && System.currentTimeMillis() < end) {
                for (ConsumerRecord<String, String> item : consumer.poll(Duration.ofMillis(500))) {
                    JSONObject instruct = JSON.parseObject(item.value());
                    if ("t8-instr".equals(instruct.getString("platformId"))) {
                        if (instruct.getIntValue("msgId") == 0x1001) {
                            sent = instruct;
                        } else if (instruct.getIntValue("msgId") == 0x1002) {
                            received = instruct;
                        }
                    }
                }
            }
            // isUp is 1 for the login the service sent and 0 for the answer it received; onlineNum
            // is the centre id as a string.
            assertEquals(1, sent.getIntValue("isUp"));
            assertEquals("7804", sent.getString("onlineNum"));
            assertEquals(1, sent.getIntValue("protocol"));
            // The instruct is the frame in hex, so it starts with the 0x5B head flag and ends with
            // the 0x5D end flag of JT/T 809.
            assertTrue(sent.getString("instruct").startsWith("5B") && sent.getString("instruct").endsWith("5D"));
            assertEquals(0, received.getIntValue("isUp"));
            assertEquals("7804", received.getString("onlineNum"));
        }
    }

    @Test
    void locationCountSentAs9101() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            insertPlatform("t8-count", 7805, 100, server.getLocalPort());
            produce("t8-count", position("t8-count", "京A80005", LocalDateTime.now().plusMinutes(1).format(TIME)));
            // Taken before the login, so the count's begin time must be at or after it.
            long loginTime = SystemTimeClock.nowSecondTimestamp();
            SuperiorLink link = login(server, "t8-count", 7805, true);
            ByteBuffer position = link.read(0x1200).buf();
            position.position(22);
            assertEquals(0x1202, position.getShort());
            assertEquals(78, position.getInt());
            // The default second is 5, from the three-argument position().
            assertGps2019(position, "Pt8-count", 5);

            // Runs the count job now; 0x9101 carries a count of 1, then begin and end times as
            // 8-byte seconds.
            scheduledService.sendLocationCount();
            ByteBuffer body = link.read(0x9101).buf();
            assertEquals(1, body.getInt());
            long start = body.getLong();
            // the login starts the count
            assertEquals(SystemCache.LOCATION_COUNT_MAP.get("t8-count").getLongValue("beginTime"), start);
            assertTrue(start >= loginTime);
            long end = body.getLong();
            assertTrue(end >= start && end <= SystemTimeClock.nowSecondTimestamp());
            assertEquals(0, body.remaining());
            link.close();
        }
    }

    @Test
    void staleKafkaFetchIsMailed() throws Exception {
        int port;
        // The socket is closed at once, so its port refuses the dial and no consumer can start.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        insertPlatform("t8-mail", 7806, 1, port);
        // listed as a main client; its superior cannot be reached, so no consumer runs
        post(0x1001, "t8-mail", null);
        // The subject names the platform as id and centre id.
        String subject = "平台[platform t8-mail|7806]转发数据疑是异常";
        // A last fetch 301 s ago is mailed and one 290 s ago is not, so the limit lies between
        // those two ages.
        long last = SystemTimeClock.nowSecondTimestamp() - 301;
        PublicVariable.GET_KAFKA_LAST_TIME_CACHE.put("t8-mail", last);
        // Clears mails left by earlier tests, so the poll below sees only this run's mail.
        MAILS.clear();
        scheduledService.printPlatformInfo();
        MimeMessage mail = MAILS.poll(10, TimeUnit.SECONDS);
        assertEquals(subject, mail.getSubject());
        assertEquals("ops@localhost", mail.getAllRecipients()[0].toString());
        assertEquals(1, mail.getAllRecipients().length);
        assertEquals("eureka809@localhost", mail.getFrom()[0].toString());
        // The body starts with the last fetch time in BCD format, the same value set in the cache
        // above.
        assertTrue(mail.getContent().toString().startsWith("最后一次刷新kafka数据时间:" + DateTimeUtil.formatSecondsToBCD(last)));

        // a recent fetch is not mailed
        PublicVariable.GET_KAFKA_LAST_TIME_CACHE.put("t8-mail", SystemTimeClock.nowSecondTimestamp() - 290);
        scheduledService.printPlatformInfo();
        assertNull(MAILS.poll(2, TimeUnit.SECONDS));
    }

    /**
     * 0x1001 from f3eurekaprotocol opens the main link; its login answered with success starts the consumer.
     */
    private SuperiorLink login(ServerSocket server, String platId, int centerId, boolean v2019) throws Exception {
        // Posting 0x1001 comes first; accept then blocks until the service dials.
        post(0x1001, platId, null);
        SuperiorLink link = SuperiorLink.accept(server, centerId, v2019);
        link.login(0, 1234);
        return link;
    }

    private void produce(String platId, String value) throws Exception {
        Properties props = new Properties();
        props.put(ProducerConfig.BOOTSTRAP_SERVERS_CONFIG, brokers);
        props.put(ProducerConfig.KEY_SERIALIZER_CLASS_CONFIG, StringSerializer.class.getName());
        props.put(ProducerConfig.VALUE_SERIALIZER_CLASS_CONFIG, StringSerializer.class.getName());
        try (KafkaProducer<String, String> producer = new KafkaProducer<>(props)) {
            // get() waits for the broker's acknowledgement, so the record is on the topic before
            // the test goes on.
            producer.send(new ProducerRecord<>("t809_platform_message-" + platId, value)).get();
        }
    }

    private Properties consumerProps() {
        Properties props = new Properties();
        props.put(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, brokers);
        props.put(ConsumerConfig.GROUP_ID_CONFIG, "t8-instruct-reader");
        // "earliest" makes a new group read records written before it subscribed.
        props.put(ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "earliest");
        props.put(ConsumerConfig.KEY_DESERIALIZER_CLASS_CONFIG, StringDeserializer.class.getName());
        props.put(ConsumerConfig.VALUE_DESERIALIZER_CLASS_CONFIG, StringDeserializer.class.getName());
        return props;
    }

    private static String position(String platId, String vehicleNo, String locationTime) {
        // Second 5 is the default that locationCountSentAs9101 expects.
        return position(platId, vehicleNo, locationTime, 5);
    }

    /**
     * A Message holding a 0x1200/0x1202 position at 2020-01-02 03:04:{second}, as the record on the
     * platform's topic.
     */
    private static String position(String platId, String vehicleNo, String locationTime, int second) {
        // The GPS fields are split over two Map.of calls because Map.of takes at most ten pairs;
        // the first holds exactly ten.
        JSONObject gps = new JSONObject(Map.of("excrypt", 0, "year", 2020, "month", 1, "day", 2, "hour", 3,
                "minute", 4, "second", second, "lon", 116_000_000, "lat", 39_000_000, "vec1", 60));
        gps.putAll(Map.of("vec2", 58, "vec3", 1234, "direction", 90, "altitude", 50, "state", 3, "alarm", 0,
                "locationTime", locationTime));
        // dataLength 36 is the 2011 GNSS block size; the 2019 frames have their own 78-byte
        // layout.
        return message(platId, Map.of("vehicleNo", vehicleNo, "vehicleColor", 2, "dataType", 0x1202,
                "dataLength", 36, "data", Map.of("gps", gps)));
    }

    /**
     * A Message of 0x1200 with the sender's serial 77 in the head, as the record on the platform's topic.
     */
    private static String message(String platId, Map<String, Object> body) {
        return new JSONObject(Map.of("desc", Map.of("msgID", 0x1200, "t809PlatId", platId),
                "data", Map.of("msgHead", Map.of("msgID", 0x1200, "msgSN", 77), "msgBody", body))).toJSONString();
    }

    private static byte[] gbk(String value, int length) {
        // Arrays.copyOf pads with zero bytes or cuts to the length, e.g. "京A80001" is 8 GBK bytes
        // padded to 21.
        return Arrays.copyOf(value.getBytes(Charset.forName("GBK")), length);
    }

    /**
     * Reads one 2019 position of position(): ENCRYPT, DATA_LENGTH 28, the JT/T 808 basic position
     * (alarm, state, latitude before longitude, altitude, speed in 1/10 km/h, direction, BCD time),
     * then the platform id with its alarm and two empty platform blocks.
     */
    private static void assertGps2019(ByteBuffer body, String platformId, int second) {
        // 1 encrypt byte + 4 length bytes + 28 basic bytes + 11 platform id bytes + 4 alarm bytes
        // = 48, and the zero-filled 30 bytes left are the two empty 15-byte platform blocks. Speed
        // 600 is 60 km/h in tenths.
        byte[] expected = ByteBuffer.allocate(78).put((byte) 0).putInt(28).putInt(0).putInt(3).putInt(39_000_000)
                .putInt(116_000_000).putShort((short) 50).putShort((short) 600).putShort((short) 90)
                .put(new byte[]{0x20, 0x01, 0x02, 0x03, 0x04, (byte) second}).put(gbk(platformId, 11)).putInt(0).array();
        byte[] actual = new byte[78];
        // Reading moves the buffer's position by 78, so repeated calls step through a batch in
        // order.
        body.get(actual);
        assertArrayEquals(expected, actual);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Checks every 100 ms and fails once 20 s have passed.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "condition not met in 20 s");
            Thread.sleep(100);
        }
    }
}
