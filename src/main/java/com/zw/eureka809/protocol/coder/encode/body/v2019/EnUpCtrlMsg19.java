/*
 * Encodes the 2019 vehicle-supervision answers (0x1500) into the module that EnMainVehicleInfo
 * frames after its plate header. For every data type, the data type and serial of the request
 * being answered are written first. A switch on the answer's own data type then picks the layout,
 * and anything other than 0x1502 and 0x1503 goes back to the parent.
 */
package com.zw.eureka809.protocol.coder.encode.body.v2019;

import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.domain.t809.body.MainVehicleInfo;
import com.zw.common.domain.t809.body.module.TakePhotosAck;
import com.zw.common.domain.t809.body.module.UpVehicleAck;
import com.zw.common.utils.JsonUtil;
import com.zw.common.utils.T809EnMsgUtils;
import com.zw.eureka809.protocol.coder.encode.body.EnMainVehicleInfo;

import io.netty.buffer.ByteBuf;

/**
 * 2019 车辆监管应答 (0x1500): the plate header of EnMainVehicleInfo; every answer starts with the
 * data type and serial of the request it answers. 0x1501, 0x1504 and 0x1505 then follow the 2011
 * layout; 0x1502 carries the 2019 position and 0x1503 only the result.
 */
public class EnUpCtrlMsg19 extends EnMainVehicleInfo {
    private final MainVehicleInfo mainVehicleInfo;
    /**
     * Kept because the 2019 position block in the photo answer needs the platform parameters.
     */
    private final T809PlatformParam t809PlatformParam;

    public EnUpCtrlMsg19(T809Message message, T809PlatformParam t809PlatformParam) {
        super(message, t809PlatformParam);
        this.t809PlatformParam = t809PlatformParam;
        this.mainVehicleInfo = JsonUtil.cast(message.getMsgBody(), MainVehicleInfo.class);
    }

    @Override
    protected void setModule(ByteBuf body) {
        // These six bytes come before the default branch too, so the 2011 layouts that the parent
        // writes sit behind them.
        body.writeShort(mainVehicleInfo.getSourceDataType());
        body.writeInt(mainVehicleInfo.getSourceMsgSn());
        switch (mainVehicleInfo.getDataType()) {
            case 0x1502:
                // 车辆拍照应答
                TakePhotosAck photosAck = JsonUtil.cast(mainVehicleInfo.getData(), TakePhotosAck.class);
                body.writeByte(photosAck.getPhotoRspFlag());
                T809EnMsgUtils.setVesion2019Gps(photosAck.getGnssData(), body, t809PlatformParam);
                body.writeByte(photosAck.getLensId());
                // photoLen and the photo bytes are written independently, so the caller has to
                // keep the length equal to the array size.
                body.writeInt(photosAck.getPhotoLen());
                body.writeByte(photosAck.getSizeType());
                body.writeByte(photosAck.getType());
                body.writeBytes(photosAck.getPhoto());
                break;
            case 0x1503:
                // 下发车辆报文应答
                UpVehicleAck vehicleAck = JsonUtil.cast(mainVehicleInfo.getData(), UpVehicleAck.class);
                body.writeByte(vehicleAck.getResult());
                break;
            default:
                super.setModule(body);
                break;
        }
    }
}
