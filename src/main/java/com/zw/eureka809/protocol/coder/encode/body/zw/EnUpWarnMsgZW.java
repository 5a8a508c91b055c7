/*
 * Encodes the body of an upward alarm-interaction message as a two-byte sub-type, a four-byte
 * payload length and a payload built in a separate buffer. For 0x1404, 0x1405, 0x1406, 0x1408 and
 * 0x1412, toBody first writes a 21-byte plate and one colour byte into that buffer. setModule then
 * appends the sub-type's own fields, and writeWarnInfo builds the fields for 0x1402. The module
 * field is assigned in toBody and read by setModule, so setModule depends on toBody running first.
 * Strings are GBK, either padded to a fixed width or preceded by their byte length.
 */
package com.zw.eureka809.protocol.coder.encode.body.zw;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.domain.t809.body.MainVehicleInfo;
import com.zw.common.domain.t809.body.module.FaceCheckAuto;
import com.zw.common.domain.t809.body.module.SupervisionAck;
import com.zw.common.domain.t809.body.module.UpWarn;
import com.zw.common.domain.t809.body.module.UrgeTodoReqInfo;
import com.zw.common.domain.t809.body.module.WarnMsgFileListAck;
import com.zw.common.domain.t809.body.module.WarnMsgStaticsAck;
import com.zw.common.utils.CoderUtil;
import com.zw.common.utils.JsonUtil;
import com.zw.eureka809.cache.VehicleColorUtil;
import com.zw.eureka809.protocol.coder.encode.T809EnCodeMsg;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.util.ReferenceCountUtil;

public class EnUpWarnMsgZW extends T809EnCodeMsg {

    private final T809PlatformParam platform;
    private final MainVehicleInfo mainVehicleInfo;
    /**
     * Holds the message's data object for the current toBody call. setModule converts it into the
     * typed module for the sub-type.
     */
    protected Object module;

    public EnUpWarnMsgZW(T809Message message, T809PlatformParam t809PlatformParam) {

        super(message.getMsgHead());
        this.platform = t809PlatformParam;
        this.mainVehicleInfo = JsonUtil.cast(message.getMsgBody(), MainVehicleInfo.class);
    }

    @Override
    public ByteBuf toBody() {

        ByteBuf body = Unpooled.buffer();

        body.writeShort(mainVehicleInfo.getDataType());

        this.module = mainVehicleInfo.getData();
        ByteBuf moduleBuf = Unpooled.buffer();

        // 0x1402, 0x1403 and 0x1421 write the plate inside setModule, so they are absent here. The
        // listed sub-types get the 22-byte plate prefix even when module is null.
        switch (mainVehicleInfo.getDataType()) {
            case 0x1404:
            case 0x1405:
            case 0x1406:
            case 0x1408:
            case 0x1412:
                moduleBuf.writeBytes(CoderUtil.GBKStringToBytesByLen(mainVehicleInfo.getVehicleNo(), 21));
                moduleBuf.writeByte(
                        VehicleColorUtil.platColorToT809Color(platform.getProtocolType(), mainVehicleInfo.getVehicleColor()));
                break;
        }

        setModule(moduleBuf);
        // writerIndex equals the byte count because nothing has been read from moduleBuf. For
        // example, 0x1411 gives 2+4+1 = 7, and 0x1406 with two entries gives 22+2+4+2+2*6 = 42.
        body.writeInt(moduleBuf.writerIndex());
        body.writeBytes(moduleBuf);
        // Released only after its bytes were copied into body.
        ReferenceCountUtil.release(moduleBuf);
        return body;
    }

