package com.zw.eureka809.protocol.coder.encode.body.v2019;

import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.domain.t809.body.MainVehicleInfo;
import com.zw.common.utils.JsonUtil;
import com.zw.eureka809.protocol.coder.encode.body.EnMainVehicleInfo;

import io.netty.buffer.ByteBuf;

/**
 * 2019 车辆静态信息交换 (0x1600): the layouts of EnMainVehicleInfo, except that the 0x1601 answer
 * puts the data type and serial of the request before the vehicle information.
 */
public class EnUpBaseMsg19 extends EnMainVehicleInfo {
    private final MainVehicleInfo mainVehicleInfo;

    public EnUpBaseMsg19(T809Message message, T809PlatformParam t809PlatformParam) {
        super(message, t809PlatformParam);
        this.mainVehicleInfo = JsonUtil.cast(message.getMsgBody(), MainVehicleInfo.class);
    }

    @Override
    protected void setModule(ByteBuf body) {
        if (mainVehicleInfo.getDataType() == 0x1601) {
            body.writeShort(mainVehicleInfo.getSourceDataType());
            body.writeInt(mainVehicleInfo.getSourceMsgSn());
        }
        super.setModule(body);
    }
}
