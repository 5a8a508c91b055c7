package com.zw.eureka809.protocol.coder.decode.body;

import com.zw.common.domain.t809.T809MsgBody;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.domain.t809.body.module.ExchangeInfo;
import com.zw.common.domain.t809.body.module.PlatFormReqMsg;
import com.zw.common.utils.CoderUtil;
import com.zw.eureka809.protocol.coder.decode.T809DeCodeBody;
import com.zw.eureka809.protocol.coder.decode.body.v2019.DeExchange19;

import io.netty.buffer.ByteBuf;

/**
 * 上级平台下发平台交互类数据 (2011): 2-byte data type, 4-byte data length, then the data.
 */
public class DeExchange implements T809DeCodeBody {

    private final ExchangeInfo info;

    public DeExchange(ByteBuf in, T809PlatformParam platformParam) {
        int start = in.readerIndex();
        int dataType = CoderUtil.getShort(in);
        if (dataType != 0x9301 && dataType != 0x9302) {
            // 0x9303, 0x9305 and 0x9306 are laid out as in 2019, so the 2019 decoder reads them
            // from the data type on.
            in.readerIndex(start);
            info = (ExchangeInfo) new DeExchange19(in).getMsgBody();
            return;
        }
        info = new ExchangeInfo();
        info.setDataType(dataType);
        info.setDataLength(CoderUtil.getInt(in));
        // 平台查岗/下发平台间报文: no answer-time byte, unlike 2019
        PlatFormReqMsg msg = new PlatFormReqMsg();
        msg.setObjectType(CoderUtil.getByte(in));
        // Protocol types 2001 and 2301 use a 20-byte object ID and every other type 12, as in the
        // 0x1301 answer EnExchange writes.
        int objectIdLength = platformParam.getProtocolType() == 2001 || platformParam.getProtocolType() == 2301 ? 20 : 12;
        msg.setObjectId(CoderUtil.getGBKString(in, objectIdLength));
        msg.setInfoId(CoderUtil.getInt(in));
        msg.setInfoLength(CoderUtil.getInt(in));
        msg.setInfoContent(CoderUtil.getGBKString(in, DeExchange19.checkedLength(in, msg.getInfoLength())));
        info.setData(msg);
    }

    @Override
    public T809MsgBody getMsgBody() {
        return info;
    }
}
