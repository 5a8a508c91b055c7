/*
 * Main-link login body: user id, password, and the downlink IP and port.
 */
package com.zw.common.domain.t809.body;

import lombok.Data;

/**
 * @description: 主链路登录
 */
@Data
public class T809Login {
    private String userID;
    private String password;
    private String downLinkIp;
    private Integer downLinkPort;
}
