/*
 * Time-limited password report: data type, platform code and two authorize codes.
 */
package com.zw.common.domain.t809.body;

import lombok.Data;

/**
 * @description: 上报时效口令
 */
@Data
public class AgingPwdUpData {
    private Integer dataType;
    private String platformId;
    private String authorizeCode1;
    private String authorizeCode2;
}
