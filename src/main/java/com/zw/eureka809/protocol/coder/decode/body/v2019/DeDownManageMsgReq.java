/*
 * Reads the 0x9102 request body into a ManageMsgReq in the constructor, 2 + 4 + 11 + 8 + 8 = 33
 * bytes in wire order, and getMsgBody returns that object.
 */
package com.zw.eureka809.protocol.coder.decode.body.v2019;

import com.zw.common.domain.t809.T809MsgBody;
import com.zw.common.domain.t809.body.ManageMsgReq;
import com.zw.common.utils.CoderUtil;
import com.zw.eureka809.protocol.coder.decode.T809DeCodeBody;

import io.netty.buffer.ByteBuf;

/**
 * 平台链路连接情况与车辆定位消息传输情况上报请求 (0x9102): 2-byte data type, 4-byte data length,
 * 11-byte platform id, 8-byte start and end times.
 */
public class DeDownManageMsgReq implements T809DeCodeBody {

    private final ManageMsgReq req = new ManageMsgReq();

    public DeDownManageMsgReq(ByteBuf in) {
        req.setDataType(CoderUtil.getShort(in));
        // The declared data length is stored as sent; it does not bound the reads that follow.
        req.setDataLength(CoderUtil.getInt(in));
        req.setPlatformId(CoderUtil.getASCIIString(in, 11));
        req.setStartTime(CoderUtil.getLong(in));
        req.setEndTime(CoderUtil.getLong(in));
    }

    @Override
    public T809MsgBody getMsgBody() {
        return req;
    }
}
