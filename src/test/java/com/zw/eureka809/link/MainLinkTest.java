/*
 * Plays the superior platform for the main link: each test gets a fresh ServerSocket on a free
 * port, registers a platform pointing at it and posts 0x1001 so the service dials in. Frames are
 * read and answered through the accepted SuperiorLink. Results are checked in three places: the
 * frames themselves, the t809_platform columns read through jdbc, and T809Manager's cached channel
 * state. Link notices sent to f3eurekaprotocol are checked as well. The reconnect job is run
 * directly, and a short accept timeout shows whether it dialled.
 */
package com.zw.eureka809.link;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson2.JSONObject;
import com.zw.common.utils.CoderUtil;
import com.zw.eureka809.ServiceTestBase;
import com.zw.eureka809.SuperiorLink;
import com.zw.eureka809.T809Frames;
import com.zw.eureka809.manager.T809Manager;
import com.zw.eureka809.task.QuartScheduledService;

import io.netty.channel.Channel;
import io.netty.handler.timeout.IdleStateEvent;

import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The main link as the superior platform sees it: the test listens, the service dials, logs in,
 * beats, logs out, and dials again after a drop.
 */
class MainLinkTest extends ServiceTestBase {

    @Autowired
    private T809Manager t809Manager;

    @Autowired
    private QuartScheduledService scheduledService;

    private ServerSocket server;

    @BeforeEach
    void listen() throws Exception {
        // Port 0 gives a free port, so each test's platform row points at its own listener.
        server = new ServerSocket(0);
    }

    @AfterEach
    void stop() throws Exception {
        server.close();
    }

    /** Starts the main link by 0x1001 from f3eurekaprotocol and takes the connection. */
    private SuperiorLink dialled(String id, int centerId, int protocolType, boolean v2019) throws Exception {
        insertPlatform(id, centerId, protocolType, server.getLocalPort());
        // 3000000000 is above 2^31 - 1, so the 4-byte user id in login and logout must be read
        // unsigned with & 0xFFFFFFFFL.
        jdbc.update("UPDATE t809_platform SET user_name = '3000000000' WHERE id = ?", id);
        post(0x1001, id, null);
        return SuperiorLink.accept(server, centerId, v2019);
    }

    /** A main link logged in with this verify code. */
    private SuperiorLink up(String id, int centerId, int verifyCode) throws Exception {
        SuperiorLink link = dialled(id, centerId, 1, false);
        link.login(0, verifyCode);
        // The verify code is stored before the link counts as up; waiting on both keeps later
        // steps from racing the login answer.
        await(() -> Objects.equals(t809Manager.getMainChannelInfo(id).getVerifyCode(), verifyCode));
        // the cached status is set last, after the notice to f3eurekaprotocol
        await(() -> Objects.equals(t809Manager.getT809PlatformParamByPlateId(id).getMainStatus(), 1));
        return link;
    }

