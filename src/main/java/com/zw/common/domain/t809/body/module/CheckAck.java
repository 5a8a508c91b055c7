/*
 * Platform check reply: checked object type and id, responder and phone, source sequence, info id
 * and reply text.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/**
 * 平台查岗应答 (0x1301)
 */
@Data
public class CheckAck {
    private Integer objectType;
    private String objectId;
    private String responder;
    private String responderTel;
    private Integer sourceMsgSn;
    private Integer infoId;
    private String infoContent;
}
