/*
 * Photo reply: response flag, lens, size, type, position fix, declared photo length and photo
 * bytes.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/**
 * 车辆拍照应答 (0x1502)
 */
@Data
public class TakePhotosAck {
    private Integer photoRspFlag;
    private Integer lensId;
    private Integer sizeType;
    private Integer type;
    private VehicleGps gnssData;
    private Integer photoLen;
    private byte[] photo;
}
