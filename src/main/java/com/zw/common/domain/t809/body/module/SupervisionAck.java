/*
 * Alarm supervision or handling reply: supervision id, result, alarm id, method, operator and
 * company, alarm source and type, the 808 WarningInfo, and own and source sequence numbers with
 * source data type.
 */
package com.zw.common.domain.t809.body.module;

import com.zw.common.domain.t808.adas.WarningInfo;

import lombok.Data;

/**
 * 报警督办/处理结果应答 (0x1401/0x1403/0x1411/0x1412)
 */
@Data
public class SupervisionAck {
    private Integer supervisionId;
    private Integer result;
    private String alarmId;
    private Integer method;
    private String operator;
    private String company;
    private Integer warnSrc;
    private Integer warnType;
    private WarningInfo warningInfo;
    private Integer msgSn;
    private Integer sourceDataType;
    private Integer sourceMsgSn;
}
