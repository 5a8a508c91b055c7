/*
 * Cached platform entry: an absent-from-storage flag, platform parameters and center id.
 */
package com.zw.common.domain.t809;

import lombok.Data;

/**
 * @description: 平台缓存信息
 */
@Data
public class T809PlatForm {
    /**
     * 数据库中无此平台
     */
    private boolean emptyPlatform;
    private T809PlatformParam platformParam;
    private Integer centerId;

    /**
     * Lombok adds no other constructor beside this one, so callers must choose the flag.
     */
    public T809PlatForm(boolean emptyPlatform) {
        this.emptyPlatform = emptyPlatform;
    }
}
