package com.zw.eureka809.fegin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson2.JSONObject;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.utils.ConstantUtil;
import com.zw.common.utils.MsgUtil;
import com.zw.eureka809.ServiceTestBase;
import com.zw.eureka809.common.PublicVariable;
import com.zw.eureka809.manager.T809Manager;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The service commands 0x0C03/0x0D03 through POST /receivef3/message, and the status messages they
 * send to f3eurekaprotocol through Feign, its fallback and the FeignQueue worker.
 */
class ServiceCommandTest extends ServiceTestBase {

    @Autowired
    private T809Manager t809Manager;

    @Autowired
    private FeginClient feginClient;

    @Test
    void openServiceSetsStatusReloadsPlatformAndNotifies() throws Exception {
        insertPlatform("t3-open", 7310, 1, 1);
        t809Manager.getT809PlatFormByPlatId("t3-open", true);
        jdbc.update("UPDATE t809_platform SET server_status = 0, platform_name = 'renamed' WHERE id = 't3-open'");
        F3_MESSAGES.clear();

        assertEquals("success", post(0x0C03, "t3-open", null));

        assertEquals(1, column("t3-open", "server_status"));
        awaitStatusMessage("t3-open");
        // the cache holds the row read again after the update
        T809PlatformParam cached = t809Manager.getT809PlatFormByPlatId("t3-open").getPlatformParam();
        assertEquals("renamed", cached.getPlatformName());
        assertEquals(1, cached.getServerStatus());
    }

    @Test
    void closeServiceResetsStatusesDropsCacheAndNotifies() throws Exception {
        insertPlatform("t3-close", 7311, 1, 1);
        jdbc.update("UPDATE t809_platform SET main_status = 1, branch_status = 1 WHERE id = 't3-close'");
        t809Manager.getT809PlatFormByPlatId("t3-close", true);
        PublicVariable.addGetkafkaStatusWork("t3-close");
        F3_MESSAGES.clear();

        assertEquals("success", post(0x0D03, "t3-close", null));

        assertFalse(PublicVariable.isAllowGetByPlatformId("t3-close"));
        for (String status : new String[]{"server_status", "main_status", "branch_status"}) {
            assertEquals(0, column("t3-close", status), status);
        }
        awaitStatusMessage("t3-close");
        // the dropped entry held server status 1; a new lookup reads the table again
        assertEquals(0, t809Manager.getT809PlatFormByPlatId("t3-close").getPlatformParam().getServerStatus());

        // an unknown platform gets no row and no message: the next one is the known platform's
        post(0x0D03, "t3-unknown", null);
        post(0x0D03, "t3-close", null);
        assertEquals("t3-close", awaitF3(m -> m.getJSONObject("desc").getString("t809PlatId").startsWith("t3-"))
                .getJSONObject("desc").getString("t809PlatId"));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM t809_platform WHERE id = 't3-unknown'", Integer.class));
    }

    @Test
    void failedSendIsQueuedByFallbackAndResentByWorker() throws Exception {
        f3Failing = true;
        try {
            // the fallback queues it and answers "success"; FeginClient's catch would give false
            assertTrue(feginClient.sendMessage(MsgUtil.getT809ToPlateStatusMsg("t3-queued")));
            // the worker's resends fail meanwhile and the message goes back to the queue
            Thread.sleep(500);
        } finally {
            f3Failing = false;
        }
        awaitStatusMessage("t3-queued");
    }

    private int column(String id, String column) {
        return jdbc.queryForObject("SELECT " + column + " FROM t809_platform WHERE id = ?", Integer.class, id);
    }

    private static void awaitStatusMessage(String platId) throws InterruptedException {
        awaitF3(m -> {
            JSONObject desc = m.getJSONObject("desc");
            return platId.equals(desc.getString("t809PlatId")) && desc.getIntValue("msgID") == ConstantUtil.T809_PLATFORM_STATUS;
        });
    }
}
