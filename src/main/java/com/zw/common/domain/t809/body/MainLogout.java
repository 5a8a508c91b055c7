/*
 * Main-link logout body with user id and password, not tagged T809MsgBody.
 */
package com.zw.common.domain.t809.body;

import lombok.Data;

/**
 * @description: 主链路注销
 */
@Data
public class MainLogout {
    private String userID;
    private String password;
}
