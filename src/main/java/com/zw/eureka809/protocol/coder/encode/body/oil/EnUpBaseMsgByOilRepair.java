/*
 * Encodes an upward basic message body for oil repair. It writes a company id of width 13 and a
 * two-byte data type, then, when data is present, the GBK content with a four-byte length prefix.
 * The message body and its data are each converted into typed objects by a fastjson2 round trip
 * through a JSON string.
 */
package com.zw.eureka809.protocol.coder.encode.body.oil;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.body.UpBaseMsgOilRepair;
import com.zw.common.domain.t809.body.module.UpInfo;
import com.zw.common.utils.CoderUtil;
import com.zw.eureka809.protocol.coder.encode.T809EnCodeMsg;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.Objects;

public class EnUpBaseMsgByOilRepair extends T809EnCodeMsg {

    private final UpBaseMsgOilRepair upBaseMsgOilRepair;

    public EnUpBaseMsgByOilRepair(T809Message msg) {
        super(msg.getMsgHead());
        upBaseMsgOilRepair = JSON.parseObject(JSON.toJSONString(msg.getMsgBody()), UpBaseMsgOilRepair.class);
    }

    @Override
    public ByteBuf toBody() {
        ByteBuf body = Unpooled.buffer();
        body.writeBytes(CoderUtil.GBKStringToBytesByLen(upBaseMsgOilRepair.getCompanyId(), 13));
        body.writeShort(upBaseMsgOilRepair.getDataType());
        // Without data, the body ends after the data type, with no length field at all.
        if (Objects.nonNull(upBaseMsgOilRepair.getData())) {
            UpInfo upInfo = JSON.parseObject(JSONObject.toJSONString(upBaseMsgOilRepair.getData()), UpInfo.class);
            byte[] contentBytes = CoderUtil.GBKStringToBytes(upInfo.getContent());
            body.writeInt(contentBytes.length);
            body.writeBytes(contentBytes);
        }
        return body;
    }
}
