/*
 * Encodes the body of a vehicle-scoped message into bytes. The constructor converts the message
 * body to MainVehicleInfo, and toBody writes the plate number, plate color, data type and a
 * payload, mostly with a length prefix. toBody stores the payload object in the module field and
 * then calls setModule. setModule first lets a protocol-type-specific encoder handle the data type
 * (shenZhenExpand for 0x1b, heiLongJiangExpand for 0x3f5), and otherwise picks a layout by data
 * type. encodeDriverInfo, encodeWaybill and writeFiles are shared pieces of those layouts and read
 * the same module field; several widths and trailing fields also vary with the platform's protocol
 * type.
 */
package com.zw.eureka809.protocol.coder.encode.body.v2019;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.alibaba.fastjson2.JSONReader;
import com.zw.common.domain.t808.body.version19.beijing.AlarmParamSafe;
import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.domain.t809.body.MainVehicleInfo;
import com.zw.common.domain.t809.body.module.DownLoadMsgControlAck;
import com.zw.common.domain.t809.body.module.DownLoadMsgEndInform;
import com.zw.common.domain.t809.body.module.DownLoadMsgProgressInform;
import com.zw.common.domain.t809.body.module.DownLoadMsgStartUpAck;
import com.zw.common.domain.t809.body.module.ElectronicWaybill;
import com.zw.common.domain.t809.body.module.ExchangeVehicleReq;
import com.zw.common.domain.t809.body.module.FacePhotoAuto;
import com.zw.common.domain.t809.body.module.FileList;
import com.zw.common.domain.t809.body.module.FileListMsg;
import com.zw.common.domain.t809.body.module.OnlineNotification;
import com.zw.common.domain.t809.body.module.PlayBackMsgControlAck;
import com.zw.common.domain.t809.body.module.PlayBackMsgStartUpAck;
import com.zw.common.domain.t809.body.module.ReGpsInfo;
import com.zw.common.domain.t809.body.module.RealVideoEndAck;
import com.zw.common.domain.t809.body.module.RealVideoFileListReqAck;
import com.zw.common.domain.t809.body.module.RealVideoStartUpAck;
import com.zw.common.domain.t809.body.module.RepairTerminal;
import com.zw.common.domain.t809.body.module.SafetyTerminal;
import com.zw.common.domain.t809.body.module.T809DriverInfo;
import com.zw.common.domain.t809.body.module.T809GpsInfo;
import com.zw.common.domain.t809.body.module.UpRegister;
import com.zw.common.domain.t809.body.module.VehicleGps;
import com.zw.common.domain.t809.body.module.beijing.UpAlarmFile;
import com.zw.common.domain.t809.body.module.beijing.UpAlarmFileReq;
import com.zw.common.domain.t809.body.module.beijing.UpDigitalCertificateReq;
import com.zw.common.domain.t809.body.module.beijing.UpTerminalSetsAck;
import com.zw.common.utils.CoderUtil;
import com.zw.common.utils.JsonUtil;
import com.zw.common.utils.StringUtil;
import com.zw.common.utils.SystemTimeClock;
import com.zw.common.utils.T809EnMsgUtils;
import com.zw.eureka809.cache.VehicleColorUtil;
import com.zw.eureka809.component.SystemCache;
import com.zw.eureka809.protocol.coder.encode.T809EnCodeMsg;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Objects;

import org.springframework.util.CollectionUtils;

/**
 * Takes the message head from the T809Message and supplies only the body encoding; each instance
 * is built for one message and one platform configuration.
 */
public class EnMainVehicleInfo19 extends T809EnCodeMsg {
    /**
     * Converted once in the constructor; every encoding branch reads data type, plate, color and
     * source fields from it.
     */
    private final MainVehicleInfo mainVehicleInfo;
    private final T809PlatformParam t809PlatformParam;
    /**
     * Not final: toBody assigns it on each call, and setModule and the helpers read it, so they
     * only work after toBody has set it.
     */
    private Object module;

