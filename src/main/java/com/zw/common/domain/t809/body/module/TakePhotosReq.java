/*
 * Photo request naming the lens and the size.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/**
 * 车辆拍照请求 (0x9502)
 */
@Data
public class TakePhotosReq {
    private Integer lensId;
    private Integer size;
}
