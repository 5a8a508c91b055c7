package com.zw.common.domain.t808.adas;

import lombok.Data;

/**
 * @description: 报警标识号(终端ID 7 + 时间BCD 6 + 序号 1 + 附件数量 1 + 预留 1)
 */
@Data
public class AlarmSign {
    private String id;
    private String time;
    private Integer serialNumber;
    private Integer count;
    private Integer reserve;
    /**
     * 16字节报警标识的BCD字符串
     */
    private String alarmId;
}
