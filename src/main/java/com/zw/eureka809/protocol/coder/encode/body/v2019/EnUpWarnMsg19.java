package com.zw.eureka809.protocol.coder.encode.body.v2019;

import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.domain.t809.body.MainVehicleInfo;
import com.zw.common.domain.t809.body.module.SupervisionAck;
import com.zw.common.domain.t809.body.module.UpWarn;
import com.zw.common.utils.JsonUtil;
import com.zw.eureka809.protocol.coder.encode.body.zw.EnUpWarnMsgZW;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * 2019 报警信息交互: 2-byte data type, 4-byte module length, then the module, with no plate in
 * front. 0x1401, 0x1402 and 0x1403 are written here; the other data types use the modules of
 * EnUpWarnMsgZW, without its plate prefix.
 */
public class EnUpWarnMsg19 extends EnUpWarnMsgZW {
    private final MainVehicleInfo mainVehicleInfo;

    public EnUpWarnMsg19(T809Message message, T809PlatformParam t809PlatformParam) {
        super(message, t809PlatformParam);
        this.mainVehicleInfo = JsonUtil.cast(message.getMsgBody(), MainVehicleInfo.class);
    }

    @Override
    public ByteBuf toBody() {
        ByteBuf body = Unpooled.buffer();
        body.writeShort(mainVehicleInfo.getDataType());
        this.module = mainVehicleInfo.getData();
        ByteBuf moduleBuf = Unpooled.buffer();
        setModule(moduleBuf);
        body.writeInt(moduleBuf.readableBytes());
        body.writeBytes(moduleBuf);
        moduleBuf.release();
        return body;
    }

    @Override
    protected void setModule(ByteBuf body) {
        if (module == null) {
            return;
        }
        switch (mainVehicleInfo.getDataType()) {
            case 0x1401:
                // 报警督办应答: the request's data type and serial, then the result, 2 + 4 + 1 = 7 bytes.
                SupervisionAck supervisionAck = JsonUtil.cast(module, SupervisionAck.class);
                body.writeShort(supervisionAck.getSourceDataType());
                body.writeInt(supervisionAck.getSourceMsgSn());
                body.writeByte(supervisionAck.getResult());
                break;
            case 0x1402:
            case 0x1403:
                writeWarnInfo(body, JsonUtil.cast(module, UpWarn.class));
                break;
            default:
                super.setModule(body);
                break;
        }
    }
}
