package com.zw.common.domain.t809.body;

import lombok.Data;

/**
 * @description: 从链路连接应答
 */
@Data
public class BranchConnectionAck {
    /**
     * 0:成功 1:校验码错误 2:资源紧张 3:其他
     */
    private Integer result;
}
