/*
 * Encodes the 0x1102 answer on link connection and position transmission from a ManageMsgRsp: the
 * data type and a fixed length come first, then the platform id, the period and the counters.
 */
package com.zw.eureka809.protocol.coder.encode.body.v2019;

import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.body.ManageMsgRsp;
import com.zw.common.utils.CoderUtil;
import com.zw.common.utils.JsonUtil;
import com.zw.eureka809.protocol.coder.encode.T809EnCodeMsg;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * 平台链路连接情况与车辆定位消息传输情况上报应答 (0x1102)
 */
public class EnUpManageMsgRsp extends T809EnCodeMsg {
    private final ManageMsgRsp rsp;

    public EnUpManageMsgRsp(T809Message message) {
        super(message.getMsgHead());
        rsp = JsonUtil.cast(message.getMsgBody(), ManageMsgRsp.class);
    }

    @Override
    public ByteBuf toBody() {
        ByteBuf body = Unpooled.buffer();
        body.writeShort(rsp.getDataType());
        // Fixed data: 11 + 8 + 8 + 4 + 1 + 4 = 36 bytes.
        body.writeInt(36);
        // The 36 in the length field holds only if this call returns exactly 11 bytes.
        body.writeBytes(CoderUtil.ASCIIToBytesByLen(rsp.getPlatformId(), 11));
        body.writeLong(rsp.getStartTime());
        body.writeLong(rsp.getEndTime());
        body.writeInt(rsp.getLoseDynamicSum());
        body.writeByte(rsp.getDisconnectNum());
        // 链路断开总时长(秒)
        body.writeInt(rsp.getDisconnectTime());
        return body;
    }
}