    public EnMainVehicleInfo19(T809Message msg, T809PlatformParam t809PlatformParam) {
        super(msg.getMsgHead());
        this.t809PlatformParam = t809PlatformParam;
        // JsonUtil.cast turns the generic body object into MainVehicleInfo here; the payload
        // object inside it is converted later, per data type, with the same helper.
        this.mainVehicleInfo = JsonUtil.cast(msg.getMsgBody(), MainVehicleInfo.class);
    }

    @Override
    public ByteBuf toBody() {
        ByteBuf body = Unpooled.buffer();
        module = mainVehicleInfo.getData();
        // dataType is a boxed Integer, so a null value throws a NullPointerException when it is
        // unboxed in the comparison below.
        Integer dataType = mainVehicleInfo.getDataType();
        // 0x1290 uses its own header order: data type, then payload length, then plate and color,
        // then payload. Every other type writes plate and color before the data type.
        if (dataType == 0x1290) {
            body.writeShort(dataType);
            // The payload is written into a separate buffer first, because its byte count must be
            // written as the length prefix before the payload bytes themselves.
            ByteBuf mainBody = Unpooled.buffer();
            setModule(mainBody);
            body.writeInt(mainBody.readableBytes());
            body.writeBytes(CoderUtil.GBKVehicleNoToBytes(mainVehicleInfo.getVehicleNo()));
            body.writeByte(VehicleColorUtil.platColorToT809Color(t809PlatformParam.getProtocolType(), mainVehicleInfo.getVehicleColor()));
            body.writeBytes(mainBody);
            // writeBytes has already copied mainBody's readable bytes into body, so the temporary
            // buffer can be released here without losing data.
            mainBody.release();
            return body;
        } else {
            body.writeBytes(CoderUtil.GBKVehicleNoToBytes(mainVehicleInfo.getVehicleNo()));
            body.writeByte(VehicleColorUtil.platColorToT809Color(t809PlatformParam.getProtocolType(), mainVehicleInfo.getVehicleColor()));
            body.writeShort(dataType);
            switch (dataType) {
                // 0x1205 and 0x1206 carry no module payload: they write the source data type (2
                // bytes), source serial number (4 bytes) and a zero int, 10 bytes after the data
                // type.
                case 0x1205:
                case 0x1206:
                    body.writeShort(mainVehicleInfo.getSourceDataType());
                    body.writeInt(mainVehicleInfo.getSourceMsgSn());
                    body.writeInt(0);
                    break;
                // Other types get a 4-byte length then the payload. For example, a 0x1802 payload
                // is a single result byte, so this writes length 1 followed by that byte; a null
                // module writes length 0 and nothing after it.
                default:
                    ByteBuf mainBody = Unpooled.buffer();
                    setModule(mainBody);
                    body.writeInt(mainBody.readableBytes());
                    body.writeBytes(mainBody);
                    mainBody.release();
                    break;
            }
        }
        return body;
    }

