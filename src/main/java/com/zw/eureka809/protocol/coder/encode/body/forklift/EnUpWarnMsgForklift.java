/*
 * Encodes the body of an upward warning message for a forklift: a two-byte data type, a four-byte
 * payload length and a payload chosen by the data type. The constructor converts the body into
 * MainVehicleInfo and computes the colour byte once, and every branch that writes the plate reuses
 * it. toBody assigns module before calling setModule. setModule switches on the data type and
 * writes into a separate buffer, so its readable byte count can be written before it.
 * Variable-length text goes through three helpers that differ only in charset and in the width of
 * the length prefix.
 */
package com.zw.eureka809.protocol.coder.encode.body.forklift;

import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.domain.t809.body.MainVehicleInfo;
import com.zw.common.domain.t809.body.module.UpWarn;
import com.zw.common.domain.t809.body.module.WarnMsgFileInfo;
import com.zw.common.domain.t809.body.module.WarnMsgStaticsAck;
import com.zw.common.domain.t809.body.module.WarnMsgStaticsInfo;
import com.zw.common.domain.t809.body.module.forklift.UpFileListAck;
import com.zw.common.domain.t809.body.module.forklift.UpOperationInfo;
import com.zw.common.utils.CoderUtil;
import com.zw.common.utils.JsonUtil;
import com.zw.eureka809.cache.VehicleColorUtil;
import com.zw.eureka809.protocol.coder.encode.T809EnCodeMsg;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.List;

public class EnUpWarnMsgForklift extends T809EnCodeMsg {
    private final MainVehicleInfo mainVehicleInfo;
    private final T809PlatformParam platformParam;
    /**
     * Computed once in the constructor from the vehicle colour, with 28 passed as the first
     * mapping argument.
     */
    private final int vehicleColor;

    private Object module;

    public EnUpWarnMsgForklift(T809Message msg, T809PlatformParam platformParam) {
        super(msg.getMsgHead());
        this.mainVehicleInfo = JsonUtil.cast(msg.getMsgBody(), MainVehicleInfo.class);
        this.platformParam = platformParam;
        this.vehicleColor = VehicleColorUtil.platColorToT809Color(28, mainVehicleInfo.getVehicleColor());
    }

    @Override
    public ByteBuf toBody() {
        ByteBuf body = Unpooled.buffer();

        this.module = mainVehicleInfo.getData();
        body.writeShort(mainVehicleInfo.getDataType());

        ByteBuf moduleBuf = Unpooled.buffer();
        setModule(moduleBuf);
        // The length is taken from the module buffer before it is copied in. A null module or an
        // unlisted data type yields a length of 0 with nothing after it.
        body.writeInt(moduleBuf.readableBytes());
        body.writeBytes(moduleBuf);
        moduleBuf.release();

        return body;
    }

