/*
 * Enterprise supervision request: enterprise, contact person, phone and email, deadline, level,
 * and an info id with declared length and content.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/**
 * 下发平台间报文(企业督办)请求 (0x9306)
 */
@Data
public class EnterpriseHandleReq {
    private String enterprise;
    private String gangman;
    private String tel;
    private String email;
    private Long deadTime;
    private Integer level;
    private Integer infoId;
    private Integer infoLength;
    private String infoContent;
}