    @SuppressWarnings("unchecked")
    protected void setModule(ByteBuf body) {

        // With no data, the payload holds nothing beyond any plate prefix that toBody wrote.
        if (module == null) return;

        switch (mainVehicleInfo.getDataType()) {
            case 0x1401:
                // Each case converts module into its typed class through a JSON round trip, so a
                // map or a bean with matching property names both work. 0x1401 writes 4+2+4+1 = 11
                // bytes.
                SupervisionAck supervisionAck = JSON.parseObject(JSONObject.toJSONString(module), SupervisionAck.class);
                body.writeInt(supervisionAck.getMsgSn());
                body.writeShort(supervisionAck.getSourceDataType());
                body.writeInt(supervisionAck.getSourceMsgSn());
                body.writeByte(supervisionAck.getResult());
                break;

            case 0x1402:
                UpWarn upWarn = JSON.parseObject(JSONObject.toJSONString(module), UpWarn.class);
                writeWarnInfo(body, upWarn);
                break;

            case 0x1403:
                UpWarn upWarn1 = JSON.parseObject(JSONObject.toJSONString(module), UpWarn.class);
                // 0x1403 writes its own plate and colour, and both 11-byte id slots take the
                // platform id. The fixed part is 21+1+11+2+8+8+8+11+4 = 74 bytes before the
                // content length.
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(mainVehicleInfo.getVehicleNo(), 21));
                body.writeByte(
                        VehicleColorUtil.platColorToT809Color(platform.getProtocolType(), mainVehicleInfo.getVehicleColor()));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(platform.getPlatformId(), 11));
                body.writeShort(upWarn1.getWarnType());
                body.writeLong(upWarn1.getWarnTime());
                body.writeLong(upWarn1.getStartTime());
                body.writeLong(upWarn1.getEndTime());
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(platform.getPlatformId(), 11));
                // A null route id is sent as 0.
                body.writeInt(upWarn1.getDrvLineId() == null ? 0 : upWarn1.getDrvLineId());

                // The content has variable length, so its GBK byte count goes first as a four-byte
                // int.
                byte[] data1 = CoderUtil.GBKStringToBytes(upWarn1.getInfoContent());
                body.writeInt(data1.length);
                body.writeBytes(data1);
                break;

            case 0x1404:
                WarnMsgFileListAck warnMsgFileListAck = JSON.parseObject(JSONObject.toJSONString(module), WarnMsgFileListAck.class);
                body.writeShort(mainVehicleInfo.getSourceDataType());
                body.writeInt(mainVehicleInfo.getSourceMsgSn());
                // The source sub-type and serial come from mainVehicleInfo, not from the module.
                // The info id takes a fixed 40 bytes.
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(warnMsgFileListAck.getInfoId(), 40));

                // A null file list is sent as a count of zero. The count is a single byte, so
                // writeByte keeps only the low 8 bits of a larger size.
                int size = warnMsgFileListAck.getFileInfos() == null ? 0 : warnMsgFileListAck.getFileInfos().size();
                body.writeByte(size);
                if (size > 0) {
                    warnMsgFileListAck.getFileInfos().forEach(fileInfo -> {
                        byte[] fileName = CoderUtil.GBKStringToBytes(fileInfo.getFileName());
                        // Name and URL lengths are single bytes here, so a 300-byte name would be
                        // written with length 44. 0x1421 uses two-byte lengths instead.
                        body.writeByte(fileName.length);
                        body.writeBytes(fileName);
                        body.writeByte(fileInfo.getFileType());
                        body.writeInt(fileInfo.getFileSize());

                        byte[] fileUrl = CoderUtil.GBKStringToBytes(fileInfo.getFileUrl());
                        body.writeByte(fileUrl.length);
                        body.writeBytes(fileUrl);
                    });
                }
                break;

            case 0x1405:
                UpWarn upWarn2 = JSON.parseObject(JSONObject.toJSONString(module), UpWarn.class);

                // After the 22-byte prefix comes a fixed part of 2+4+11+2+8+8+8+11+4+4 = 62 bytes,
                // followed by the content.
                body.writeShort(mainVehicleInfo.getSourceDataType());
                body.writeInt(mainVehicleInfo.getSourceMsgSn());
                // This platform's id as the sender, then the module's platform id.
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(platform.uniqueIdent(), 11));
                body.writeShort(upWarn2.getWarnType());
                body.writeLong(upWarn2.getWarnTime());
                body.writeLong(upWarn2.getStartTime());
                body.writeLong(upWarn2.getEndTime());
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(upWarn2.getPlatformId(), 11));
                body.writeInt(upWarn2.getDrvLineId() == null ? 0 : upWarn2.getDrvLineId());
                byte[] infoContent = CoderUtil.GBKStringToBytes(upWarn2.getInfoContent());
                body.writeInt(infoContent.length);
                body.writeBytes(infoContent);
                break;

            case 0x1406:
                WarnMsgStaticsAck warnMsgStaticsAck = JSON.parseObject(JSONObject.toJSONString(module), WarnMsgStaticsAck.class);
                body.writeShort(mainVehicleInfo.getSourceDataType());
                body.writeInt(mainVehicleInfo.getSourceMsgSn());

                // The count takes two bytes. Each entry adds a 2-byte alarm type and a 4-byte
                // count, so n entries add 6n bytes.
                int size1 = warnMsgStaticsAck.getList() == null ? 0 : warnMsgStaticsAck.getList().size();
                body.writeShort(size1);
                if (size1 > 0) {
                    warnMsgStaticsAck.getList().forEach(staticsInfo -> {
                        body.writeShort(staticsInfo.getWarnType());
                        body.writeInt(staticsInfo.getStatics());
                    });
                }
                break;

            case 0x1408:
                FaceCheckAuto faceCheckAuto = JSON.parseObject(JSONObject.toJSONString(module), FaceCheckAuto.class);
                body.writeByte(faceCheckAuto.getResult());
                body.writeByte(faceCheckAuto.getThreshold());
                body.writeShort(faceCheckAuto.getSimilarity());
                body.writeByte(faceCheckAuto.getCompareType());
                // Position bytes are written as given, with no length prefix, so their size must
                // already match the receiver's layout.
                body.writeBytes(faceCheckAuto.getPosition());
                body.writeByte(faceCheckAuto.getPhotoType());
                // The photo length and bytes are written only for result 0 or 1. Any other result
                // sends a zero length and no photo.
                if (faceCheckAuto.getResult().equals(0) || faceCheckAuto.getResult().equals(1)) {
                    body.writeInt(faceCheckAuto.getPhoto().length);
                    body.writeBytes(faceCheckAuto.getPhoto());
                } else {
                    body.writeInt(0);
                }
                break;

            case 0x1411:
                // 0x1411 gets no plate prefix and writes 2+4+1 = 7 bytes.
                SupervisionAck supervisionAck1 = JSON.parseObject(JSONObject.toJSONString(module), SupervisionAck.class);
                body.writeShort(supervisionAck1.getSourceDataType());
                body.writeInt(supervisionAck1.getSourceMsgSn());
                body.writeByte(supervisionAck1.getResult());

                break;

            case 0x1412:
                SupervisionAck supervisionAck2 = JSON.parseObject(JSONObject.toJSONString(module), SupervisionAck.class);
                body.writeShort(supervisionAck2.getSourceDataType());
                body.writeInt(supervisionAck2.getSourceMsgSn());
                body.writeByte(supervisionAck2.getResult());
                body.writeByte(supervisionAck2.getMethod());
                // The operator and company names each carry a one-byte length before their GBK
                // bytes. The 40-byte alarm id closes the payload.
                byte[] operator = CoderUtil.GBKStringToBytes(supervisionAck2.getOperator());
                body.writeByte(operator.length);
                body.writeBytes(operator);
                byte[] company = CoderUtil.GBKStringToBytes(supervisionAck2.getCompany());
                body.writeByte(company.length);
                body.writeBytes(company);
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(supervisionAck2.getAlarmId(), 40));

                break;

            case 0x1413:
                UrgeTodoReqInfo urgeTodoReqInfo = JSON.parseObject(JSONObject.toJSONString(module), UrgeTodoReqInfo.class);
                // Fixed-width layout of 11+8+2+4+8+1+16+20+32 = 102 bytes, starting with this
                // platform's identifier.
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(platform.uniqueIdent(), 11));
                body.writeLong(urgeTodoReqInfo.getWranTime());
                body.writeShort(urgeTodoReqInfo.getSourceDataType());
                body.writeInt(urgeTodoReqInfo.getSourceMsgSn());
                body.writeLong(urgeTodoReqInfo.getSupervisiorEndTime());
                body.writeByte(urgeTodoReqInfo.getSupervisiorLevel());
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(urgeTodoReqInfo.getSupervisior(), 16));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(urgeTodoReqInfo.getSupervisiorTel(), 20));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(urgeTodoReqInfo.getSupervisiorEmail(), 32));

                break;

            case 0x1421:
                WarnMsgFileListAck warnMsgFileListAck1 =
                        JSON.parseObject(JSONObject.toJSONString(module), WarnMsgFileListAck.class);
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(mainVehicleInfo.getVehicleNo(), 21));
                body.writeByte(
                        VehicleColorUtil.platColorToT809Color(platform.getProtocolType(), mainVehicleInfo.getVehicleColor()));
                // The info id must be a decimal integer string. Anything else makes
                // Integer.parseInt throw NumberFormatException and ends the encode.
                body.writeInt(Integer.parseInt(warnMsgFileListAck1.getInfoId()));
                body.writeByte(warnMsgFileListAck1.getServerType());

                // The file list matches 0x1404 but uses two-byte name and URL lengths. After the
                // 28-byte header (21+1+4+1+1), each file adds 2+name+1+4+2+url bytes.
                int size2 = warnMsgFileListAck1.getFileInfos() == null ? 0 : warnMsgFileListAck1.getFileInfos().size();
                body.writeByte(size2);
                if (size2 > 0) {
                    warnMsgFileListAck1.getFileInfos().forEach(fileInfo -> {
                        byte[] fileName = CoderUtil.GBKStringToBytes(fileInfo.getFileName());
                        body.writeShort(fileName.length);
                        body.writeBytes(fileName);
                        body.writeByte(fileInfo.getFileType());
                        body.writeInt(fileInfo.getFileSize());

                        byte[] fileUrl = CoderUtil.GBKStringToBytes(fileInfo.getFileUrl());
                        body.writeShort(fileUrl.length);
                        body.writeBytes(fileUrl);
                    });
                }
                break;

            default:
                break;
        }
    }

    /**
     * 0x1402: fixed part 11+2+8+8+8+21+1+11+4+4 = 78 bytes, then the GBK content.
     */
    protected void writeWarnInfo(ByteBuf body, UpWarn upWarn) {
        // The first 11-byte id is this platform's identifier, while the later one is the module's
        // platform id.
        body.writeBytes(CoderUtil.GBKStringToBytesByLen(platform.uniqueIdent(), 11));
        body.writeShort(upWarn.getWarnType());
        body.writeLong(upWarn.getWarnTime());
        body.writeLong(upWarn.getStartTime());
        body.writeLong(upWarn.getEndTime());
        // The plate and colour come after the three time fields, because 0x1402 is not in toBody's
        // prefix list.
        body.writeBytes(CoderUtil.GBKStringToBytesByLen(mainVehicleInfo.getVehicleNo(), 21));
        body.writeByte(
                VehicleColorUtil.platColorToT809Color(platform.getProtocolType(), mainVehicleInfo.getVehicleColor()));
        body.writeBytes(CoderUtil.GBKStringToBytesByLen(upWarn.getPlatformId(), 11));
        body.writeInt(upWarn.getDrvLineId() == null ? 0 : upWarn.getDrvLineId());

        byte[] data = CoderUtil.GBKStringToBytes(upWarn.getInfoContent());
        body.writeInt(data.length);
        body.writeBytes(data);
    }
}
