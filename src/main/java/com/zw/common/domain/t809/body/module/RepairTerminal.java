/*
 * Terminal repair record: maker, model, terminal id, transport enterprise, repair start and finish
 * times, and fault type.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/**
 * 终端维修信息 (0x1211/0x1212)
 */
@Data
public class RepairTerminal {
    private String producer;
    private String terminalModel;
    private String terminalId;
    private String transportationEnterprises;
    private Long repartTime;
    private Long repartFinishTime;
    private Integer faultType;
}
