/*
 * Encodes the body of an upward exchange message for a forklift. The body holds the vehicle plate,
 * a converted colour byte and the two-byte data type, then a four-byte length and a payload that
 * depends on the data type. The constructor converts the incoming message body into
 * MainVehicleInfo and keeps the platform id from the message head. toBody then has setModule fill
 * a separate buffer, so that buffer's size can be written ahead of its bytes.
 */
package com.zw.eureka809.protocol.coder.encode.body.forklift;

import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.body.MainVehicleInfo;
import com.zw.common.domain.t809.body.module.forklift.UpSafetyTerminal;
import com.zw.common.utils.CoderUtil;
import com.zw.common.utils.JsonUtil;
import com.zw.eureka809.cache.VehicleColorUtil;
import com.zw.eureka809.protocol.coder.encode.T809EnCodeMsg;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public class EnUpExgMsgForklift extends T809EnCodeMsg {

    private final String platformId;
    private final MainVehicleInfo mainVehicleInfo;

    /**
     * Set from the vehicle info at the start of toBody, so setModule gives correct output only
     * after that assignment.
     */
    private Object module;

    public EnUpExgMsgForklift(T809Message msg) {
        super(msg.getMsgHead());
        this.platformId = msg.getMsgHead().getPlatId();
        this.mainVehicleInfo = JsonUtil.cast(msg.getMsgBody(), MainVehicleInfo.class);
    }

    @Override
    public ByteBuf toBody() {
        ByteBuf body = Unpooled.buffer();

        this.module = mainVehicleInfo.getData();
        Integer dataType = mainVehicleInfo.getDataType();

        body.writeBytes(CoderUtil.GBKVehicleNoToBytes(mainVehicleInfo.getVehicleNo()));
        body.writeByte(VehicleColorUtil.platColorToT809Color(28, mainVehicleInfo.getVehicleColor()));
        body.writeShort(dataType);

        ByteBuf moduleBuf = Unpooled.buffer();
        setModule(moduleBuf);
        // The length is read before the bytes are copied. With no data, or with any data type
        // other than the one setModule handles, this writes 0 and no payload follows.
        body.writeInt(moduleBuf.readableBytes());
        body.writeBytes(moduleBuf);
        moduleBuf.release();

        return body;
    }

    /**
     * Only data type 4672 produces a payload. The 11-wide platform id written here comes from the
     * message head, not from the module.
     */
    private void setModule(ByteBuf buf) {
        if (this.module == null) {
            return;
        }
        if (mainVehicleInfo.getDataType() == 4672) {
            UpSafetyTerminal safetyTerminal = JsonUtil.cast(module, UpSafetyTerminal.class);
            buf.writeBytes(CoderUtil.ASCIIToBytesByLen(platformId, 11));
            buf.writeBytes(CoderUtil.GBKStringToBytesByLen(safetyTerminal.getProducer(), 50));
            buf.writeBytes(CoderUtil.GBKStringToBytesByLen(safetyTerminal.getTerminalModel(), 30));
            buf.writeByte(safetyTerminal.getTerminalType());
            buf.writeBytes(CoderUtil.GBKStringToBytesByLen(safetyTerminal.getTerminalId(), 30));
            // A missing install time is replaced by the current epoch seconds minus 5000, written
            // as an eight-byte value.
            buf.writeLong(safetyTerminal.getInstallTime() == null ? System.currentTimeMillis() / 1000 - 5000 : safetyTerminal.getInstallTime());
            buf.writeBytes(CoderUtil.GBKStringToBytesByLen(safetyTerminal.getInstallCompany(), 50));
            buf.writeBytes(CoderUtil.GBKStringToBytesByLen(safetyTerminal.getContacts(), 20));
            buf.writeBytes(CoderUtil.GBKStringToBytesByLen(safetyTerminal.getTelephone(), 20));
            // A missing compliance value is sent as 1.
            buf.writeByte(safetyTerminal.getComplianceRequirements() == null ? 1 : safetyTerminal.getComplianceRequirements());
        }
    }
}
