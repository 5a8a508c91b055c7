/*
 * Enterprise information request body that holds only the owner id.
 */
package com.zw.common.domain.t809.body.module.forklift;

import lombok.Data;

/**
 * 企业信息请求 (0x9607)
 */
@Data
public class DownEnterpriseReq {
    private String ownerId;
}
