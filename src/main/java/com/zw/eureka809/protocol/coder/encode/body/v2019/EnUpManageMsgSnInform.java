/*
 * Encodes the 0x1103 serial-number notice from a ManageMsgSnInform: the data type, a length
 * derived from the list size, a count byte and one 14-byte entry per sub data type.
 */
package com.zw.eureka809.protocol.coder.encode.body.v2019;

import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.body.ManageMsgSn;
import com.zw.common.domain.t809.body.ManageMsgSnInform;
import com.zw.common.utils.JsonUtil;
import com.zw.eureka809.protocol.coder.encode.T809EnCodeMsg;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.List;

/**
 * 上报平台间消息序列号通知 (0x1103)
 */
public class EnUpManageMsgSnInform extends T809EnCodeMsg {
    private final ManageMsgSnInform inform;

    public EnUpManageMsgSnInform(T809Message message) {
        super(message.getMsgHead());
        inform = JsonUtil.cast(message.getMsgBody(), ManageMsgSnInform.class);
    }

    @Override
    public ByteBuf toBody() {
        ByteBuf body = Unpooled.buffer();
        List<ManageMsgSn> snList = inform.getSnList();
        body.writeShort(inform.getDataType());
        // A count byte, then 2 + 4 + 8 = 14 bytes per data type.
        body.writeInt(1 + 14 * snList.size());
        // writeByte keeps only the low eight bits, so the count field can hold sizes up to 255.
        body.writeByte(snList.size());
        for (ManageMsgSn sn : snList) {
            body.writeShort(sn.getSubDataType());
            body.writeInt(sn.getMsgSn());
            body.writeLong(sn.getTime());
        }
        return body;
    }
}
