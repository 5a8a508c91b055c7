/*
 * Driver face photo: driver name and number, qualification code, photo type and raw photo bytes.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/**
 * 驾驶员人脸照片 (0x1241/0x1242)
 */
@Data
public class FacePhotoAuto {
    private String driver;
    private String driverNo;
    private String qualificationCode;
    private Integer photoType;
    private byte[] photo;
}
