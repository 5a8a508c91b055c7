/*
 * Encodes one vehicle's body: the plate bytes, a colour byte, a 2-byte data type, then a 4-byte
 * length and a module laid out by type. toBody stores the message data in the module field before
 * calling setModule, which reads it, so setModule depends on that order. Both module types end
 * with the server details and file list written by heNanPrevenionMsgFileList, whose entries gain
 * two fields when the protocol type is 3.
 */
package com.zw.eureka809.protocol.coder.encode.body;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.domain.t809.body.MainVehicleInfo;
import com.zw.common.domain.t809.body.module.WarnMsgFileListAck;
import com.zw.common.utils.CoderUtil;
import com.zw.eureka809.cache.VehicleColorUtil;
import com.zw.eureka809.protocol.coder.encode.T809EnCodeMsg;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.util.ReferenceCountUtil;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 报警文件信息上传
 */
public class  EnUpReventionMsg extends T809EnCodeMsg {

    private static final Logger logger = LoggerFactory.getLogger(EnUpReventionMsg.class);
    private final MainVehicleInfo mainVehicleInfo;
    private Object module;
    private final T809PlatformParam t809PlatformParam;

    public EnUpReventionMsg(T809Message message,T809PlatformParam t809PlatformParam) {
        super(message.getMsgHead());
        this.t809PlatformParam=t809PlatformParam;
        mainVehicleInfo = JSON.parseObject(JSON.toJSONString(message.getMsgBody()), MainVehicleInfo.class);
        logger.debug("T809消息数据:" + JSON.toJSONString(message));
    }

    @Override
    public ByteBuf toBody() {
        ByteBuf body = Unpooled.buffer(100);
        body.writeBytes(CoderUtil.GBKVehicleNoToBytes(mainVehicleInfo.getVehicleNo()));
        if (StringUtils.isNotEmpty(mainVehicleInfo.getVehicleNo())){
            // The colour is mapped for the platform's protocol type only when a plate is present;
            // an empty or null plate gets colour 0.
            body.writeByte(VehicleColorUtil.platColorToT809Color(t809PlatformParam.getProtocolType(),mainVehicleInfo.getVehicleColor()));
        }else {
            body.writeByte(0);
        }

        body.writeShort(mainVehicleInfo.getDataType());
        module = mainVehicleInfo.getData();
        ByteBuf moduleBody = Unpooled.buffer();
        setModule(moduleBody);
        // Nothing has been read from moduleBody, so its writer index equals its size; when module
        // is null, or the type is neither 0x1C01 nor 0x1C02, the length is 0 and no module bytes
        // follow.
        body.writeInt(moduleBody.writerIndex());
        body.writeBytes(moduleBody);
        ReferenceCountUtil.release(moduleBody);
        return body;
    }

    private void setModule(ByteBuf body) {
        if (module == null) {
            return;
        }
        switch (mainVehicleInfo.getDataType()) {
            //仅文件列表
            case 0x1C01: {
                WarnMsgFileListAck warnMsgFilelistAck = JSON.parseObject(JSONObject.toJSONString(module), WarnMsgFileListAck.class);
                heNanPrevenionMsgFileList(warnMsgFilelistAck,body);
                break;
            }
            //多媒体信息加文件列表
            case 0x1C02: {
                WarnMsgFileListAck warnMsgFilelistAck = JSON.parseObject(JSONObject.toJSONString(module), WarnMsgFileListAck.class);
                // A media prefix comes before the file list: a 7-byte device number, the time as
                // BCD, then one byte each for serial number, count and reserve.
                body.writeBytes(CoderUtil.asciioPreBytesByLen(warnMsgFilelistAck.getMediaInfo().getDeviceNumber(),7));
                body.writeBytes(CoderUtil.stringToBcd(warnMsgFilelistAck.getMediaInfo().getTime()));
                body.writeByte(warnMsgFilelistAck.getMediaInfo().getSerialNumber());
                body.writeByte(warnMsgFilelistAck.getMediaInfo().getCount());
                body.writeByte(warnMsgFilelistAck.getMediaInfo().getReserve());
                heNanPrevenionMsgFileList(warnMsgFilelistAck,body);
                break;
            }
                default:
                    break;
        }
    }
    /**
     * 多媒体文件信息列表
     */
    private void heNanPrevenionMsgFileList(WarnMsgFileListAck ack, ByteBuf body){
        byte[] server = CoderUtil.GBKStringToBytes(ack.getServer());
        // Server, user name and password each carry a single length byte, so each must encode to
        // at most 255 GBK bytes for its prefix to match.
        body.writeByte(server.length);
        body.writeBytes(server);
        body.writeShort(ack.getPort());
        byte[] userName = CoderUtil.GBKStringToBytes(ack.getUserName());
        body.writeByte(userName.length);
        body.writeBytes(userName);
        byte[] password = CoderUtil.GBKStringToBytes(ack.getPassword());
        body.writeByte(password.length);
        body.writeBytes(password);
        // A null file list is written as count 0, and nothing follows it.
        int fileCount = ack.getFileInfos()==null ? 0 : ack.getFileInfos().size();
        body.writeByte(fileCount);
        if (fileCount == 0) {
            return;
        }
        ack.getFileInfos().forEach(fileInfo -> {
            byte[] fileName = CoderUtil.GBKStringToBytes(fileInfo.getFileName());
            body.writeByte(fileName.length);
            body.writeBytes(fileName);
            body.writeByte(fileInfo.getFileType());
            // With protocol type 3 each entry also has a format byte and a 32-byte MD5 field: a
            // 5-byte name and a 10-byte URL give 1 + 5 + 1 + 1 + 32 + 4 + 1 + 10 = 55 bytes,
            // against 22 otherwise.
            if (t809PlatformParam.getProtocolType().equals(3)){
                body.writeByte(fileInfo.getFileFormat());
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(fileInfo.getMd5(),32));
            }

            body.writeInt(fileInfo.getFileSize());
            byte[] fileUrl = CoderUtil.GBKStringToBytes(fileInfo.getFileUrl());
            body.writeByte(fileUrl.length);
            body.writeBytes(fileUrl);

        });
    }
}
