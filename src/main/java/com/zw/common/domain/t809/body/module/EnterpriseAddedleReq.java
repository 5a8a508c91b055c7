/*
 * Enterprise static-info resend request: declared length plus enterprise text.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/**
 * 补报企业静态信息请求 (0x9602)
 */
@Data
public class EnterpriseAddedleReq {
    private Integer enterpriseLegth;
    private String enterprise;
}
