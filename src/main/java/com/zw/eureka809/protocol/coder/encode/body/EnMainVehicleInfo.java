/*
 * Encodes the body of an outgoing T809 vehicle-related message from a JSON-shaped payload. The
 * body starts with the plate number, a plate color byte, the data type and a 4-byte length,
 * followed by a sub-body whose layout is chosen by the data type. Several alarm layouts also vary
 * by the platform's protocol type. The constructor converts the message body once. toBody then
 * stores the payload in the module field before calling setModule, and setModule and every private
 * helper read that field, so they only work after toBody has set it. Outgoing location records are
 * also counted per platform in SystemCache.
 */
package com.zw.eureka809.protocol.coder.encode.body;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.zw.common.domain.t808.adas.WarningInfo;
import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.domain.t809.body.MainVehicleInfo;
import com.zw.common.domain.t809.body.module.DownLoadMsgControlAck;
import com.zw.common.domain.t809.body.module.DownLoadMsgEndInform;
import com.zw.common.domain.t809.body.module.DownLoadMsgProgressInform;
import com.zw.common.domain.t809.body.module.DownLoadMsgStartUpAck;
import com.zw.common.domain.t809.body.module.ElectronicWaybill;
import com.zw.common.domain.t809.body.module.ExchangeVehicleReq;
import com.zw.common.domain.t809.body.module.FaceCheckAuto;
import com.zw.common.domain.t809.body.module.FacePhotoAuto;
import com.zw.common.domain.t809.body.module.FileList;
import com.zw.common.domain.t809.body.module.FileListMsg;
import com.zw.common.domain.t809.body.module.PlayBackMsgControlAck;
import com.zw.common.domain.t809.body.module.PlayBackMsgStartUpAck;
import com.zw.common.domain.t809.body.module.ReGpsInfo;
import com.zw.common.domain.t809.body.module.RealVideoEndAck;
import com.zw.common.domain.t809.body.module.RealVideoFileListReqAck;
import com.zw.common.domain.t809.body.module.RealVideoStartUpAck;
import com.zw.common.domain.t809.body.module.SafetyTerminal;
import com.zw.common.domain.t809.body.module.SupervisionAck;
import com.zw.common.domain.t809.body.module.T809DriverInfo;
import com.zw.common.domain.t809.body.module.T809GpsInfo;
import com.zw.common.domain.t809.body.module.TakePhotosAck;
import com.zw.common.domain.t809.body.module.UpInfo;
import com.zw.common.domain.t809.body.module.UpRegister;
import com.zw.common.domain.t809.body.module.UpTravelAck;
import com.zw.common.domain.t809.body.module.UpVehicleAck;
import com.zw.common.domain.t809.body.module.UpWarn;
import com.zw.common.domain.t809.body.module.VehicleFatigueThresholdReq;
import com.zw.common.domain.t809.body.module.VehicleGps;
import com.zw.common.domain.t809.body.module.VehicleSpeedingThresholdReq;
import com.zw.common.domain.t809.body.module.WarnMsgFileInfo;
import com.zw.common.domain.t809.body.module.WarnMsgFileListAck;
import com.zw.common.domain.t809.body.module.WarnMsgPreventionInfo;
import com.zw.common.domain.t809.body.module.WarnMsgStaticsAck;
import com.zw.common.domain.t809.body.module.WarnMsgStaticsInfo;
import com.zw.common.utils.CoderUtil;
import com.zw.common.utils.JsonUtil;
import com.zw.common.utils.StringUtil;
import com.zw.eureka809.cache.VehicleColorUtil;
import com.zw.eureka809.component.SystemCache;
import com.zw.eureka809.protocol.coder.encode.T809EnCodeMsg;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.util.ReferenceCountUtil;

import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 传输车辆信息的编码器
 */
public class EnMainVehicleInfo extends T809EnCodeMsg {

    private static final Logger logger = LoggerFactory.getLogger(EnMainVehicleInfo.class);
    /**
     * Typed view of the message body, produced once in the constructor; every field written by
     * toBody and setModule is read from it.
     */
    private final MainVehicleInfo mainVehicleInfo;
    /**
     * Platform settings: the platform id written into some sub-bodies, and the protocol type that
     * selects between layout variants.
     */
    private final T809PlatformParam t809PlatformParam;
    /**
     * Raw payload taken from mainVehicleInfo.getData() on each toBody call and shared with
     * setModule and all helpers, which convert it to the type their data type or protocol expects.
     */
    private Object module;

    public EnMainVehicleInfo(T809Message message, T809PlatformParam t809PlatformParam) {
        super(message.getMsgHead());
        this.t809PlatformParam = t809PlatformParam;
        // Converts the generic message body into MainVehicleInfo through JsonUtil, so the
        // constructor accepts any body shape the cast can map.
        this.mainVehicleInfo = JsonUtil.cast(message.getMsgBody(), MainVehicleInfo.class);
    }

    /**
     * Builds the sub-body in a separate buffer first so that its exact byte count can be written
     * as a 4-byte length ahead of it; the outer buffer is returned to the caller, which then owns
     * it.
     */
    @Override
    public ByteBuf toBody() {
        ByteBuf body = Unpooled.buffer();
        // The plate bytes come first, whatever the data type.
        body.writeBytes(CoderUtil.GBKVehicleNoToBytes(mainVehicleInfo.getVehicleNo()));
        // The color byte is mapped through VehicleColorUtil for the platform's protocol type only
        // when a plate is present; an empty or null plate gets color 0 so the header keeps its
        // fixed shape.
        if (StringUtils.isNotEmpty(mainVehicleInfo.getVehicleNo())) {
            body.writeByte(VehicleColorUtil.platColorToT809Color(t809PlatformParam.getProtocolType(),
                mainVehicleInfo.getVehicleColor()));
        } else {
            body.writeByte(0);
        }
        // The data type is written as a 2-byte field and is also the switch key in setModule, so
        // the header and sub-body always agree.
        body.writeShort(mainVehicleInfo.getDataType());
        // Must be set before setModule runs, because setModule returns early on a null module and
        // all helpers read this field.
        module = mainVehicleInfo.getData();
        ByteBuf moduleBody = Unpooled.buffer();
        setModule(moduleBody);

        // Nothing has been read from moduleBody, so its writer index equals the bytes written; for
        // a single 0x1202 location that is 36.
        body.writeInt(moduleBody.writerIndex());
        body.writeBytes(moduleBody);
        // writeBytes has already copied the content into body, so the temporary buffer is released
        // here and is not used again.
        ReferenceCountUtil.release(moduleBody);
        return body;
    }

