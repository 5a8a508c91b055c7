/*
 * Exercises the service's branch-link server end to end against a fake superior. Every test first
 * calls mainLink, which inserts a platform row, orders the main link by REST and logs the fake
 * superior in with CODE; only after that is a branch port dialed and logged in with a four-byte
 * code. Outcomes are checked in three places: frames read back on the fake superior's sockets,
 * link-status notices awaited from the f3eurekaprotocol stream, and branch_status in
 * t809_platform. Try-with-resources closes the branch link, the main link and the listening socket
 * in that order.
 */
package com.zw.eureka809.handle.t809;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson2.JSONObject;
import com.alibaba.fastjson2.JSONPath;
import com.zw.eureka809.ServiceTestBase;
import com.zw.eureka809.SuperiorLink;
import com.zw.eureka809.T809Frames;
import com.zw.eureka809.manager.T809Manager;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.config.ScheduledTask;
import org.springframework.scheduling.config.ScheduledTaskHolder;
import org.springframework.scheduling.config.TaskExecutionOutcome;

/**
 * The branch link as the superior dials it back to port2013/port2019, after the main-link login gave it the verify code.
 */
class BranchLinkTest extends ServiceTestBase {

    /** Has the escaped bytes 5A 5B 5D 5E. */
    private static final int CODE = 0x5a5b5d5e;

    @Autowired
    private T809Manager t809Manager;

    /**
     * Every ScheduledTaskHolder bean in the context; the self-check test searches all of them for
     * its task.
     */
    @Autowired
    private List<ScheduledTaskHolder> taskHolders;

    @ParameterizedTest
    @CsvSource({"t5-ok2011, 7501, 1, 19013, false", "t5-ok2019, 7502, 100, 19019, true"})
    void loginHeartbeatAndLogout(String id, int centre, int type, int port, boolean v2019) throws Exception {
        // Each CSV row gives platform id, centre id, protocol type, branch port and edition flag:
        // type 1 pairs with port 19013 and the 2011 layout, type 100 with port 19019 and the 2019
        // layout.
        try (ServerSocket server = new ServerSocket(0); SuperiorLink main = mainLink(server, id, centre, type, v2019);
             SuperiorLink branch = SuperiorLink.dial(port, centre, v2019)) {
            // A one-byte body of 0 is the accepted login; the refused case gets 1.
            T809Frames.Frame ack = login(branch, CODE);
            assertEquals(centre, ack.centerId());
            assertArrayEquals(new byte[]{0}, ack.body());
            // linkType 2 is the value the branch link reports, while mainLink waits for linkType
            // 1; status 1 is up and 0 is down.
            awaitF3(link(id, 2, 1));
            assertEquals(1, branchStatus(id));

            // The empty-body frame is answered by 0x9006, also empty and stamped with the
            // platform's centre id.
            branch.send(0x9005, new byte[0]);
            T809Frames.Frame pong = branch.read(0x9006);
            assertEquals(centre, pong.centerId());
            assertEquals(0, pong.body().length);

            // The logout frame carries the same code as four big-endian bytes; after its answer
            // the service closes the socket and reports the link down.
            branch.send(0x9003, ByteBuffer.allocate(4).putInt(CODE).array());
            assertEquals(centre, branch.read(0x9004).centerId());
            assertClosed(branch);
            awaitF3(link(id, 2, 0));
            assertEquals(0, branchStatus(id));
        }
    }

    @Test
    void wrongVerifyCodeIsRefused() throws Exception {
        String id = "t5-bad";
        try (ServerSocket server = new ServerSocket(0); SuperiorLink main = mainLink(server, id, 7503, 1, false);
             SuperiorLink branch = SuperiorLink.dial(19013, 7503, false)) {
            // CODE + 1 is 0x5a5b5d5f, so the code no longer matches the one given at the main-link
            // login, and the answer body is 1.
            assertArrayEquals(new byte[]{1}, login(branch, CODE + 1).body());
            // the answer to a later frame shows the login was fully handled
            branch.send(0x9005, new byte[0]);
            branch.read(0x9006);
            assertTrue(t809Manager.checkBranchStatus(id));
            assertEquals(0, branchStatus(id));
        }
    }

