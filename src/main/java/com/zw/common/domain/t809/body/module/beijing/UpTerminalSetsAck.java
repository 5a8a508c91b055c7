/*
 * Terminal parameter query reply, holding a list of safety alarm parameter entries.
 */
package com.zw.common.domain.t809.body.module.beijing;

import com.zw.common.domain.t808.body.version19.beijing.AlarmParamSafe;

import java.util.List;

import lombok.Data;

/**
 * 终端参数查询应答 (0x1f03)
 */
@Data
public class UpTerminalSetsAck {
    private List<AlarmParamSafe> paramList;
}
