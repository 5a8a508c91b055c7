/*
 * 809 message header: length, sequence, message id, center id, version bytes, encryption flag and
 * key, timestamp and routing extras; version bytes 1,0,0 and encryption flag 0 are the defaults.
 */
package com.zw.common.domain.t809;

import com.alibaba.fastjson2.annotation.JSONField;

import lombok.Data;

/**
 * @description: 809消息头
 */
@Data
public class T809MsgHead {
    private Integer msgLength;
    private Integer msgSN;
    private Integer msgID;
    private Integer msgGNSSCenterId;
    private byte[] versionFlag = {1, 0, 0};
    private Integer encryptFlag = 0;
    private Long encryptKey = 0L;
    /**
     * 2019版协议头部时间戳(秒)
     */
    private Long time;
    private String platId;
    private String serverIp;
    private Integer protocolType;
    private String identification;

    /**
     * Message id as hex text for logs, e.g. "0x1200"; "null" when unset.
     */
    @JSONField(serialize = false)
    public String getMsgIdHex() {
        // Pads to at least four uppercase hex digits, so 4608 gives 0x1200 and 18 gives 0x0012.
        return msgID == null ? "null" : String.format("0x%04X", msgID);
    }
}