    private void setModule(ByteBuf buf) {
        if (this.module == null) {
            return;
        }
        // Apart from 5122, every branch starts with the plate (width 21), the colour byte, and the
        // source data type and serial number of the message being answered. In 5124 to 5126 those
        // source fields come from the vehicle info; in 5138 they come from the module itself.
        switch (mainVehicleInfo.getDataType()) {
            case 5122:
                UpWarn upWarn = JsonUtil.cast(module, UpWarn.class);
                // This first field is the platform parameter's own identifier, while the later
                // 11-wide id comes from the warning payload.
                buf.writeBytes(CoderUtil.GBKStringToBytesByLen(platformParam.uniqueIdent(), 11));
                buf.writeShort(upWarn.getWarnType());
                buf.writeLong(upWarn.getWarnTime());
                buf.writeLong(upWarn.getStartTime());
                buf.writeLong(upWarn.getEndTime());
                buf.writeBytes(CoderUtil.GBKStringToBytesByLen(mainVehicleInfo.getVehicleNo(), 21));
                buf.writeByte(vehicleColor);
                buf.writeBytes(CoderUtil.GBKStringToBytesByLen(upWarn.getPlatformId(), 11));
                // A missing line id is sent as 0.
                buf.writeInt(upWarn.getDrvLineId() == null ? 0 : upWarn.getDrvLineId());
                writeInfoContent(buf, upWarn.getInfoContent());
                break;
            case 5124:
                UpFileListAck fileListAck = JsonUtil.cast(module, UpFileListAck.class);
                buf.writeBytes(CoderUtil.GBKStringToBytesByLen(mainVehicleInfo.getVehicleNo(), 21));
                buf.writeByte(vehicleColor);
                buf.writeShort(mainVehicleInfo.getSourceDataType());
                buf.writeInt(mainVehicleInfo.getSourceMsgSn());
                buf.writeBytes(CoderUtil.GBKStringToBytesByLen(fileListAck.getWarnNo(), 40));
                // The count byte comes from the payload's fileCount, not from the list. It is
                // written even when the list is null, and in that case no file entries follow.
                buf.writeByte(fileListAck.getFileCount());
                List<WarnMsgFileInfo> fileInfos = fileListAck.getFileInfos();
                if (fileInfos != null) {
                    // Each entry is a GBK name with a one-byte length prefix, a type byte, a
                    // four-byte size and an ASCII URL with a one-byte length prefix.
                    for (WarnMsgFileInfo fileInfo : fileInfos) {
                        writeGBKString(buf, fileInfo.getFileName());
                        buf.writeByte(fileInfo.getFileType());
                        buf.writeInt(fileInfo.getFileSize());
                        writeASCIIString(buf, fileInfo.getFileUrl());
                    }
                }
                break;
            // Same warning fields as 5122, but the plate, colour and source fields come first,
            // with the platform identifier after them.
            case 5125:
                UpWarn checkAck = JsonUtil.cast(module, UpWarn.class);
                buf.writeBytes(CoderUtil.GBKStringToBytesByLen(mainVehicleInfo.getVehicleNo(), 21));
                buf.writeByte(vehicleColor);
                buf.writeShort(mainVehicleInfo.getSourceDataType());
                buf.writeInt(mainVehicleInfo.getSourceMsgSn());
                buf.writeBytes(CoderUtil.GBKStringToBytesByLen(platformParam.uniqueIdent(), 11));
                buf.writeShort(checkAck.getWarnType());
                buf.writeLong(checkAck.getWarnTime());
                buf.writeLong(checkAck.getStartTime());
                buf.writeLong(checkAck.getEndTime());
                buf.writeBytes(CoderUtil.GBKStringToBytesByLen(checkAck.getPlatformId(), 11));
                buf.writeInt(checkAck.getDrvLineId() == null ? 0 : checkAck.getDrvLineId());
                writeInfoContent(buf, checkAck.getInfoContent());
                break;
            case 5126:
                buf.writeBytes(CoderUtil.GBKStringToBytesByLen(mainVehicleInfo.getVehicleNo(), 21));
                buf.writeByte(vehicleColor);
                buf.writeShort(mainVehicleInfo.getSourceDataType());
                buf.writeInt(mainVehicleInfo.getSourceMsgSn());
                WarnMsgStaticsAck warnMsgStaticsAck = JsonUtil.cast(module, WarnMsgStaticsAck.class);
                List<WarnMsgStaticsInfo> infoList = warnMsgStaticsAck.getList();
                // The entry count is written as two bytes, followed by six bytes per entry. For
                // two entries this adds 2 + 2×6 = 14 bytes; a null list still writes a zero count.
                if (infoList != null) {
                    buf.writeShort(infoList.size());
                    for (WarnMsgStaticsInfo info : infoList) {
                        buf.writeShort(info.getWarnType());
                        buf.writeInt(info.getStatics());
                    }
                } else {
                    buf.writeShort(0);
                }
                break;
            case 5138:
                UpOperationInfo operationInfo = JsonUtil.cast(module, UpOperationInfo.class);
                buf.writeBytes(CoderUtil.GBKStringToBytesByLen(mainVehicleInfo.getVehicleNo(), 21));
                buf.writeByte(vehicleColor);
                buf.writeShort(operationInfo.getSourceDataType());
                buf.writeInt(operationInfo.getSourceMsgSn());
                buf.writeByte(operationInfo.getResult());
                buf.writeByte(operationInfo.getMethod());
                writeGBKString(buf, operationInfo.getOperator());
                writeGBKString(buf, operationInfo.getCompany());
                buf.writeBytes(CoderUtil.GBKStringToBytesByLen(operationInfo.getWarnNo(), 40));
                break;
        }
    }

    /**
     * The prefix is four bytes, so the warning description is not held to the one-byte limit of
     * the other helpers.
     */
    private void writeInfoContent(ByteBuf buf, String infoContent) {
        byte[] infoContentBytes = CoderUtil.GBKStringToBytes(infoContent);
        buf.writeInt(infoContentBytes.length);
        buf.writeBytes(infoContentBytes);
    }

    /**
     * The length prefix is a single byte, and writeByte keeps only the low eight bits. A 300-byte
     * string would therefore be prefixed with 44.
     */
    private void writeGBKString(ByteBuf buf, String content) {
        byte[] contentBytes = CoderUtil.GBKStringToBytes(content);
        buf.writeByte(contentBytes.length);
        buf.writeBytes(contentBytes);
    }

    /**
     * Same one-byte prefix rule as writeGBKString, but the bytes come from ASCII encoding; here it
     * is used for file URLs.
     */
    private void writeASCIIString(ByteBuf buf, String content) {
        byte[] contentBytes = CoderUtil.ASCIIToBytes(content);
        buf.writeByte(contentBytes.length);
        buf.writeBytes(contentBytes);
    }
}
