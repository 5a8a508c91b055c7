/*
 * One sub-business type with its message sequence number and time.
 */
package com.zw.common.domain.t809.body;

import lombok.Data;

/**
 * @description: 子业务类型的消息序列号
 */
@Data
public class ManageMsgSn {
    private Integer subDataType;
    private Integer msgSn;
    private Long time;
}