    @Test
    void closeCommandClosesBranchLink() throws Exception {
        String id = "t5-close";
        try (ServerSocket server = new ServerSocket(0); SuperiorLink main = mainLink(server, id, 7504, 1, false);
             SuperiorLink branch = SuperiorLink.dial(19013, 7504, false)) {
            assertArrayEquals(new byte[]{0}, login(branch, CODE).body());
            awaitF3(link(id, 2, 1));

            // The 0x1008 command goes in by REST with no body, and the service relays it to the
            // superior on the branch link before closing that link.
            post(0x1008, id, null);
            T809Frames.Frame close = branch.read(0x1008);
            assertEquals(7504, close.centerId());
            // REASON_CODE
            assertEquals(1, close.body().length);
            assertClosed(branch);
            assertEquals(0, branchStatus(id));
        }
    }

    @Test
    void selfCheckRunsAndDropsBranchOfStoppedPlatform() throws Exception {
        // The task is picked by the method name in its string form; orElseThrow fails the test
        // when no such task is scheduled.
        ScheduledTask selfCheck = taskHolders.stream().flatMap(h -> h.getScheduledTasks().stream())
                .filter(t -> t.toString().contains("T809Manager.selfCheck")).findFirst().orElseThrow();
        // it has run once since the start
        assertEquals(TaskExecutionOutcome.Status.SUCCESS, selfCheck.getTask().getLastExecutionOutcome().status());

        String id = "t5-check";
        try (ServerSocket server = new ServerSocket(0); SuperiorLink main = mainLink(server, id, 7505, 1, false);
             SuperiorLink branch = SuperiorLink.dial(19013, 7505, false)) {
            assertArrayEquals(new byte[]{0}, login(branch, CODE).body());
            awaitF3(link(id, 2, 1));
            // The row is changed first and the manager lookup with true runs afterwards, so the
            // self-check that follows sees a stopped platform.
            jdbc.update("UPDATE t809_platform SET server_status = 0 WHERE id = ?", id);
            t809Manager.getT809PlatFormByPlatId(id, true);

            // Runs the task's runnable on the test thread instead of waiting for its schedule.
            selfCheck.getTask().getRunnable().run();
            assertClosed(branch);
            // the lost link is invalidated by T809ServerHandler.channelInactive
            awaitF3(link(id, 2, 0));
            assertEquals(0, branchStatus(id));
        }
    }

    @Test
    void closeNoticeClosesBothLinks() throws Exception {
        String id = "t5-notice";
        try (ServerSocket server = new ServerSocket(0); SuperiorLink main = mainLink(server, id, 7506, 1, false);
             SuperiorLink branch = SuperiorLink.dial(19013, 7506, false)) {
            assertArrayEquals(new byte[]{0}, login(branch, CODE).body());
            awaitF3(link(id, 2, 1));
            // 0x9008 REASON_CODE
            branch.send(0x9008, new byte[]{1});
            assertClosed(branch);
            assertClosed(main);
        }
    }

    /**
     * Brings up the main link the program's way: 0x1001 by REST, the program dials the platform's ip:port.
     */
    private SuperiorLink mainLink(ServerSocket server, String id, int centre, int type, boolean v2019) throws Exception {
        // The platform is stored with this socket's port, so the program's outgoing dial reaches
        // the fake superior.
        insertPlatform(id, centre, type, server.getLocalPort());
        post(0x1001, id, null);
        SuperiorLink main = SuperiorLink.accept(server, centre, v2019);
        // The code given here is the one each branch login is compared with.
        main.login(0, CODE);
        awaitF3(link(id, 1, 1));
        return main;
    }

    private static T809Frames.Frame login(SuperiorLink branch, int code) throws IOException {
        branch.send(0x9001, ByteBuffer.allocate(4).putInt(code).array());
        return branch.read(0x9002);
    }

    /** Reads what is left until the service closes the link. */
    private static void assertClosed(SuperiorLink link) {
        // The loop only ends by an exception, and the test passes only when it is an IOException
        // with the message "closed".
        assertEquals("closed", assertThrows(IOException.class, () -> {
            while (true) {
                link.read();
            }
        }).getMessage());
    }

    private int branchStatus(String id) {
        return jdbc.queryForObject("SELECT branch_status FROM t809_platform WHERE id = ?", Integer.class, id);
    }

    /** The link status notice (0xC009) to f3eurekaprotocol. */
    private static Predicate<JSONObject> link(String id, int linkType, int linkStatus) {
        // All three fields must match; any notice for another platform, link type or status is
        // skipped by awaitF3.
        return m -> id.equals(JSONPath.eval(m, "$.data.msgBody.platformId"))
                && Objects.equals(linkType, JSONPath.eval(m, "$.data.msgBody.linkType"))
                && Objects.equals(linkStatus, JSONPath.eval(m, "$.data.msgBody.linkStatus"));
    }
}
