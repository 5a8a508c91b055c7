/*
 * Driver identity: name, id, licence, organisation, uid, mobile, validity date as a long, match
 * value and face value.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/**
 * 驾驶员身份信息 (0x120A/0x120C)
 */
@Data
public class T809DriverInfo {
    private String driverName;
    private String driverId;
    private String licence;
    private String orgName;
    private String uid;
    private String mobile;
    private Long validDate;
    private Integer match;
    private Integer drilerFace;
}