    private int column(String id, String name) {
        return jdbc.queryForObject("SELECT " + name + " FROM t809_platform WHERE id = ?", Integer.class, id);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            Thread.sleep(50);
        }
    }

    /**
     * Matches only link notices for this platform with the given link type and status; other F3
     * messages return false.
     */
    private static boolean linkNotice(JSONObject message, String id, int linkType, int linkStatus) {
        if (message.getJSONObject("desc").getIntValue("msgID") != 49161) {
            return false;
        }
        JSONObject body = message.getJSONObject("data").getJSONObject("msgBody");
        return id.equals(body.getString("platformId"))
                && body.getIntValue("linkType") == linkType && body.getIntValue("linkStatus") == linkStatus;
    }

    @ParameterizedTest
    @CsvSource({"t4-login11, 7401, 1, false, 19013", "t4-login19, 7402, 100, true, 19019"})
    void loginGoesOutAndItsAnswerBringsTheLinkUp(String id, int centerId, int protocolType, boolean v2019, int port)
            throws Exception {
        try (SuperiorLink link = dialled(id, centerId, protocolType, v2019)) {
            T809Frames.Frame login = link.read(0x1001);
            // Before the login is answered, main_status is 11 and main_client is 1.
            assertEquals(11, column(id, "main_status"));
            assertEquals(1, column(id, "main_client"));
            assertEquals(centerId, login.centerId());
            ByteBuffer body = login.buf();
            // 4 + 8 + 32 + 2 = 46 bytes; 2019 adds the 4-byte centre id, 50.
            assertEquals(v2019 ? 50 : 46, body.remaining());
            // u32 user id, password GBK 8, [2019: centre id u32], down-link ip GBK 32, port u16
            assertEquals(3000000000L, body.getInt() & 0xFFFFFFFFL);
            byte[] password = new byte[8];
            body.get(password);
            assertArrayEquals(CoderUtil.GBKStringToBytesByLen("pass", 8), password);
            if (v2019) {
                assertEquals(centerId, body.getInt());
            }
            byte[] ip = new byte[32];
            body.get(ip);
            assertArrayEquals(CoderUtil.GBKStringToBytesByLen("127.0.0.1", 32), ip);
            assertEquals(port, body.getShort() & 0xFFFF);

            // The login answer: result byte 0, then the verify code the service must keep.
            link.send(0x1002, ByteBuffer.allocate(5).put((byte) 0).putInt(0x5a5b5d5e).array());
            // Link type 1 with status 1 tells f3eurekaprotocol the main link is up.
            awaitF3(m -> linkNotice(m, id, 1, 1));
            assertEquals(1, column(id, "main_status"));
            assertEquals(0x5a5b5d5e, t809Manager.getMainChannelInfo(id).getVerifyCode());
            assertTrue(t809Manager.isSendMessageToMainChannel(id));
        }
    }

    @Test
    void idleLinkBeats() throws Exception {
        try (SuperiorLink link = up("t4-beat", 7403, 7)) {
            Channel channel = t809Manager.getMainChannelInfo("t4-beat").getChannel();
            // Fires the all-idle event into the pipeline so the beat goes out now instead of after
            // the idle timeout.
            channel.pipeline().fireUserEventTriggered(IdleStateEvent.ALL_IDLE_STATE_EVENT);
            T809Frames.Frame beat = link.read(0x1005);
            assertEquals(0, beat.body().length);
            assertEquals(7403, beat.centerId());
            // The beat answer has an empty body; the second beat and the active channel show it
            // was taken without closing the link.
            link.send(0x1006, new byte[0]);
            // the answer is taken and the link beats on
            channel.pipeline().fireUserEventTriggered(IdleStateEvent.ALL_IDLE_STATE_EVENT);
            link.read(0x1005);
            assertTrue(channel.isActive());
            assertEquals(1, column("t4-beat", "main_status"));
        }
    }

    @Test
    void logoutGoesOutBeforeTheLinkCloses() throws Exception {
        try (SuperiorLink link = up("t4-logout", 7404, 9)) {
            post(0x1003, "t4-logout", null);
            T809Frames.Frame logout = link.read(0x1003);
            ByteBuffer body = logout.buf();
            // 4 bytes of user id plus 8 of password.
            assertEquals(12, body.remaining());
            // a user id at or above 2^31 logs out as it logged in
            assertEquals(3000000000L, body.getInt() & 0xFFFFFFFFL);
            byte[] password = new byte[8];
            body.get(password);
            assertArrayEquals(CoderUtil.GBKStringToBytesByLen("pass", 8), password);
            assertTrue(link.isClosedByPeer());
        }
        await(() -> t809Manager.getMainChannelInfo("t4-logout").getChannel() == null);
        // After logout the platform is no longer a main client, so the reconnect job below must
        // not dial.
        assertNotEquals(1, column("t4-logout", "main_client"));
        // a stopped link is not dialled again
        scheduledService.reconnectionMainLink();
        // A 3 s accept timeout shows that no dial came.
        server.setSoTimeout(3_000);
        assertThrows(SocketTimeoutException.class, server::accept);
    }

    @Test
    void refusedLoginStaysRefused() throws Exception {
        try (SuperiorLink link = dialled("t4-refused", 7405, 1, false)) {
            // Login result 4 with verify code 0; the service closes the link after it.
            link.login(4, 0);
            assertTrue(link.isClosedByPeer());
        }
        // the closed link leaves the refusal (password wrong: 5) as it is
        await(() -> t809Manager.getMainChannelInfo("t4-refused").getChannel() == null);
        assertEquals(5, column("t4-refused", "main_status"));
        // The refusal also bars the reconnect job from dialling, checked by the timeout below.
        assertFalse(t809Manager.isAllowMainLink("t4-refused"));
        scheduledService.reconnectionMainLink();
        server.setSoTimeout(3_000);
        assertThrows(SocketTimeoutException.class, server::accept);
    }

    @Test
    void lostLinkIsToldOnTheBranchAndDialledAgain() throws Exception {
        String id = "t4-lost";
        SuperiorLink main = up(id, 7406, 0x01020304);
        try (SuperiorLink branch = SuperiorLink.dial(19013, 7406, false)) {
            // The branch login sends the verify code the main link got, and 0x9002 answers with
            // result 0.
            branch.send(0x9001, ByteBuffer.allocate(4).putInt(0x01020304).array());
            assertEquals(0, branch.read(0x9002).body()[0]);
            // Waits until checkBranchStatus reports false before the reconnect job runs.
            await(() -> !t809Manager.checkBranchStatus(id));
            // the reconnect job tells f3eurekaprotocol of the link that is up
            scheduledService.reconnectionMainLink();
            // Status 9 on link type 1 is the notice the job sends for a main link that is already
            // up.
            awaitF3(m -> linkNotice(m, id, 1, 9));

            // Dropping the main socket makes the service send 0x1007 on the branch link.
            main.close();
            T809Frames.Frame inform = branch.read(0x1007);
            // error code 0: the main link is broken
            assertArrayEquals(new byte[]{0}, inform.body());
            await(() -> t809Manager.getMainChannelInfo(id).getChannel() == null);
            // main_status goes to 0 for a lost link, unlike the refusal's 5, so the reconnect job
            // dials again.
            assertEquals(0, column(id, "main_status"));

            scheduledService.reconnectionMainLink();
            try (SuperiorLink again = SuperiorLink.accept(server, 7406, false)) {
                // The new dial logs in with the same unsigned user id 3000000000.
                assertEquals(3000000000L, again.read(0x1001).buf().getInt() & 0xFFFFFFFFL);
            }
        }
    }
}
