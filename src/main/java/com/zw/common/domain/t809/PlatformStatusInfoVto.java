package com.zw.common.domain.t809;

import lombok.Data;

/**
 * @description: 平台链路状态
 */
@Data
public class PlatformStatusInfoVto {
    /**
     * 1:连接 0:断开
     */
    private Integer linkStatus;
    /**
     * 1:主链路 2:从链路
     */
    private Integer linkType;
    private String platformId;
    private String platformName;
}
