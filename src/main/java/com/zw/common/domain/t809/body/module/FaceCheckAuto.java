/*
 * Face comparison result: outcome, threshold, similarity, compare type, raw position bytes, photo
 * type and photo bytes.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/**
 * 驾驶员人脸比对结果 (0x1408)
 */
@Data
public class FaceCheckAuto {
    private Integer result;
    private Integer threshold;
    private Integer similarity;
    private Integer compareType;
    private byte[] position;
    private Integer photoType;
    private byte[] photo;
}
