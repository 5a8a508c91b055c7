/*
 * Alarm statistics reply body, holding a list of per-type count entries.
 */
package com.zw.common.domain.t809.body.module;

import java.util.List;

import lombok.Data;

/**
 * 报警统计应答 (0x1406)
 */
@Data
public class WarnMsgStaticsAck {
    private List<WarnMsgStaticsInfo> list;
}