    /**
     * Appends the layout for mainVehicleInfo's data type to the given buffer; a null module or an
     * unlisted data type adds nothing, so toBody then writes a length of 0.
     */
    protected void setModule(ByteBuf body) {
        if (module == null) {
            return;
        }
        // Each case converts the shared module into its own model type, so the payload must match
        // the data type or the cast will not produce the expected fields.
        switch (mainVehicleInfo.getDataType()) {
            case 0X1201:
                //主链路注册消息
                UpRegister register = JsonUtil.cast(module, UpRegister.class);
                // The platform id comes from the platform settings, not from the registration
                // payload; fixed widths 11, 11, 20, 7 and 12 make this layout 61 bytes.
                body.writeBytes(CoderUtil.ASCIIToBytesByLen(t809PlatformParam.getPlatformId(), 11));
                body.writeBytes(CoderUtil.ASCIIToBytesByLen(register.getProducerId(), 11));
                body.writeBytes(CoderUtil.ASCIIToBytesByLen(register.getTerminalModelType(), 20));
                body.writeBytes(CoderUtil.ASCIIToBytesByLen(register.getTerminalId(), 7));
                // The SIM code is first cut or padded to 12 characters by StringUtil, then encoded
                // into a 12-byte GBK field.
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(
                    StringUtil.getStringByLen(register.getTerminalSimcode(), 12), 12));
                break;
            case 0X1202:
                // 卫星定位信息
                T809GpsInfo t809GpsInfo = JsonUtil.cast(module, T809GpsInfo.class);
                // Writes the single 36-byte location record and then counts one location sent for
                // this platform.
                setGps(t809GpsInfo.getGps(), body);
                SystemCache.addLoncationCount(t809PlatformParam.getId());
                break;
            case 0X1203:
                // 补发卫星定位信息
                ReGpsInfo reGpsInfo = JsonUtil.cast(module, ReGpsInfo.class);
                // The count byte comes from getGnssCnt, not from the list size, so the caller must
                // keep the two in step for the receiver to read the records correctly.
                body.writeByte(reGpsInfo.getGnssCnt());
                List<VehicleGps> gpsList = reGpsInfo.getGpsList();
                // Each record adds 36 bytes and one count in SystemCache; for three records the
                // sub-body is 1 + 3 × 36 = 109 bytes.
                for (VehicleGps gps : gpsList) {
                    setGps(gps, body);
                    SystemCache.addLoncationCount(t809PlatformParam.getId());
                }
                break;
            case 0X1207:
            case 0X1209:
                // 请求交换指定车辆定位信息
                ExchangeVehicleReq exchangeVehicleReq = JsonUtil.cast(module,
                    ExchangeVehicleReq.class);
                // Start and end times are written as 8-byte values, giving a 16-byte sub-body for
                // both 0x1207 and 0x1209.
                body.writeLong(exchangeVehicleReq.getStartTime());
                body.writeLong(exchangeVehicleReq.getEndTime());
                break;
            case 0X120A:
            case 0X120C:
                // 上报驾驶员身份识别信息 808
                // 主动安全设备上传驾驶员身份、超时驾驶信息
                T809DriverInfo driverInfo = JsonUtil.cast(module, T809DriverInfo.class);
                // Four fixed GBK fields of 16, 20, 40 and 200 bytes, 276 bytes in all, shared by
                // 0x120A and 0x120C.
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(driverInfo.getDriverName(), 16));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(driverInfo.getDriverId(), 20));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(driverInfo.getLicence(), 40));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(driverInfo.getOrgName(), 200));

                break;
            case 0X120B:
            case 0X120D:
                // 上报电子运单 808
                // 主动安全设备上传电子运单
                ElectronicWaybill ew = JsonUtil.cast(module, ElectronicWaybill.class);
                // 电子运单数据包
                byte[] ewaybill = CoderUtil.GBKStringToBytes(ew.getEwaybillInfo());
                // The 4-byte length is always written; an empty waybill yields length 0 and no
                // data bytes after it.
                body.writeInt(ewaybill.length);
                if (ewaybill.length > 0) {
                    // 电子运单数据包
                    body.writeBytes(ewaybill);
                }
                break;
            case 0X1240:
                // 主动安全设备信息上传
                SafetyTerminal safetyTerminal = JsonUtil.cast(module, SafetyTerminal.class);
                // Only this layout and 0x1201 take the platform id from the platform settings
                // rather than from the payload.
                body.writeBytes(CoderUtil.ASCIIToBytesByLen(t809PlatformParam.getPlatformId(), 11));
                body.writeBytes(
                    CoderUtil.GBKStringToBytesByLen(safetyTerminal.getProducer(), 50));
                body.writeBytes(
                    CoderUtil.GBKStringToBytesByLen(safetyTerminal.getTerminalModel(), 30));
                // With protocol type 2302 the terminal id field is 30 bytes, otherwise 20, so
                // every later field in this layout shifts by 10 bytes between the two variants.
                if (t809PlatformParam.getProtocolType() == 2302) {
                    body.writeBytes(
                        CoderUtil.GBKStringToBytesByLen(safetyTerminal.getTerminalId(), 30));
                } else {
                    body.writeBytes(
                        CoderUtil.GBKStringToBytesByLen(safetyTerminal.getTerminalId(), 20));
                }
                //当前时间 - 5000s
                body.writeLong(safetyTerminal.getInstallTime() == null
                    ? System.currentTimeMillis() / 1000L - 5000L
                    : safetyTerminal.getInstallTime());
                body.writeBytes(
                    CoderUtil.GBKStringToBytesByLen(safetyTerminal.getInstallCompany(), 50));
                body.writeBytes(
                    CoderUtil.GBKStringToBytesByLen(safetyTerminal.getContacts(), 20));
                body.writeBytes(
                    CoderUtil.GBKStringToBytesByLen(safetyTerminal.getTelephone(), 20));
                // A null compliance value is written as 1.
                body.writeByte(safetyTerminal.getComplianceRequirements() == null ? 1
                    : safetyTerminal.getComplianceRequirements());
                break;
            case 0X1241:
            case 0X1242:
                // 主动安全设备图片上传
                FacePhotoAuto photoAuto = JsonUtil.cast(module, FacePhotoAuto.class);
                // Each name is prefixed by a one-byte length, so a length prefix holds values up
                // to 255.
                byte[] driverName = CoderUtil.GBKStringToBytes(photoAuto.getDriver());
                body.writeByte(driverName.length);
                body.writeBytes(driverName);
                // The driver number carries a one-byte length prefix, like the driver name.
                byte[] driverNo = CoderUtil.GBKStringToBytes(photoAuto.getDriverNo());
                body.writeByte(driverNo.length);
                body.writeBytes(driverNo);
                // The photo length goes before the photo type byte, and the photo bytes follow the
                // type.
                body.writeInt(photoAuto.getPhoto().length);
                body.writeByte(photoAuto.getPhotoType());
                body.writeBytes(photoAuto.getPhoto());
                break;
            case 0X1401:
                //报警督办应答
                SupervisionAck supervisionAck = JsonUtil.cast(module, SupervisionAck.class);
                // Supervision id as 4 bytes, then the result byte: 5 bytes in all.
                body.writeInt(supervisionAck.getSupervisionId());
                body.writeByte(supervisionAck.getResult());
                break;
            case 0X1402:
                // The layout of 0x1402 and 0x1403 depends on the protocol type, so they are built
                // in helpers.
                warnMsgAdptInfo(body);
                break;
            case 0X1403:
                warnMsgAdptTodoInfo(body);
                break;
            case 0X1404:
            case 0X1407:
                // 报警附件文件列表应答
                warnMsgFilelistAck(body);
                break;
            case 0X1405:
                // 报警信息核查应答
                warnMsgCheckAck(body);
                break;
            // No count is written; each entry is a 2-byte type plus a 4-byte total, so two entries
            // give 12 bytes and a null or empty list gives an empty sub-body.
            case 0x1406:
                WarnMsgStaticsAck warnMsgStaticsAck = JsonUtil.cast(module,
                    WarnMsgStaticsAck.class);
                if (warnMsgStaticsAck.getList() != null && warnMsgStaticsAck.getList().size() > 0) {
                    for (WarnMsgStaticsInfo staticsInfo : warnMsgStaticsAck.getList()) {
                        body.writeShort(staticsInfo.getWarnType());
                        body.writeInt(staticsInfo.getStatics());
                    }
                }
                break;
            case 0X1408:
                // 上报驾驶员人脸比对结果 接口
                FaceCheckAuto faceCheckAuto = JsonUtil.cast(module, FaceCheckAuto.class);
                body.writeByte(faceCheckAuto.getResult());
                body.writeByte(faceCheckAuto.getThreshold());
                body.writeShort(faceCheckAuto.getSimilarity());
                body.writeByte(faceCheckAuto.getCompareType());
                body.writeBytes(faceCheckAuto.getPosition());
                body.writeByte(faceCheckAuto.getPhotoType());
                // Photo bytes follow only for results 0 and 1; any other result writes a zero
                // length and no photo.
                if (faceCheckAuto.getResult().equals(0) ||
                    faceCheckAuto.getResult().equals(1)) {
                    body.writeInt(faceCheckAuto.getPhoto().length);
                    body.writeBytes(faceCheckAuto.getPhoto());
                } else {
                    body.writeInt(0);
                }
                break;
            case 0X1501:
            case 0X1505:
                // 车辆指令应答
                UpVehicleAck vehicleAck = JsonUtil.cast(module, UpVehicleAck.class);
                body.writeByte(vehicleAck.getResult());
                break;
            case 0X1502:
                // 车辆拍照应答
                TakePhotosAck photosAck = JsonUtil.cast(module, TakePhotosAck.class);
                // The location record sits between the response flag and the lens id, so this
                // layout inherits setGps's 36 bytes.
                body.writeByte(photosAck.getPhotoRspFlag());
                setGps(photosAck.getGnssData(), body);
                body.writeByte(photosAck.getLensId());
                // The length comes from getPhotoLen, not from the array, so the two must match in
                // the payload.
                body.writeInt(photosAck.getPhotoLen());
                body.writeByte(photosAck.getSizeType());
                body.writeByte(photosAck.getType());
                body.writeBytes(photosAck.getPhoto());
                break;
            case 0X1503:
                // 车辆报文应答
                UpVehicleAck vehicleAck1 = JsonUtil.cast(module, UpVehicleAck.class);
                // The message id is narrowed to an int and written as 4 bytes ahead of the result
                // byte.
                body.writeInt(vehicleAck1.getMsgID().intValue());
                body.writeByte(vehicleAck1.getResult());
                break;
            case 0X1504:
                // 上报行驶记录数据应答
                UpTravelAck travelAck = JsonUtil.cast(module, UpTravelAck.class);
                body.writeByte(travelAck.getCommandType());
                // A null record yields a zero length with no data, which keeps the layout
                // readable.
                if (Objects.nonNull(travelAck.getTraveldataInfo())) {
                    body.writeInt(travelAck.getTraveldataInfo().length);
                    body.writeBytes(travelAck.getTraveldataInfo());
                } else {
                    body.writeInt(0);
                }
                break;
            case 0x1601:
            case 0x1602:
            case 0x1605:
            case 0x1606:
            case 0x1607:
                // 静态信息同步
                UpInfo upInfo = JsonUtil.cast(module, UpInfo.class);
                // The pre-built bytes are logged in readable form and then written unchanged for
                // all five static data types.
                logger.info("静态信息同步：{}", CoderUtil.getStringByBytes(upInfo.getBytes()));
                body.writeBytes(upInfo.getBytes());
                break;
            case 0X1603:
                // 超速报警阈值设置
                VehicleSpeedingThresholdReq speedingReq = JsonUtil.cast(module,
                    VehicleSpeedingThresholdReq.class);
                // Speed and duration as 2-byte fields, then the set time as 8 bytes: 12 bytes.
                body.writeShort(speedingReq.getMaxSpeed());
                body.writeShort(speedingReq.getDuration());
                body.writeLong(speedingReq.getSetTime());
                break;
            case 0X1604:
                // 疲劳超时阈值设置
                VehicleFatigueThresholdReq fatigueReq = JsonUtil.cast(module,
                    VehicleFatigueThresholdReq.class);
                // Like the speeding layout, with an extra 2-byte minimum rest field: 14 bytes.
                body.writeShort(fatigueReq.getMaxSpeed());
                body.writeShort(fatigueReq.getDuration());
                body.writeShort(fatigueReq.getMinRest());
                body.writeLong(fatigueReq.getSetTime());
                break;
            case 0X1801:
                // 实时视频开始应答
                RealVideoStartUpAck ack = JsonUtil.cast(module, RealVideoStartUpAck.class);
                // Result byte, 32-byte GBK server address and 2-byte port: 35 bytes.
                body.writeByte(ack.getResult());
                body.writeBytes(
                    CoderUtil.GBKStringToBytesByLen(ack.getServerIp(), 32));
                body.writeShort(ack.getServerPort());
                break;
            case 0X1802:
                RealVideoEndAck realVideoEndAck = JsonUtil.cast(module, RealVideoEndAck.class);
                body.writeByte(realVideoEndAck.getResult());
                break;
            case 0X1901:
                // 上报音视频文件列表
                FileListMsg fileListMsg = JsonUtil.cast(module, FileListMsg.class);
                // 0x1901 has only the file list; 0x1902 below puts a result byte in front of the
                // same list.
                writeFiles(body, fileListMsg.getFileList());
                break;
            case 0X1902:
                // 车辆实时视频文件列表查询应答 接口
                RealVideoFileListReqAck realVideoFileListReqAck = JsonUtil.cast(module,
                    RealVideoFileListReqAck.class);
                body.writeByte(realVideoFileListReqAck.getResult());
                writeFiles(body, realVideoFileListReqAck.getFileList());
                break;
            case 0X1A01:
                // 录像回放请求应答
                PlayBackMsgStartUpAck playBackMsgStartUpAck = JsonUtil.cast(module,
                    PlayBackMsgStartUpAck.class);
                // Here the address and port come first and the result byte last, the reverse of
                // the 0x1801 order.
                body.writeBytes(
                    CoderUtil.GBKStringToBytesByLen(playBackMsgStartUpAck.getServerIp(), 32));
                body.writeShort(playBackMsgStartUpAck.getServerPort());
                body.writeByte(playBackMsgStartUpAck.getResult());
                break;
            case 0X1A02:
                // 录像回放控制应答
                PlayBackMsgControlAck playBackMsgControlAck = JsonUtil.cast(module,
                    PlayBackMsgControlAck.class);
                body.writeByte(playBackMsgControlAck.getResult());
                break;
            case 0X1B01:
                // 下载请求响应
                DownLoadMsgStartUpAck downLoadMsgStartUpAck = JsonUtil.cast(module,
                    DownLoadMsgStartUpAck.class);
                body.writeByte(downLoadMsgStartUpAck.getResult());
                // Result byte and 2-byte session id.
                body.writeShort(downLoadMsgStartUpAck.getSessionId());
                break;
            case 0X1B02:
                // 主动下载完成通知
                DownLoadMsgEndInform downLoadMsgEndInform = JsonUtil.cast(module,
                    DownLoadMsgEndInform.class);
                body.writeByte(downLoadMsgEndInform.getResult());
                body.writeShort(downLoadMsgEndInform.getSessionId());
                // Fixed GBK fields of 32, 49, 22 and 200 bytes surround the 2-byte port.
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(downLoadMsgEndInform.getServerIp(),
                    32));
                body.writeShort(downLoadMsgEndInform.getTcpPort());
                body.writeBytes(
                    CoderUtil.GBKStringToBytesByLen(downLoadMsgEndInform.getUserName(), 49));
                body.writeBytes(
                    CoderUtil.GBKStringToBytesByLen(downLoadMsgEndInform.getPassword(), 22));
                body.writeBytes(
                    CoderUtil.GBKStringToBytesByLen(downLoadMsgEndInform.getFilePath(), 200));
                break;
            case 0X1B03:
                // 下载控制应答
                DownLoadMsgControlAck downLoadMsgControlAck = JsonUtil.cast(module,
                    DownLoadMsgControlAck.class);
                body.writeByte(downLoadMsgControlAck.getResult());
                break;
            case 0X1B04:
                // 主动下载进度通知
                DownLoadMsgProgressInform downLoadMsgProgressInform = JsonUtil.cast(module,
                    DownLoadMsgProgressInform.class);
                // The percent is written before the session id.
                body.writeShort(downLoadMsgProgressInform.getPercent());
                body.writeByte(downLoadMsgProgressInform.getSessionId());
                break;
            // Data types not listed add nothing, and toBody then writes a zero length.
            default:
                break;
        }
    }

    /**
     * 报警信息核查应答
     */
    private void warnMsgCheckAck(ByteBuf body) {
        // Converts the shared module into an alarm and writes source, type and time before the
        // protocol-specific alarm id.
        UpWarn warn = JsonUtil.cast(module, UpWarn.class);
        body.writeByte(warn.getWarnSrc());
        body.writeShort(warn.getWarnType());
        body.writeLong(warn.getWarnTime());

        // Protocol types 1001, 2301 and 2302 use a 32-byte GBK alarm id, 2001 uses a 16-byte BCD
        // id, and any other type writes no id at all, so the driver fields start right after the
        // time.
        switch (t809PlatformParam.getProtocolType()) {
            case 1001:
            case 2301:
            case 2302:
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(warn.getAlarmId(), 32));
                break;
            case 2001:
                body.writeBytes(CoderUtil.stringToBcd(warn.getAlarmId(), 16));
                break;
            default:
                break;
        }

        // Driver name and number each take a one-byte length prefix followed by their GBK bytes.
        byte[] driverName = CoderUtil.GBKStringToBytes(warn.getDriver());
        body.writeByte(driverName.length);
        body.writeBytes(driverName);

        byte[] driverNo = CoderUtil.GBKStringToBytes(warn.getDriverNo());
        body.writeByte(driverNo.length);
        body.writeBytes(driverNo);

        // Level, longitude, latitude, altitude, two speed fields, status and direction are fixed
        // fields, 1 + 4 + 4 + 2 + 2 + 2 + 1 + 2 = 18 bytes.
        body.writeByte(warn.getLevel());
        body.writeInt(warn.getLon());
        body.writeInt(warn.getLat());
        body.writeShort(warn.getAltitude());
        body.writeShort(warn.getVec1());
        body.writeShort(warn.getVec2());
        body.writeByte(warn.getStatus());
        body.writeShort(warn.getDirection());

        // The free-text content has a 2-byte length prefix, unlike the one-byte prefixes above.
        byte[] infoContentBytes = CoderUtil.GBKStringToBytes(warn.getInfoContent());
        body.writeShort(infoContentBytes.length);
        body.writeBytes(infoContentBytes);
    }

    /**
     * 报警附件文件列表应答
     */
    private void warnMsgFilelistAck(ByteBuf body) {
        // The protocol type is read once and used first to divert type 7 and then as the switch
        // key below.
        Integer protocolType = t809PlatformParam.getProtocolType();
        // For protocol type 7 the whole sub-body is the driving assistance block from
        // uploadAdasAlarm, with no file list.
        if (protocolType == 7) {
            uploadAdasAlarm(body);
            return;
        }
        // The module is serialized to JSON and parsed again, which maps any map-like payload onto
        // WarnMsgFileListAck.
        WarnMsgFileListAck warnMsgFilelistAck =JSON.parseObject(JSONObject.toJSONString(module), WarnMsgFileListAck.class);
        // 1001, 2301 and 2302 write a 32-byte id plus server, port, user name and password; 2001
        // writes only a 16-byte BCD id; other types write no header and go straight to the file
        // count.
        switch (protocolType) {
            case 1001:
            case 2301:
            case 2302:
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(warnMsgFilelistAck.getInfoId(), 32));
                byte[] server = CoderUtil.GBKStringToBytes(warnMsgFilelistAck.getServer());
                body.writeByte(server.length);
                body.writeBytes(server);
                body.writeShort(warnMsgFilelistAck.getPort());
                byte[] userName = CoderUtil.GBKStringToBytes(warnMsgFilelistAck.getUserName());
                body.writeByte(userName.length);
                body.writeBytes(userName);
                byte[] password = CoderUtil.GBKStringToBytes(warnMsgFilelistAck.getPassword());
                body.writeByte(password.length);
                body.writeBytes(password);
                break;
            case 2001:
                body.writeBytes(CoderUtil.stringToBcd(warnMsgFilelistAck.getInfoId(), 16));
                break;
            default:
                break;
        }
        // The file count byte comes from getFileCount, not from the list size, so the caller must
        // keep them equal.
        body.writeByte(warnMsgFilelistAck.getFileCount());
        // Each file entry is a length-prefixed name, a type byte, a 4-byte size and a
        // length-prefixed URL; a null or empty list writes no entries.
        if (warnMsgFilelistAck.getFileInfos() != null && warnMsgFilelistAck.getFileInfos().size() > 0) {
            for (WarnMsgFileInfo fileInfo : warnMsgFilelistAck.getFileInfos()) {
                byte[] fileName = CoderUtil.GBKStringToBytes(fileInfo.getFileName());
                body.writeByte(fileName.length);
                body.writeBytes(fileName);
                body.writeByte(fileInfo.getFileType());
                body.writeInt(fileInfo.getFileSize());
                byte[] fileUrl = CoderUtil.GBKStringToBytes(fileInfo.getFileUrl());
                body.writeByte(fileUrl.length);
                body.writeBytes(fileUrl);
            }
        }
    }

    /**
     * 高级驾驶辅助报警
     */
    private void uploadAdasAlarm(ByteBuf body) {
        // The alarm content is itself a JSON string, parsed into WarnMsgPreventionInfo after the
        // outer alarm has been converted.
        UpWarn upWarn = JSON.parseObject(JSONObject.toJSONString(module), UpWarn.class);
        WarnMsgPreventionInfo infoContent = JSON.parseObject(upWarn.getInfoContent(), WarnMsgPreventionInfo.class);
        body.writeByte(upWarn.getWarnSrc());
        // The warn type is kept as an int because it also selects the branch below.
        int warnType = upWarn.getWarnType();
        body.writeShort(warnType);
        body.writeByte(47);
        body.writeInt((int) infoContent.getWarnId());
        body.writeByte(infoContent.getSignStatus());
        body.writeByte(infoContent.getAlarmEvent());
        body.writeByte(infoContent.getLevel());
        // Both branches write 5 bytes, a fatigue level plus a 4-byte zero or five single-byte
        // values, so the fields after them land at the same offsets for every warn type.
        if (warnType == 101) {
            body.writeByte(infoContent.getFatigueLevel());
            //扩展数据
            body.writeInt(0);
        } else {
            body.writeByte(infoContent.getFrontVehicleSpeed());
            body.writeByte(infoContent.getFrontVehicleDistance());
            body.writeByte(infoContent.getDeviationType());
            body.writeByte(infoContent.getRoadMarkings());
            body.writeByte(infoContent.getRoadMarkingsData());
        }
        // Latitude is written before longitude in this block, the reverse of the order used in
        // warnMsgCheckAck.
        body.writeByte(infoContent.getGpsSpeed());
        body.writeShort(infoContent.getAltitude());
        body.writeInt(upWarn.getLat());
        body.writeInt(upWarn.getLon());
        // The BCD time is encoded once and the same bytes are written at both time positions in
        // the block.
        byte[] time = CoderUtil.stringToBcd(infoContent.getTime());
        body.writeBytes(time);
        body.writeShort(infoContent.getVehicleStatus());
        // The device number fills a 7-byte ASCII field.
        body.writeBytes(CoderUtil.asciioPreBytesByLen(infoContent.getDeviceNumber(), 7));
        body.writeBytes(time);
        body.writeByte(infoContent.getSerialNumber());
        body.writeByte(infoContent.getMediaCount());
        body.writeByte(infoContent.getReserve());
    }

    /**
     * 报警处理结果上传应答
     */
    private void warnMsgAdptTodoInfo(ByteBuf body) {
        // Converts the module through a JSON round trip and writes the supervision result in a
        // layout chosen by the protocol type.
        SupervisionAck supervisionAck = JSON.parseObject(JSONObject.toJSONString(module), SupervisionAck.class);
        // 1001, 2301 and 2302 start with a 32-byte GBK alarm id, while 2001 starts with a 16-byte
        // BCD id; after that both write result, method and length-prefixed operator and company.
        switch (t809PlatformParam.getProtocolType()) {
            case 1001:
            case 2301:
            case 2302:
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(supervisionAck.getAlarmId(), 32));
                body.writeByte(supervisionAck.getResult());
                body.writeByte(supervisionAck.getMethod());
                byte[] operator = CoderUtil.GBKStringToBytes(supervisionAck.getOperator());
                body.writeByte(operator.length);
                body.writeBytes(operator);
                byte[] company = CoderUtil.GBKStringToBytes(supervisionAck.getCompany());
                body.writeByte(company.length);
                body.writeBytes(company);
                break;
            // The operator and company arrays declared in the previous case are reassigned here,
            // since switch cases share one scope.
            case 2001:
                body.writeBytes(CoderUtil.stringToBcd(supervisionAck.getAlarmId(), 16));
                body.writeByte(supervisionAck.getResult());
                body.writeByte(supervisionAck.getMethod());
                operator = CoderUtil.GBKStringToBytes(supervisionAck.getOperator());
                body.writeByte(operator.length);
                body.writeBytes(operator);
                company = CoderUtil.GBKStringToBytes(supervisionAck.getCompany());
                body.writeByte(company.length);
                body.writeBytes(company);
                break;
            case 2101:
                warnMsgAdptTodoInfo(body, supervisionAck);
            default:
                body.writeInt(supervisionAck.getSupervisionId());
                body.writeByte(supervisionAck.getResult());
                break;
        }
    }

    /**
     * Writes source, type, then a one-byte length and a warning block whose contents depend on the
     * warn type.
     */
    private void warnMsgAdptTodoInfo(ByteBuf body, SupervisionAck supervisionAck) {
        body.writeByte(supervisionAck.getWarnSrc());
        body.writeShort(supervisionAck.getWarnType());
        WarningInfo warningInfo = supervisionAck.getWarningInfo();
        // The block is built separately so its size is known before it is copied after the
        // one-byte length.
        ByteBuf dataBody = Unpooled.buffer();
        // Types 100 and 101 each write 12 bytes before writeSafa and type 102 writes 6; any other
        // type leaves the block empty, so the length byte is 0.
        switch (supervisionAck.getWarnType()) {
            case 100:
                dataBody.writeInt(warningInfo.getWarnId().intValue());
                dataBody.writeByte(warningInfo.getStatus());
                dataBody.writeByte(warningInfo.getType());
                dataBody.writeByte(warningInfo.getLevel());
                dataBody.writeByte(warningInfo.getFrontVehicleSpeed().intValue());
                dataBody.writeByte(warningInfo.getFrontVehicleDistance().intValue());
                dataBody.writeByte(warningInfo.getDeviationType());
                dataBody.writeByte(warningInfo.getRoadMarkings());
                dataBody.writeByte(warningInfo.getRoadMarkingsData());
                writeSafa(warningInfo, dataBody);
                break;
            // The fatigue level plus a 4-byte zero take the place of the five single-byte road
            // fields of type 100, keeping both at 12 bytes.
            case 101:
                dataBody.writeInt(warningInfo.getWarnId().intValue());
                dataBody.writeByte(warningInfo.getStatus());
                dataBody.writeByte(warningInfo.getType());
                dataBody.writeByte(warningInfo.getLevel());
                dataBody.writeByte(warningInfo.getFatigueLevel());
                dataBody.writeInt(0);
                writeSafa(warningInfo, dataBody);
                break;
            case 102:
                dataBody.writeInt(warningInfo.getWarnId().intValue());
                dataBody.writeByte(warningInfo.getStatus());
                dataBody.writeByte(warningInfo.getType());
                writeSafa(warningInfo, dataBody);
                break;
            default:
                break;
        }
        // The length is a single byte, so a block longer than 255 bytes does not fit it.
        body.writeByte(dataBody.writerIndex());
        body.writeBytes(dataBody);
        dataBody.release();
    }

    /**
     * Appends the shared tail of the warning block: speed, altitude, latitude, longitude, BCD
     * time, vehicle status, 7-byte id, BCD sign time, serial number, count and a final zero byte.
     */
    private void writeSafa(WarningInfo warningInfo, ByteBuf body) {
        // The tail is built in its own buffer and then copied, so the caller's block length
        // includes it.
        ByteBuf dataBody = Unpooled.buffer();
        dataBody.writeByte(warningInfo.getSpeed().intValue());
        dataBody.writeShort(warningInfo.getAltitude());
        dataBody.writeInt(warningInfo.getLatitude().intValue());
        dataBody.writeInt(warningInfo.getLongitude().intValue());
        dataBody.writeBytes(CoderUtil.stringToBcd(warningInfo.getWarmTime()));
        dataBody.writeShort(warningInfo.getVehicleStatus());
        // The sign id fills a 7-byte ASCII field between the two BCD times.
        dataBody.writeBytes(CoderUtil.ASCIIToBytesByLen(warningInfo.getAlarmSign().getId(), 7));
        dataBody.writeBytes(CoderUtil.stringToBcd(warningInfo.getAlarmSign().getTime()));
        dataBody.writeByte(warningInfo.getAlarmSign().getSerialNumber());
        dataBody.writeByte(warningInfo.getAlarmSign().getCount());
        dataBody.writeByte(0);
        body.writeBytes(dataBody);
        dataBody.release();
    }

    /**
     * 上报报警应答
     */
    private void warnMsgAdptInfo(ByteBuf body) {
        // Every protocol variant starts with source, 2-byte type and 8-byte time, then differs in
        // what follows.
        UpWarn warn = JSON.parseObject(JSONObject.toJSONString(module), UpWarn.class);
        body.writeByte(warn.getWarnSrc());
        body.writeShort(warn.getWarnType());
        body.writeLong(warn.getWarnTime());
        // The content is encoded before the switch because most variants end with it, though the
        // structured 0x10 blocks do not use it.
        byte[] infoContents = CoderUtil.GBKStringToBytes(warn.getInfoContent());
        switch (t809PlatformParam.getProtocolType()) {
            // For protocol type 0x10 the 4-byte info id comes first; warn types 100 and 101 then
            // get a structured block parsed from the JSON content, and any other type gets the raw
            // content with a 4-byte length.
            case 0x10:
                body.writeInt(warn.getInfoId());
                // Each named field is read from the parsed content; a missing numeric field gives
                // a null Integer when it is unboxed.
                if(warn.getWarnType() == 100) {
                    JSONObject adasAlarm = JSON.parseObject(warn.getInfoContent());
                    // The block is 47 bytes, with the vehicle status as a WORD. The length written
                    // after it comes from the writer index, not from this capacity.
                    ByteBuf dataBody = Unpooled.buffer(47);
                    dataBody.writeInt(adasAlarm.getInteger("warnId"));
                    dataBody.writeByte(adasAlarm.getInteger("signStatus"));
                    dataBody.writeByte(adasAlarm.getInteger("alarmEvent"));
                    dataBody.writeByte(adasAlarm.getInteger("level"));
                    dataBody.writeByte(adasAlarm.getInteger("frontVehicleSpeed"));
                    dataBody.writeByte(adasAlarm.getInteger("frontVehicleDistance"));
                    dataBody.writeByte(adasAlarm.getInteger("deviationType"));
                    dataBody.writeByte(adasAlarm.getInteger("roadMarkings"));
                    dataBody.writeByte(adasAlarm.getInteger("roadMarkingsData"));
                    dataBody.writeByte(adasAlarm.getInteger("gpsSpeed"));
                    dataBody.writeShort(adasAlarm.getInteger("altitude"));
                    dataBody.writeInt(adasAlarm.getInteger("originalLatitude"));
                    dataBody.writeInt(adasAlarm.getInteger("originalLongitude"));
                    dataBody.writeBytes(CoderUtil.stringToBcd(adasAlarm.getString("gpsTime")));
                    dataBody.writeShort(adasAlarm.getInteger("vehicleStatus"));
                    dataBody.writeBytes(CoderUtil.asciioPreBytesByLen(adasAlarm.getString("deviceNumber"), 7));
                    dataBody.writeBytes(CoderUtil.stringToBcd(adasAlarm.getString("time")));
                    dataBody.writeByte(adasAlarm.getInteger("serialNumber"));
                    dataBody.writeByte(adasAlarm.getInteger("mediaCount"));
                    dataBody.writeByte(adasAlarm.getInteger("reserve"));
                    // The 4-byte length is taken from the writer index, so it counts exactly the
                    // bytes written above.
                    body.writeInt(dataBody.writerIndex());
                    body.writeBytes(dataBody);
                    dataBody.release();
                } else if(warn.getWarnType() == 101) {
                    JSONObject adasAlarm = JSON.parseObject(warn.getInfoContent());
                    ByteBuf dataBody = Unpooled.buffer(47);
                    dataBody.writeInt(adasAlarm.getInteger("warnId"));
                    dataBody.writeByte(adasAlarm.getInteger("signStatus"));
                    dataBody.writeByte(adasAlarm.getInteger("alarmEvent"));
                    dataBody.writeByte(adasAlarm.getInteger("level"));
                    dataBody.writeByte(adasAlarm.getInteger("fatigueLevel"));
                    dataBody.writeInt(0);
                    dataBody.writeByte(adasAlarm.getInteger("gpsSpeed"));
                    dataBody.writeShort(adasAlarm.getInteger("altitude"));
                    dataBody.writeInt(adasAlarm.getInteger("originalLatitude"));
                    dataBody.writeInt(adasAlarm.getInteger("originalLongitude"));
                    dataBody.writeBytes(CoderUtil.stringToBcd(adasAlarm.getString("gpsTime")));
                    dataBody.writeShort(adasAlarm.getInteger("vehicleStatus"));
                    // Here the device number is a 7-byte GBK field, not the ASCII field used for
                    // type 100.
                    dataBody.writeBytes(CoderUtil.GBKStringToBytesByLen(adasAlarm.getString("deviceNumber"), 7));
                    dataBody.writeBytes(CoderUtil.stringToBcd(adasAlarm.getString("time")));
                    dataBody.writeByte(adasAlarm.getInteger("serialNumber"));
                    dataBody.writeByte(adasAlarm.getInteger("mediaCount"));
                    dataBody.writeByte(adasAlarm.getInteger("reserve"));
                    body.writeInt(dataBody.writerIndex());
                    body.writeBytes(dataBody);
                    dataBody.release();
                } else {
                    // Raw content with a 4-byte length prefix.
                    body.writeInt(infoContents.length);
                    body.writeBytes(infoContents);
                }
                break;
            // Same field order as warnMsgCheckAck after the id: driver fields, 18 bytes of
            // position and status, then content with a 2-byte length.
            case 1001:
            case 2301:
            case 2302:
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(warn.getAlarmId(), 32));

                byte[] driverName = CoderUtil.GBKStringToBytes(warn.getDriver());
                body.writeByte(driverName.length);
                body.writeBytes(driverName);

                byte[] driverNo = CoderUtil.GBKStringToBytes(warn.getDriverNo());
                body.writeByte(driverNo.length);
                body.writeBytes(driverNo);

                body.writeByte(warn.getLevel());
                body.writeInt(warn.getLon());
                body.writeInt(warn.getLat());
                body.writeShort(warn.getAltitude());
                body.writeShort(warn.getVec1());
                body.writeShort(warn.getVec2());
                body.writeByte(warn.getStatus());
                body.writeShort(warn.getDirection());
                body.writeShort(infoContents.length);
                body.writeBytes(infoContents);
                break;
            // Identical to the block above except for the 16-byte BCD alarm id; driverName and
            // driverNo reuse the variables from that case.
            case 2001:
                body.writeBytes(CoderUtil.stringToBcd(warn.getAlarmId(), 16));

                driverName = CoderUtil.GBKStringToBytes(warn.getDriver());
                body.writeByte(driverName.length);
                body.writeBytes(driverName);

                driverNo = CoderUtil.GBKStringToBytes(warn.getDriverNo());
                body.writeByte(driverNo.length);
                body.writeBytes(driverNo);

                body.writeByte(warn.getLevel());
                body.writeInt(warn.getLon());
                body.writeInt(warn.getLat());
                body.writeShort(warn.getAltitude());
                body.writeShort(warn.getVec1());
                body.writeShort(warn.getVec2());
                body.writeByte(warn.getStatus());
                body.writeShort(warn.getDirection());
                body.writeShort(infoContents.length);
                body.writeBytes(infoContents);
                break;
            // Any other protocol type writes the info id and the content with a 4-byte length,
            // with no driver or position fields.
            default:
                body.writeInt(warn.getInfoId());
                body.writeInt(infoContents.length);
                body.writeBytes(infoContents);
                break;
        }
    }

    /**
     * Writes a 4-byte file count and then one fixed 32-byte entry per file; three files give 4 +
     * 96 = 100 bytes.
     */
    private void writeFiles(ByteBuf body, List<FileList> fileList) {
        // A null list is written the same way as an empty one, as a count of 0 with no entries.
        if (fileList == null || fileList.isEmpty()) {
            body.writeInt(0);
        } else {
            body.writeInt(fileList.size());
            // Each entry is channel 1, start 8, end 8, alarm type 8, then three single bytes and a
            // 4-byte size.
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
    }

    /**
     * Writes the 36-byte location record used by 0x1202, 0x1203 and 0x1502: 8 bytes of flag and
     * date-time, then lon, lat, the speed fields, direction, altitude, state and alarm.
     */
    private void setGps(VehicleGps gps, ByteBuf body) {
        body.writeByte(gps.getExcrypt());
        // The date is written day, then month, then a 2-byte year.
        body.writeByte(gps.getDay());
        body.writeByte(gps.getMonth());
        body.writeShort(gps.getYear());
        body.writeByte(gps.getHour());
        body.writeByte(gps.getMinute());
        body.writeByte(gps.getSecond());
        // Longitude, latitude, the third speed field, state and alarm are narrowed to int before
        // being written as 4-byte fields.
        body.writeInt(gps.getLon().intValue());
        body.writeInt(gps.getLat().intValue());
        body.writeShort(gps.getVec1());
        body.writeShort(gps.getVec2());
        body.writeInt(gps.getVec3().intValue());
        body.writeShort(gps.getDirection());
        body.writeShort(gps.getAltitude());
        body.writeInt(gps.getState().intValue());
        body.writeInt(gps.getAlarm().intValue());
    }

}
