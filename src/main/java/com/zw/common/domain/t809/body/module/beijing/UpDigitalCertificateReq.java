/*
 * Digital certificate request body that carries its payload as one string.
 */
package com.zw.common.domain.t809.body.module.beijing;

import lombok.Data;

/**
 * 数字证书请求 (0x1f05)
 */
@Data
public class UpDigitalCertificateReq {
    private String data;
}