    /**
     * Writes only the data-type-specific payload; the caller adds any length prefix and header. A
     * null module writes nothing.
     */
    private void setModule(ByteBuf body) {
        if (module == null) {
            return;
        }
        boolean isWriteFlag = false;
        // Protocol types 0x1b and 0x3f5 get a first chance to encode the payload; each expander
        // returns true only when it wrote a layout for the current data type.
        switch (t809PlatformParam.getProtocolType()) {
            case 0x1b:
                isWriteFlag = shenZhenExpand(body);
                break;
            case 0x3f5:
                isWriteFlag = heiLongJiangExpand(body);
                break;
            default:
                break;
        }
        // When an expander has already written the payload, the generic switch must be skipped, or
        // a second layout would be appended to the same buffer.
        if (isWriteFlag) {
            return;
        }

        switch (mainVehicleInfo.getDataType()) {
            case 0x1201:
                // The platform id comes from the platform configuration, not from the module.
                // Field widths are 11, 11, 30, 15, 30 and 13, giving 110 bytes; the SIM code is
                // cut with getStringByLen before the fixed-width GBK encoding.
                body.writeBytes(CoderUtil.ASCIIToBytesByLen(t809PlatformParam.getPlatformId(), 11));
                UpRegister register = JsonUtil.cast(module, UpRegister.class);
                body.writeBytes(CoderUtil.ASCIIToBytesByLen(register.getProducerId(), 11));
                body.writeBytes(CoderUtil.ASCIIToBytesByLen(register.getTerminalModelType(), 30));
                body.writeBytes(CoderUtil.ASCIIToBytesByLen(register.getImei(), 15));
                body.writeBytes(CoderUtil.ASCIIToBytesByLen(register.getTerminalId(), 30));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(StringUtil.getStringByLen(register.getTerminalSimcode(), 13), 13));
                break;
            case 0x1202:
                T809GpsInfo info = JsonUtil.cast(module, T809GpsInfo.class);
                T809EnMsgUtils.setVesion2019Gps(info.getGps(), body, t809PlatformParam);
                // The per-platform location counter in SystemCache is bumped once for each
                // position record written.
                SystemCache.addLoncationCount(t809PlatformParam.getId());
                break;
            case 0x1203:
                ReGpsInfo gpsInfo = JsonUtil.cast(module, ReGpsInfo.class);
                // The count byte comes from getGnssCnt and not from the list size, so a decoder
                // only sees consistent data when the two agree.
                body.writeByte(gpsInfo.getGnssCnt());
                for (VehicleGps gps : gpsInfo.getGpsList()) {
                    T809EnMsgUtils.setVesion2019Gps(gps, body, t809PlatformParam);
                    SystemCache.addLoncationCount(t809PlatformParam.getId());
                }
                break;
            case 0x1207:
            case 0x1209:
                ExchangeVehicleReq exchangeVehicleReq = JsonUtil.cast(module, ExchangeVehicleReq.class);
                // Start and end times are each written as an 8-byte long, 16 bytes in total.
                body.writeLong(exchangeVehicleReq.getStartTime());
                body.writeLong(exchangeVehicleReq.getEndTime());
                break;
            case 0x120A:
                // 0x120A and 0x120B prefix the driver or waybill data with the source data type
                // and source serial number (6 bytes); 0x120C and 0x120D write the same data
                // without that prefix.
                body.writeShort(mainVehicleInfo.getSourceDataType());
                body.writeInt(mainVehicleInfo.getSourceMsgSn());
                encodeDriverInfo(body);
                break;
            case 0x120B:
                body.writeShort(mainVehicleInfo.getSourceDataType());
                body.writeInt(mainVehicleInfo.getSourceMsgSn());
                encodeWaybill(body);
                break;
            case 0x120C:
                encodeDriverInfo(body);
                break;
            case 0x120D:
                encodeWaybill(body);
                break;
            case 0x120E:
                // Serializing and reparsing with fastjson2 yields a JSONObject whatever the
                // module's runtime type. The data property is then written as raw bytes with no
                // inner length, because the outer length prefix from toBody covers it.
                JSONObject moduleJson = JSON.parseObject(JSON.toJSONString(module));
                body.writeBytes(moduleJson.getBytes("data"));
                break;
            case 0x1240:
                SafetyTerminal safetyTerminal = JsonUtil.cast(module, SafetyTerminal.class);
                body.writeBytes(CoderUtil.ASCIIToBytesByLen(t809PlatformParam.getPlatformId(), 11));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(safetyTerminal.getProducer(), 50));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(safetyTerminal.getTerminalModel(), 30));
                // Protocol type 0x8FE widens the terminal id field from 20 to 30 bytes, which
                // shifts every later field by 10 bytes.
                if (t809PlatformParam.getProtocolType() == 0x8FE) {
                    body.writeBytes(CoderUtil.GBKStringToBytesByLen(safetyTerminal.getTerminalId(), 30));
                } else {
                    body.writeBytes(CoderUtil.GBKStringToBytesByLen(safetyTerminal.getTerminalId(), 20));
                }
                // A missing install time is filled with the current time in seconds minus 500. For
                // example, a clock of 10,000 s writes 9,500.
                long installTime = Objects.isNull(safetyTerminal.getInstallTime()) ? SystemTimeClock.nowSecondTimestamp() - 500L : safetyTerminal.getInstallTime();
                body.writeLong(installTime);
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(safetyTerminal.getInstallCompany(), 50));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(safetyTerminal.getContacts(), 20));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(safetyTerminal.getTelephone(), 20));
                // A missing compliance value is written as 1.
                body.writeByte(Objects.isNull(safetyTerminal.getComplianceRequirements()) ? 1 : safetyTerminal.getComplianceRequirements());
                break;
            // No break here: 0x1242 writes the 6-byte source header and then falls through into
            // the 0x1241 photo layout.
            case 0x1242:
                body.writeShort(mainVehicleInfo.getSourceDataType());
                body.writeInt(mainVehicleInfo.getSourceMsgSn());
            case 0x1241:
                FacePhotoAuto photoAuto = JsonUtil.cast(module, FacePhotoAuto.class);
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(photoAuto.getDriver(), 16));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(photoAuto.getDriverNo(), 20));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(photoAuto.getQualificationCode(), 40));
                body.writeByte(photoAuto.getPhotoType());
                // The photo is written as a 4-byte length and then the raw bytes; a null photo
                // array throws a NullPointerException.
                body.writeInt(photoAuto.getPhoto().length);
                body.writeBytes(photoAuto.getPhoto());
                break;
            case 0x1801:
                RealVideoStartUpAck ack = JsonUtil.cast(module, RealVideoStartUpAck.class);
                body.writeByte(ack.getResult());
                // The server IP is a fixed 32-byte GBK field, followed by a 2-byte port.
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(ack.getServerIp(), 32));
                body.writeShort(ack.getServerPort());
                break;
            case 0x1802:
                RealVideoEndAck realVideoEndAck = JsonUtil.cast(module, RealVideoEndAck.class);
                body.writeByte(realVideoEndAck.getResult());
                break;
            case 0x1901:
                FileListMsg fileListMsg = JsonUtil.cast(module, FileListMsg.class);
                // The file list message is only a count and file entries, with no result byte,
                // unlike 0x1902 below.
                writeFiles(body, fileListMsg.getFileList());
                break;
            case 0x1902:
                RealVideoFileListReqAck realVideoFileListReqAck = JsonUtil.cast(module, RealVideoFileListReqAck.class);
                body.writeByte(realVideoFileListReqAck.getResult());
                writeFiles(body, realVideoFileListReqAck.getFileList());
                break;
            case 0x1A01:
                PlayBackMsgStartUpAck playBackMsgStartUpAck = JsonUtil.cast(module, PlayBackMsgStartUpAck.class);
                // Field order differs from 0x1801: IP and port come before the result byte.
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(playBackMsgStartUpAck.getServerIp(), 32));
                body.writeShort(playBackMsgStartUpAck.getServerPort());
                body.writeByte(playBackMsgStartUpAck.getResult());
                break;
            case 0x1A02:
                PlayBackMsgControlAck playBackMsgControlAck = JsonUtil.cast(module, PlayBackMsgControlAck.class);
                body.writeByte(playBackMsgControlAck.getResult());
                break;
            case 0x1b01:
                DownLoadMsgStartUpAck downLoadMsgStartUpAck = JsonUtil.cast(module, DownLoadMsgStartUpAck.class);
                body.writeByte(downLoadMsgStartUpAck.getResult());
                // The session id is 2 bytes here and in 0x1b02, but 1 byte in 0x1b04, where the
                // percent takes the 2-byte slot.
                body.writeShort(downLoadMsgStartUpAck.getSessionId());
                break;
            case 0x1b02:
                DownLoadMsgEndInform downLoadMsgEndInform = JsonUtil.cast(module, DownLoadMsgEndInform.class);
                body.writeByte(downLoadMsgEndInform.getResult());
                body.writeShort(downLoadMsgEndInform.getSessionId());
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(downLoadMsgEndInform.getServerIp(), 32));
                body.writeShort(downLoadMsgEndInform.getTcpPort());
                // User name, password and file path use fixed widths of 49, 22 and 200 bytes.
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(downLoadMsgEndInform.getUserName(), 49));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(downLoadMsgEndInform.getPassword(), 22));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(downLoadMsgEndInform.getFilePath(), 200));
                break;
            case 0x1b03:
                DownLoadMsgControlAck downLoadMsgControlAck = JsonUtil.cast(module, DownLoadMsgControlAck.class);
                body.writeByte(downLoadMsgControlAck.getResult());
                break;
            case 0x1b04:
                DownLoadMsgProgressInform downLoadMsgProgressInform = JsonUtil.cast(module, DownLoadMsgProgressInform.class);
                body.writeShort(downLoadMsgProgressInform.getPercent());
                body.writeByte(downLoadMsgProgressInform.getSessionId());
                break;
            case 0x1f01:
                body.writeShort(mainVehicleInfo.getSourceDataType());
                body.writeInt(mainVehicleInfo.getSourceMsgSn());
                //事件报文
                UpAlarmFile alarmFileAck = ((JSONObject) module).toJavaObject(UpAlarmFile.class);
                body.writeByte(alarmFileAck.getServerStatus());
                body.writeByte(alarmFileAck.getUrlType());
                // The URL length is the byte count after US-ASCII encoding; characters outside
                // ASCII become one replacement byte each, so the length still matches the written
                // bytes.
                byte[] url = alarmFileAck.getFileUrl().getBytes(StandardCharsets.US_ASCII);
                body.writeShort(url.length);
                body.writeBytes(url);
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(alarmFileAck.getUsername(), 30));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(alarmFileAck.getPassword(), 30));
                // Ten zero bytes end the layout; 0x1f02 and 0x1f05 end the same way.
                body.writeBytes(new byte[10]);
                break;
            case 0x1f02:
                UpAlarmFileReq alarmFileReq = ((JSONObject) module).toJavaObject(UpAlarmFileReq.class);
                body.writeShort(alarmFileReq.getAlarmId());
                // The file id is packed into 7 BCD bytes by CoderUtil.stringToBcd.
                body.writeBytes(CoderUtil.stringToBcd(alarmFileReq.getFileId(), 7));
                body.writeByte(alarmFileReq.getUrlType());
                byte[] reqFileUrl = alarmFileReq.getFileUrl().getBytes(StandardCharsets.US_ASCII);
                body.writeShort(reqFileUrl.length);
                body.writeBytes(reqFileUrl);
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(alarmFileReq.getUsername(), 30));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(alarmFileReq.getPassword(), 30));
                body.writeBytes(new byte[10]);
                break;
            case 0x1f03:
                UpTerminalSetsAck setsAck = ((JSONObject) module).toJavaObject(UpTerminalSetsAck.class);
                // The constant 0x9F03 is written in the position where other reply layouts write
                // the source data type; only the serial number is taken from mainVehicleInfo.
                body.writeShort(0x9F03);
                body.writeInt(mainVehicleInfo.getSourceMsgSn());
                final List<AlarmParamSafe> paramList = setsAck.getParamList();
                // writeByte keeps only the low 8 bits, so a list of 256 entries writes count 0
                // while still writing all 256 entries.
                body.writeByte(paramList.size());
                // Each entry is 26 bytes: a 4-byte id, the constant 0x15, eleven single-byte
                // settings and ten zero bytes. For example, three params give 1 + 78 = 79 bytes.
                paramList.forEach(param -> {
                    body.writeInt(param.getId());
                    body.writeByte(0x15);
                    body.writeByte(param.getLevel());
                    body.writeByte(param.getAlarmVolume());
                    body.writeByte(param.getVoiceBroadcast());
                    body.writeByte(param.getVideoTime());
                    body.writeByte(param.getVideoResolution());
                    body.writeByte(param.getCameraNum());
                    body.writeByte(param.getCameraResolution());
                    body.writeByte(param.getCameraTime());
                    body.writeByte(param.getInhibitThreshold());
                    body.writeByte(param.getSpeedThreshold());
                    body.writeByte(param.getDurationThreshold());
                    body.writeBytes(new byte[10]);
                });
                break;
            case 0x1f05:
                UpDigitalCertificateReq req = ((JSONObject) module).toJavaObject(UpDigitalCertificateReq.class);
                // The certificate data is written as a 2-byte length, then its ASCII bytes, then
                // ten zero bytes.
                byte[] bytes = CoderUtil.ASCIIToBytes(req.getData());
                body.writeShort(bytes.length);
                body.writeBytes(bytes);
                body.writeBytes(new byte[10]);
                break;
            default:
                break;
        }
    }

    /**
     * Shared by 0x120A and 0x120C. It writes name (16 bytes), id (20 bytes), licence, organisation
     * (200 bytes) and valid date (8 bytes), then a tail that depends on the protocol type.
     */
    private void encodeDriverInfo(ByteBuf body) {
        T809DriverInfo driverInfo = JsonUtil.cast(module, T809DriverInfo.class);
        body.writeBytes(CoderUtil.GBKStringToBytesByLen(driverInfo.getDriverName(), 16));
        body.writeBytes(CoderUtil.GBKStringToBytesByLen(driverInfo.getDriverId(), 20));
        // Protocol 0x8FE narrows the licence field to 20 bytes; every other protocol uses 40.
        if (t809PlatformParam.getProtocolType() == 0x8FE) {
            body.writeBytes(CoderUtil.GBKStringToBytesByLen(driverInfo.getLicence(), 20));
        } else {
            body.writeBytes(CoderUtil.GBKStringToBytesByLen(driverInfo.getLicence(), 40));
        }
        body.writeBytes(CoderUtil.GBKStringToBytesByLen(driverInfo.getOrgName(), 200));
        body.writeLong(driverInfo.getValidDate());
        // Tails: 0x3F4 adds a match byte and a 20-byte uid, 0x8FE adds one face byte, 0xa29 adds a
        // 20-byte mobile number, and any other protocol adds nothing.
        switch (t809PlatformParam.getProtocolType()) {
            case 0x3F4:
                body.writeByte(driverInfo.getMatch());
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(driverInfo.getUid(), 20));
                break;
            case 0x8FE:
                body.writeByte(driverInfo.getDrilerFace());
                break;
            case 0xa29:
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(driverInfo.getMobile(), 20));
                break;
            default:
                break;
        }
    }

    /**
     * Shared by 0x120B and 0x120D. Protocol 0xa29 writes a fixed-field waybill; every other
     * protocol writes one length-prefixed GBK text.
     */
    private void encodeWaybill(ByteBuf body) {
        ElectronicWaybill waybill = JsonUtil.cast(module, ElectronicWaybill.class);
        if (t809PlatformParam.getProtocolType() == 0xa29) {
            // 2601
            body.writeInt(715);
            body.writeBytes(CoderUtil.GBKStringToBytesByLen(waybill.getCarrierName(), 40));
            body.writeBytes(CoderUtil.GBKStringToBytesByLen(waybill.getCarrierPhone(), 20));
            body.writeBytes(CoderUtil.GBKStringToBytesByLen(waybill.getCarrierLicense(), 20));
            body.writeBytes(CoderUtil.GBKStringToBytesByLen(waybill.getVehicleNo(), 21));
            body.writeByte(waybill.getVehicleColor());
            body.writeBytes(CoderUtil.GBKStringToBytesByLen(waybill.getVehicleLicense(), 20));
            body.writeBytes(CoderUtil.GBKStringToBytesByLen(waybill.getTrailerNo(), 21));
            body.writeBytes(CoderUtil.GBKStringToBytesByLen(waybill.getTrailerLicense(), 20));
            body.writeBytes(CoderUtil.GBKStringToBytesByLen(waybill.getTankerNo(), 20));
            body.writeBytes(CoderUtil.GBKStringToBytesByLen(waybill.getTankerVolume(), 4));
            body.writeBytes(CoderUtil.GBKStringToBytesByLen(waybill.getDriverName(), 20));
            body.writeBytes(CoderUtil.GBKStringToBytesByLen(waybill.getDriverLicense(), 20));
            body.writeBytes(CoderUtil.GBKStringToBytesByLen(waybill.getDriverPhone(), 20));
            body.writeBytes(CoderUtil.GBKStringToBytesByLen(waybill.getSuperCargoName(), 20));
            body.writeBytes(CoderUtil.GBKStringToBytesByLen(waybill.getSuperCargoLicense(), 20));
            body.writeBytes(CoderUtil.GBKStringToBytesByLen(waybill.getSuperCargoPhone(), 20));
            body.writeBytes(CoderUtil.GBKStringToBytesByLen(waybill.getShipperName(), 20));
            body.writeBytes(CoderUtil.GBKStringToBytesByLen(waybill.getShipperPhone(), 20));
            body.writeBytes(CoderUtil.GBKStringToBytesByLen(waybill.getReceiverName(), 20));
            body.writeBytes(CoderUtil.GBKStringToBytesByLen(waybill.getReceiverPhone(), 20));
            body.writeBytes(CoderUtil.GBKStringToBytesByLen(waybill.getLoaderName(), 20));
            body.writeBytes(CoderUtil.GBKStringToBytesByLen(waybill.getLoaderPhone(), 20));
            body.writeLong(waybill.getStartTime());
            body.writeBytes(CoderUtil.GBKStringToBytesByLen(waybill.getStartAddress(), 40));
            body.writeBytes(CoderUtil.GBKStringToBytesByLen(waybill.getDestination(), 40));
            body.writeBytes(CoderUtil.GBKStringToBytesByLen(waybill.getGoodsInfo(), 200));
        } else {
            // A length prefix is always written; with an empty encoding it is 0 and no bytes
            // follow.
            byte[] bytes = CoderUtil.GBKStringToBytes(waybill.getEwaybillInfo());
            body.writeInt(bytes.length);
            if (bytes.length > 0) {
                body.writeBytes(bytes);
            }
        }
    }

    /**
     * Writes a 4-byte count and then 32 bytes per file (1+8+8+8+1+1+1+4). A null or empty list
     * writes only a zero count; two files give 4 + 64 = 68 bytes.
     */
    private void writeFiles(ByteBuf body, List<FileList> fileList) {
        if (CollectionUtils.isEmpty(fileList)) {
            body.writeInt(0);
            return;
        }
        body.writeInt(fileList.size());
        for (FileList f : fileList) {
            body.writeByte(f.getChannelId());
            body.writeLong(f.getStartTime());
            body.writeLong(f.getEndTime());
            body.writeLong(f.getAlarmType());
            body.writeByte(f.getAvitemType());
            body.writeByte(f.getStreamType());
            body.writeByte(f.getMemType());
            body.writeInt(f.getFileSize());
        }
    }

    /**
     * Handles 0x1210, 0x1211 and 0x1212 for protocol 0x3f5 and returns true. Any other type
     * returns false without writing, so setModule falls back to the generic layouts.
     */
    private boolean heiLongJiangExpand(ByteBuf body) {
        switch (mainVehicleInfo.getDataType()) {
            case 0x1210:
                SafetyTerminal safetyTerminal = JsonUtil.cast(module, SafetyTerminal.class);
                body.writeBytes(CoderUtil.ASCIIToBytesByLen(t809PlatformParam.getPlatformId(), 11));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(safetyTerminal.getProducer(), 50));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(safetyTerminal.getTerminalModel(), 30));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(safetyTerminal.getTerminalId(), 30));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(safetyTerminal.getTerminalSerialNumber(), 30));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(safetyTerminal.getHardwareVersionNumber(), 20));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(safetyTerminal.getSoftwareVersionNumber(), 20));
                // Missing manufacture and inspection times default to the current time in seconds,
                // and a missing install time defaults to the current time minus 5000 seconds.
                body.writeLong(Objects.isNull(safetyTerminal.getManufactureTime()) ? System.currentTimeMillis() / 1000 : safetyTerminal.getManufactureTime());
                body.writeLong(Objects.isNull(safetyTerminal.getInstallTime()) ? System.currentTimeMillis() / 1000 - 5000 : safetyTerminal.getInstallTime());
                body.writeLong(Objects.isNull(safetyTerminal.getInspectionTime()) ? System.currentTimeMillis() / 1000 : safetyTerminal.getInspectionTime());
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(safetyTerminal.getTelephone(), 20));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(safetyTerminal.getTransportationEnterprises(), 50));
                return true;
            case 0x1211:
                RepairTerminal repairTerminal = JsonUtil.cast(module, RepairTerminal.class);
                body.writeBytes(CoderUtil.ASCIIToBytesByLen(t809PlatformParam.getPlatformId(), 11));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(repairTerminal.getProducer(), 50));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(repairTerminal.getTerminalModel(), 30));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(repairTerminal.getTerminalId(), 30));
                // A missing repair time defaults to the current time in seconds.
                body.writeLong(Objects.isNull(repairTerminal.getRepartTime()) ? System.currentTimeMillis() / 1000 : repairTerminal.getRepartTime());
                body.writeByte(repairTerminal.getFaultType());
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(repairTerminal.getTransportationEnterprises(), 50));
                return true;
            // Same layout as 0x1211 plus a trailing 8-byte repair finish time, which also defaults
            // to the current time when missing.
            case 0x1212:
                RepairTerminal repair = JsonUtil.cast(module, RepairTerminal.class);
                body.writeBytes(CoderUtil.ASCIIToBytesByLen(t809PlatformParam.getPlatformId(), 11));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(repair.getProducer(), 50));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(repair.getTerminalModel(), 30));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(repair.getTerminalId(), 30));
                body.writeLong(Objects.isNull(repair.getRepartTime()) ? System.currentTimeMillis() / 1000 : repair.getRepartTime());
                body.writeByte(repair.getFaultType());
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(repair.getTransportationEnterprises(), 50));
                body.writeLong(Objects.isNull(repair.getRepartFinishTime()) ? System.currentTimeMillis() / 1000 : repair.getRepartFinishTime());
                return true;
            default:
                return false;
        }
    }

    /**
     * Handles 0x1240, 0x1241, 0x1242 and 0x1290 for protocol 0x1b. It returns false for any other
     * type so the generic switch runs.
     */
    public boolean shenZhenExpand(ByteBuf body) {
        switch (mainVehicleInfo.getDataType()) {
            case 0x1240:
                SafetyTerminal safetyTerminal = JsonUtil.cast(module, SafetyTerminal.class);
                body.writeBytes(CoderUtil.ASCIIToBytesByLen(t809PlatformParam.getPlatformId(), 11));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(safetyTerminal.getProducer(), 50));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(safetyTerminal.getTerminalModel(), 30));
                // Compared with the generic 0x1240 layout, the terminal id is always 20 bytes, a
                // missing install time defaults to now minus 5000 seconds instead of 500, and a
                // 32-byte VIN is appended at the end.
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(safetyTerminal.getTerminalId(), 20));
                body.writeLong(safetyTerminal.getInstallTime() == null ? System.currentTimeMillis() / 1000 - 5000 : safetyTerminal.getInstallTime());
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(safetyTerminal.getInstallCompany(), 50));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(safetyTerminal.getContacts(), 20));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(safetyTerminal.getTelephone(), 20));
                body.writeByte(safetyTerminal.getComplianceRequirements() == null ? 1 : safetyTerminal.getComplianceRequirements());
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(safetyTerminal.getVin(), 32));
                return true;
            // Both types share one layout here, so 0x1242 gets no source data type or serial
            // number prefix, unlike the generic switch.
            case 0x1241:
            case 0x1242:
                FacePhotoAuto photoAuto = JsonUtil.cast(module, FacePhotoAuto.class);
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(photoAuto.getDriver(), 16));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(photoAuto.getDriverNo(), 20));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(photoAuto.getQualificationCode(), 40));
                body.writeByte(photoAuto.getPhotoType());
                body.writeInt(photoAuto.getPhoto().length);
                body.writeBytes(photoAuto.getPhoto());
                return true;
            // The generic switch has no 0x1290 case, so this branch is the only place in the class
            // that writes a 0x1290 payload. A missing online time defaults to the current time in
            // seconds.
            case 0x1290:
                OnlineNotification notification = JsonUtil.cast(module, OnlineNotification.class);
                body.writeByte(notification.getStatus());
                body.writeLong(notification.getOnlineTime() == null ? System.currentTimeMillis() / 1000 : notification.getOnlineTime());
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(notification.getDriverName(), 16));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(notification.getDriverId(), 20));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(notification.getLicense(), 40));
                return true;
            default:
                return false;
        }
    }


}
