/*
 * Stores one platform row and fills every column the DAO maps, including those no other test sets,
 * then checks that T809SettingDao.getPlatFrom returns exactly that row with each field in place.
 */
package com.zw.eureka809.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.eureka809.ServiceTestBase;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * T809SettingDao.getPlatFrom maps every column of t809_platform, also those that no job test sets.
 */
class T809SettingDaoTest extends ServiceTestBase {

    @Autowired
    private T809SettingDao dao;

    @Test
    void getPlatFromReadsEveryField() {
        // Sets centerId 7301, protocol 100 and port 7001, plus the fixed credentials, cipher
        // constants and server_status 1 from insertPlatform.
        insertPlatform("t3-dao", 7301, 100, 7001);
        // Each status gets a different value (2, 3, 1), so a status mapped to the wrong column
        // fails the check.
        jdbc.update("UPDATE t809_platform SET ip_branch = '10.0.0.1#10.0.0.2', version_flag = '2.0.0', main_status = 2,"
                + " branch_status = 3, main_client = 1, stop_main = TRUE, authorize_code1 = 'a1', authorize_code2 = 'a2'"
                + " WHERE id = 't3-dao'");

        // The id alone selects the row; with null as the second argument, exactly one row is
        // expected.
        List<T809PlatformParam> rows = dao.getPlatFrom("t3-dao", null);
        assertEquals(1, rows.size());
        T809PlatformParam p = rows.get(0);
        // The joined string shows every mismatched field in one failure. The name "platform
        // t3-dao" and platform id "Pt3-dao" follow insertPlatform's patterns.
        assertEquals("t3-dao|platform t3-dao|Pt3-dao|7301|127.0.0.1|7001|10.0.0.1#10.0.0.2|20001|pass|100|2.0.0",
                String.join("|", p.getId(), p.getPlatformName(), p.getPlatformId(), "" + p.getCenterId(), p.getIp(),
                        "" + p.getPort(), p.getIpBranch(), p.getUserName(), p.getPassword(), "" + p.getProtocolType(),
                        p.getVersionFlag()));
        assertEquals(List.of(10000000L, 20000000L, 30000000L), List.of(p.getM(), p.getIa(), p.getIc()));
        // server_status 1 comes from insertPlatform, and the other three values come from the
        // update above.
        assertEquals(List.of(1, 2, 3, 1), List.of(p.getServerStatus(), p.getMainStatus(), p.getBranchStatus(), p.getMainClient()));
        assertTrue(p.isStopMain());
        assertEquals("a1|a2", p.getAuthorizeCode1() + "|" + p.getAuthorizeCode2());
    }
}
