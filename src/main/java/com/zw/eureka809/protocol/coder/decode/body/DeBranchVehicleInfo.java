/*
 * Decodes a vehicle-scoped message body from a Netty ByteBuf into one BranchVehicleInfo object.
 * The constructor reads a fixed header: a 21-byte GBK plate, one colour byte mapped through
 * VehicleColorUtil by protocol type, a 2-byte data type and a 4-byte data length. setModule then
 * switches on the data type to read the matching payload into a module object stored on that same
 * BranchVehicleInfo. Private helpers for alarm-file requests, alarm-statistics requests,
 * ';'-separated static vehicle text and 36-byte GNSS records either call setData on the shared
 * object or return values for it. All bytes are consumed during construction, so the buffer's
 * reader index must sit at the body start when the decoder is built. getMsgBody only hands back
 * the result.
 */
package com.zw.eureka809.protocol.coder.decode.body;

import com.zw.common.domain.t808.adas.AlarmSign;
import com.zw.common.domain.t809.T809MsgBody;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.domain.t809.body.BranchVehicleInfo;
import com.zw.common.domain.t809.body.module.CloseExchange;
import com.zw.common.domain.t809.body.module.DownLoadMsgControl;
import com.zw.common.domain.t809.body.module.DownLoadMsgEndInformAck;
import com.zw.common.domain.t809.body.module.DownPlaybackMsgControl;
import com.zw.common.domain.t809.body.module.EnterpriseAddedleReq;
import com.zw.common.domain.t809.body.module.ExchangeVehicleAck;
import com.zw.common.domain.t809.body.module.ExchangeVehicleInfo;
import com.zw.common.domain.t809.body.module.FileListMsgAck;
import com.zw.common.domain.t809.body.module.GoodsVanInfo;
import com.zw.common.domain.t809.body.module.GpsInfoReq;
import com.zw.common.domain.t809.body.module.MainModule;
import com.zw.common.domain.t809.body.module.MonitorReq;
import com.zw.common.domain.t809.body.module.PassengerCar;
import com.zw.common.domain.t809.body.module.ReGpsInfo;
import com.zw.common.domain.t809.body.module.ReadyWarn;
import com.zw.common.domain.t809.body.module.RealVideoMsg;
import com.zw.common.domain.t809.body.module.RealVideoStartUp;
import com.zw.common.domain.t809.body.module.StartExchange;
import com.zw.common.domain.t809.body.module.SupervisionReq;
import com.zw.common.domain.t809.body.module.TakePhotosReq;
import com.zw.common.domain.t809.body.module.UpTravelReq;
import com.zw.common.domain.t809.body.module.UrgencyMonitorReq;
import com.zw.common.domain.t809.body.module.VehicleGps;
import com.zw.common.domain.t809.body.module.VehicleInfo;
import com.zw.common.domain.t809.body.module.VehicleMsgReq;
import com.zw.common.domain.t809.body.module.VideoInfo;
import com.zw.common.domain.t809.body.module.WarnMsgCheckReq;
import com.zw.common.domain.t809.body.module.WarnMsgFileListReq;
import com.zw.common.domain.t809.body.module.WarnMsgStaticsReq;
import com.zw.common.utils.CoderUtil;
import com.zw.eureka809.cache.VehicleColorUtil;
import com.zw.eureka809.protocol.coder.decode.T809DeCodeBody;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.util.ReferenceCountUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DeBranchVehicleInfo implements T809DeCodeBody {

    /**
     * The single result object for this decoder. Every branch of setModule and both warn* helpers
     * end by calling setData on it, so each decode path leaves exactly one module in it.
     */
    protected final BranchVehicleInfo vehicleInfo = new BranchVehicleInfo();
    /**
     * Its protocol type picks the colour mapping and the field layout in several branches (0x9504,
     * 0x9404, 0x9405).
     */
    protected final T809PlatformParam platformParam;

    /**
     * Separates attributes in the 0x9204 static-information text before StringUtils.split breaks
     * it into positional fields.
     */
    private static final String DELIMITER_ATTR = ";";
    /**
     * Within one attribute, getAttrValue and getVehicleInfo keep only the text before this marker.
     * It has no regex metacharacters, so String.split matches it literally.
     */
    private static final String DELIMITER_VALUE = ":=";

    /**
     * Reads the header fields in wire order: 21 + 1 + 2 + 4 = 28 bytes before the payload that
     * setModule reads.
     */
    public DeBranchVehicleInfo(ByteBuf in, T809PlatformParam platformParam) {
        vehicleInfo.setVehicleNo(CoderUtil.getGBKString(in, 21));
        // The raw colour byte is protocol-specific and is stored only after conversion, so the
        // stored colour depends on platformParam as well as the byte.
        int color = CoderUtil.getByte(in);
        vehicleInfo.setVehicleColor(VehicleColorUtil.t809ColorToPlatColor(platformParam.getProtocolType(), color));
        vehicleInfo.setDataType(CoderUtil.getShort(in));
        vehicleInfo.setDataLength(CoderUtil.getInt(in));
        // This field must be set before setModule runs, because the 0x9504, 0x9404 and 0x9405
        // paths read platformParam's protocol type; setting it afterwards would cause a null
        // dereference on those paths.
        this.platformParam = platformParam;

        setModule(in);
    }

    /**
     * Each case reads a fixed or length-prefixed layout straight from the reader index. No case
     * checks readableBytes before reading, except for the optional trailing GNSS blocks, so a
     * short payload fails inside CoderUtil rather than here.
     */
    protected void setModule(ByteBuf in) {
        switch (vehicleInfo.getDataType()) {
            case 0x9202: {
                GpsInfoReq gpsInfoReq = new GpsInfoReq();
                // A single GNSS record, always exactly 36 bytes read by getGps.
                gpsInfoReq.setGps(getGps(in));
                vehicleInfo.setData(gpsInfoReq);
                break;
            }

            /**
             * 批量定位数据
             */
            case 0x9203: {
                ReGpsInfo gpsInfo = new ReGpsInfo();
                // One count byte gives the number of fixed 36-byte GNSS records that follow. A
                // count of zero yields an empty list.
                gpsInfo.setGnssCnt(CoderUtil.getByte(in));
                List<VehicleGps> gpsList = new ArrayList<>();
                int n = gpsInfo.getGnssCnt();
                for (int i = 0; i < n; i++) {
                    gpsList.add(getGps(in));
                }
                gpsInfo.setGpsList(gpsList);
                vehicleInfo.setData(gpsInfo);
                break;
            }

            /**
             * 上报车辆静态信息
             */
            case 0x9204: {
                ExchangeVehicleInfo evInfo = new ExchangeVehicleInfo();
                // Takes the whole payload as text, sized by the header's data length rather than a
                // length field of its own. The text is then classified and parsed by
                // getVehicleInfo.
                String str = CoderUtil.getGBKString(in, vehicleInfo.getDataLength());
                evInfo.setVehicleStatic(getVehicleInfo(str));
                vehicleInfo.setData(evInfo);
            }
            break;

            /**
             * 启用车辆信息交换
             */
            case 0x9205: {
                StartExchange exchange = new StartExchange();
                exchange.setReasonCode(CoderUtil.getByte(in));
                vehicleInfo.setData(exchange);
            }
            break;


            /**
             * 结束车辆信息交换
             */
            case 0x9206: {
                CloseExchange closeExchange = new CloseExchange();
                closeExchange.setReasonCode(CoderUtil.getByte(in));
                vehicleInfo.setData(closeExchange);
            }
            break;

            /**
             * 车辆信息交换应答
             */
            case 0x9207:
            case 0x9208:
            case 0x9209:
            case 0x9605:
            case 0x9606:
            case 0x9607: {
                // All six data types share one layout: a single result byte. They all decode to
                // the same ExchangeVehicleAck.
                ExchangeVehicleAck vehicleAck = new ExchangeVehicleAck();
                vehicleAck.setResult(CoderUtil.getByte(in));
                vehicleInfo.setData(vehicleAck);
            }
            break;

            /**
             * 报警督办请求
             */
            case 0x9401: {
                SupervisionReq req = new SupervisionReq();
                // Fixed layout of 1 + 2 + 8 + 4 + 8 + 1 + 16 + 20 + 32 = 92 bytes, with the three
                // trailing strings at fixed GBK widths.
                req.setWarnSrc(CoderUtil.getByte(in));
                req.setWarnType(CoderUtil.getShort(in));
                req.setWarnTime(CoderUtil.getLong(in));
                req.setSupervisionId(CoderUtil.getInt(in));
                req.setSupervisionEndTime(CoderUtil.getLong(in));
                req.setSupervisionLevel(CoderUtil.getByte(in));
                req.setSupervisor(CoderUtil.getGBKString(in, 16));
                req.setSupervisionTel(CoderUtil.getGBKString(in, 20));
                req.setSupervisionEmal(CoderUtil.getGBKString(in, 32));
                vehicleInfo.setData(req);
            }
            break;

            case 0x9402:
            case 0x9403: {
                ReadyWarn readyWarn = new ReadyWarn();
                readyWarn.setWarnSrc(CoderUtil.getByte(in));
                readyWarn.setWarnType(CoderUtil.getShort(in));
                readyWarn.setWarnTime(CoderUtil.getLong(in));
                // The 4-byte length sizes the GBK content that follows. For example, a length of
                // 10 consumes exactly 10 more bytes, and a length of 0 gives an empty read.
                readyWarn.setWarnLength(CoderUtil.getInt(in));
                readyWarn.setWarnContent(CoderUtil.getGBKString(in, readyWarn.getWarnLength()));
                vehicleInfo.setData(readyWarn);
            }
            break;
            //报警信息文件请求
            case 0x9404: {
                // The layout of the alarm identifier depends on the protocol type, so decoding is
                // delegated to warnMsgFileListReq.
                warnMsgFileListReq(in);
            }
            break;
            //报警统计信息请求
            case 0x9405: {
                // Data type 0x9405 is decoded by warnMsgStaticsReq, which builds a
                // WarnMsgCheckReq. The WarnMsgStaticsReq class itself is used by 0x9406 below.
                warnMsgStaticsReq(in);
            }
            break;
            //补发报警
            case 0x9406: {
                WarnMsgStaticsReq warnMsgStaticsReq = new WarnMsgStaticsReq();
                // Two 8-byte times, 16 bytes in total, with nothing else read.
                warnMsgStaticsReq.setStartTime(CoderUtil.getLong(in));
                warnMsgStaticsReq.setEndTime(CoderUtil.getLong(in));
                vehicleInfo.setData(warnMsgStaticsReq);
            }
            break;
            //车辆监控
            case 0x9501: {
                MonitorReq monitorReq = new MonitorReq();
                monitorReq.setMonitorTel(CoderUtil.getGBKString(in, 20));
                vehicleInfo.setData(monitorReq);
            }
            break;
            //车辆拍照请求
            case 0x9502: {
                TakePhotosReq photosReq = new TakePhotosReq();
                photosReq.setLensId(CoderUtil.getByte(in));
                photosReq.setSize(CoderUtil.getByte(in));
                vehicleInfo.setData(photosReq);
            }
            break;
            //下发车辆报文请求
            case 0x9503: {
                VehicleMsgReq msgReq = new VehicleMsgReq();
                msgReq.setMsgSequence(CoderUtil.getInt(in));
                msgReq.setMsgPriority(CoderUtil.getByte(in));
                msgReq.setMsgLength(CoderUtil.getInt(in));
                msgReq.setMsgContent(CoderUtil.getGBKString(in, msgReq.getMsgLength()));
                vehicleInfo.setData(msgReq);
            }
            break;
            //上报行驶记录仪数据请求
            case 0x9504: {
                UpTravelReq travelReq = new UpTravelReq();
                travelReq.setCommandType(CoderUtil.getByte(in));
                // Only protocol type 4 carries the 16 bytes of begin and end times after the
                // command byte. Other types consume just 1 byte. The protocol type is stored so
                // consumers can tell which fields were filled.
                if (platformParam.getProtocolType() == 4) {
                    travelReq.setBeginTime(CoderUtil.getLong(in));
                    travelReq.setEndTime(CoderUtil.getLong(in));
                }
                travelReq.setProtocolType(platformParam.getProtocolType());
                vehicleInfo.setData(travelReq);
            }
            break;
            //车辆应急接入请求
            case 0x9505: {
                UrgencyMonitorReq umreq = new UrgencyMonitorReq();
                // Fixed layout of 10 + 20 + 49 + 22 + 32 + 2 + 2 + 8 = 145 bytes. Only the first
                // field is read as ASCII; the rest are GBK.
                umreq.setAuthenicationCode(CoderUtil.getASCIIString(in, 10));
                umreq.setAccessPointName(CoderUtil.getGBKString(in, 20));
                umreq.setUserName(CoderUtil.getGBKString(in, 49));
                umreq.setPassWord(CoderUtil.getGBKString(in, 22));
                umreq.setServerIp(CoderUtil.getGBKString(in, 32));
                umreq.setTcpPort(CoderUtil.getShort(in));
                umreq.setUdpPort(CoderUtil.getShort(in));
                umreq.setEndTime(CoderUtil.getLong(in));
                vehicleInfo.setData(umreq);

            }
            break;
            //上传企业添加未访车辆
            case 0x9602: {
                EnterpriseAddedleReq addedleReq = new EnterpriseAddedleReq();
                // Length-prefixed text, using the same scheme as the 0x9402 content: a 4-byte
                // length followed by that many GBK bytes.
                addedleReq.setEnterpriseLegth(CoderUtil.getInt(in));
                addedleReq.setEnterprise(CoderUtil.getGBKString(in, addedleReq.getEnterpriseLegth()));
                vehicleInfo.setData(addedleReq);
            }
            break;
            // 主动请求实时音视频传输
            case 0x9801: {
                RealVideoStartUp realVideoStartUp = new RealVideoStartUp();
                realVideoStartUp.setChannelId(CoderUtil.getByte(in));
                realVideoStartUp.setAvitemType(CoderUtil.getByte(in));
                realVideoStartUp.setAuthorizeCode(CoderUtil.getASCIIString(in, 64));
                // After the 66 fixed bytes, a GNSS block is read only if the buffer still has
                // unread bytes. When the sender omits it, gnssData stays unset rather than
                // failing.
                if (in.readableBytes() > 0) {
                    realVideoStartUp.setGnssData(getGps(in));
                }
                vehicleInfo.setData(realVideoStartUp);
            }
            break;

            //主动请求视频传输结束
            case 0x9802: {
                RealVideoMsg realVideoMsg = new RealVideoMsg();
                realVideoMsg.setChannelId(CoderUtil.getByte(in));
                realVideoMsg.setAvitemType(CoderUtil.getByte(in));
                vehicleInfo.setData(realVideoMsg);
            }
            break;

            case 0x9901: {// 文件列表应答
                FileListMsgAck fileListMsgAck = new FileListMsgAck();
                fileListMsgAck.setResult(CoderUtil.getByte(in));
                fileListMsgAck.setItemNumber(CoderUtil.getByte(in));
                vehicleInfo.setData(fileListMsgAck);
            }
            break;

            case 0x9B01: {// 录像下载请求
                VideoInfo videoInfo = new VideoInfo();
                videoInfo.setChannelId(CoderUtil.getByte(in));
                videoInfo.setStartTime(CoderUtil.getLong(in));
                videoInfo.setEndTime(CoderUtil.getLong(in));
                videoInfo.setAlarmType(CoderUtil.getLong(in));
                videoInfo.setAvitemType(CoderUtil.getByte(in));
                videoInfo.setStreamType(CoderUtil.getByte(in));
                videoInfo.setMemType(CoderUtil.getByte(in));
                // Four bytes between the storage type and the authorization code are consumed but
                // not stored. Without the skip, the 64-byte code would be misaligned. The fixed
                // total is 1 + 8 + 8 + 8 + 1 + 1 + 1 + 4 + 64 = 96 bytes.
                in.skipBytes(4);
                videoInfo.setAuthorizeCode(CoderUtil.getASCIIString(in, 64));
                vehicleInfo.setData(videoInfo);

            }
            break;
            case 0x9B02: {// 下载完成通知应答
                DownLoadMsgEndInformAck downLoadMsgEndInformAck = new DownLoadMsgEndInformAck();
                // The result is 1 byte and the session id is 2 bytes.
                downLoadMsgEndInformAck.setResult(CoderUtil.getByte(in));
                downLoadMsgEndInformAck.setSessionId(CoderUtil.getShort(in));
                vehicleInfo.setData(downLoadMsgEndInformAck);
            }
            break;
            case 0x9B03: {// 下载控制请求
                DownLoadMsgControl downLoadMsgControl = new DownLoadMsgControl();
                downLoadMsgControl.setSessionId(CoderUtil.getShort(in));
                downLoadMsgControl.setType(CoderUtil.getByte(in));
                vehicleInfo.setData(downLoadMsgControl);
            }
            break;
            case 0x9902: {
                // Same VideoInfo model as 0x9B01, but with a different field order, no skipped
                // bytes and an optional trailing GNSS block.
                VideoInfo realVideo = new VideoInfo();
                realVideo.setChannelId(CoderUtil.getByte(in));
                long startTime;
                long endTime;
                // 前两字节非零时按时间格式解析，否则按 8 字节长整型读取
                if (CoderUtil.getShort(in) > 0) {
                    // Both branches rewind the 2 peeked bytes so they are read again as the start
                    // of the time field. The peek only decides which reader to use, and without
                    // the rewind every later field would shift by 2 bytes.
                    in.readerIndex(in.readerIndex() - 2);
                    startTime = CoderUtil.getTime(in);
                    endTime = CoderUtil.getTime(in);
                } else {
                    in.readerIndex(in.readerIndex() - 2);
                    startTime = CoderUtil.getLong(in);
                    endTime = CoderUtil.getLong(in);

                }

                realVideo.setStartTime(startTime);
                realVideo.setEndTime(endTime);

                // After the two times come 8 bytes of alarm type, three 1-byte type fields and the
                // 64-byte ASCII code. A GNSS record follows only if bytes remain.
                realVideo.setAlarmType(CoderUtil.getLong(in));
                realVideo.setAvitemType(CoderUtil.getByte(in));
                realVideo.setStreamType(CoderUtil.getByte(in));
                realVideo.setMemType(CoderUtil.getByte(in));
                realVideo.setAuthorizeCode(CoderUtil.getASCIIString(in, 64));
                if (in.readableBytes() > 0) {
                    realVideo.setGnssData(getGps(in));
                }
                vehicleInfo.setData(realVideo);

            }
            break;
            case 0x9A01: {// 历史视频回放请求
                VideoInfo videoInfo1 = new VideoInfo();
                // In this layout the four type bytes come before the two 8-byte times, the reverse
                // of 0x9902. The fixed part is 4 + 16 + 64 = 84 bytes.
                videoInfo1.setChannelId(CoderUtil.getByte(in));
                videoInfo1.setAvitemType(CoderUtil.getByte(in));
                videoInfo1.setStreamType(CoderUtil.getByte(in));
                videoInfo1.setMemType(CoderUtil.getByte(in));
                videoInfo1.setStartTime(CoderUtil.getLong(in));
                videoInfo1.setEndTime(CoderUtil.getLong(in));
                videoInfo1.setAuthorizeCode(CoderUtil.getASCIIString(in, 64));
                if (in.readableBytes() > 0) {
                    videoInfo1.setGnssData(getGps(in));
                }
                vehicleInfo.setData(videoInfo1);
            }
            break;
            case 0x9A02: {// 历史视频回放控制
                DownPlaybackMsgControl playbackMsgControl = new DownPlaybackMsgControl();
                // Control type and multiplier are 1 byte each, followed by an 8-byte position
                // time: 10 bytes in total.
                playbackMsgControl.setControlType(CoderUtil.getByte(in));
                playbackMsgControl.setFastTime(CoderUtil.getByte(in));
                playbackMsgControl.setDateTime(CoderUtil.getLong(in));
                vehicleInfo.setData(playbackMsgControl);
            }
            break;

            case 0x9C01: {//主动安全报警信息
                // The alarm sign occupies 7 + 6 + 1 + 1 + 1 = 16 bytes. The decoded fields are
                // re-encoded into a scratch buffer in the same order, and those 16 bytes are read
                // back as a BCD string to form alarmId. This gives an identifier derived from all
                // five fields.
                AlarmSign alarmSign = new AlarmSign();
                alarmSign.setId(CoderUtil.getASCIIString(in, 7));
                alarmSign.setTime(CoderUtil.getBCDDate(in, 6));
                alarmSign.setSerialNumber(CoderUtil.getByte(in));
                alarmSign.setCount(CoderUtil.getByte(in));
                alarmSign.setReserve(CoderUtil.getByte(in));
                ByteBuf temp = Unpooled.buffer();
                temp.writeBytes(CoderUtil.asciioPreBytesByLen(alarmSign.getId(), 7));
                temp.writeBytes(CoderUtil.stringToBcd(alarmSign.getTime()));
                temp.writeByte(alarmSign.getSerialNumber());
                temp.writeByte(alarmSign.getCount());
                temp.writeByte(alarmSign.getReserve());
                String alarmid = CoderUtil.getBcdString(temp, 16);
                alarmSign.setAlarmId(alarmid);
                // The scratch buffer comes from Unpooled and is reference-counted, so it is
                // released once alarmId has been read from it.
                ReferenceCountUtil.release(temp);
                vehicleInfo.setData(alarmSign);
            }
            break;

            default:
                // Unknown data types consume no payload bytes and store an empty MainModule, so
                // any payload bytes stay unread in the buffer.
                MainModule module = new MainModule();
                vehicleInfo.setData(module);
                break;

        }
    }

    // 报警统计信息请求
    private void warnMsgStaticsReq(ByteBuf in) {

        // Always reads a 2-byte alarm type, then a tail chosen by protocol type. Type 2001 reads a
        // 16-byte alarm sign. Types 1001 and 2301 read an 8-byte warn time. Any other type reads
        // nothing more.
        WarnMsgCheckReq warnMsgCheckReq = new WarnMsgCheckReq();


        warnMsgCheckReq.setWarnType(CoderUtil.getShort(in));
        switch (this.platformParam.getProtocolType()) {
            case 2001: {
                // The 2001 tail is decoded exactly like the 0x9C01 branch, including the re-encode
                // into a released scratch buffer.
                AlarmSign alarmSign = new AlarmSign();
                alarmSign.setId(CoderUtil.getASCIIString(in, 7));
                alarmSign.setTime(CoderUtil.getBCDDate(in, 6));
                alarmSign.setSerialNumber(CoderUtil.getByte(in));
                alarmSign.setCount(CoderUtil.getByte(in));
                alarmSign.setReserve(CoderUtil.getByte(in));
                ByteBuf temp = Unpooled.buffer();
                temp.writeBytes(CoderUtil.asciioPreBytesByLen(alarmSign.getId(), 7));
                temp.writeBytes(CoderUtil.stringToBcd(alarmSign.getTime()));
                temp.writeByte(alarmSign.getSerialNumber());
                temp.writeByte(alarmSign.getCount());
                temp.writeByte(alarmSign.getReserve());

                String alarmid = CoderUtil.getBcdString(temp, 16);
                alarmSign.setAlarmId(alarmid);
                ReferenceCountUtil.release(temp);
                warnMsgCheckReq.setAlarmSign(alarmSign);
                // The info id and the alarm sign's alarmId hold the same string, so consumers can
                // use either one.
                warnMsgCheckReq.setInfoId(alarmid);
            }
            break;
            case 1001:
            case 2301: {

                warnMsgCheckReq.setWarnTime(CoderUtil.getLong(in));

            }
            break;
            default:
                break;

        }
        vehicleInfo.setData(warnMsgCheckReq);
    }

    /**
     * Splits on ';' with StringUtils.split, which merges adjacent separators and drops empty
     * tokens. The text of the second token before ':=' is parsed as the transport type. For
     * example, a second token of "12:=x" gives 12, which selects the passenger layout; any other
     * number selects the goods layout. Any exception falls back to a plain VehicleInfo holding the
     * raw text as its VIN. This covers fewer than two tokens, a non-numeric type and a null
     * string.
     */
    private VehicleInfo getVehicleInfo(String str) {
        try {
            String[] attrs = StringUtils.split(str, DELIMITER_ATTR);
            int transType = Integer.parseInt(attrs[1].split(DELIMITER_VALUE)[0]);
            switch (transType) {
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16: {
                    return getPc(attrs);
                }
                default: {
                    return getGv(attrs);
                }
            }
        } catch (Exception e) {
            VehicleInfo info = new VehicleInfo();
            info.setVin(str);
            return info;
        }

    }

    /**
     * Fields are assigned by token position, not by key. Token 0 is skipped, tokens 1 to 20 map to
     * setters, and later tokens are ignored. Missing trailing tokens leave their fields unset.
     */
    private PassengerCar getPc(String[] attrs) {
        int n;
        PassengerCar pc = new PassengerCar();
        n = attrs.length;
        for (int i = 1; i < n; i++) {
            String attrValue = getAttrValue(attrs[i]);
            switch (i) {
                case 1:
                    pc.setTransType(attrValue);
                    break;
                case 2:
                    pc.setVin(attrValue);
                    break;
                case 3:
                    pc.setVehicleNationality(attrValue);
                    break;
                case 4:
                    pc.setVehicleType(attrValue);
                    break;
                case 5:
                    pc.setRtpn(attrValue);
                    break;
                case 6:
                    pc.setOwersName(attrValue);
                    break;
                case 7:
                    pc.setOwersOrigId(attrValue);
                    break;
                case 8:
                    pc.setOwersTel(attrValue);
                    break;
                case 9:
                    pc.setRtoln(attrValue);
                    break;
                case 10:
                    pc.setVehicleMode(attrValue);
                    break;
                case 11:
                    pc.setVehicleColor(attrValue);
                    break;
                case 12:
                    pc.setVehicleOrigId(attrValue);
                    break;
                case 13:
                    pc.setDriverInfo(attrValue);
                    break;
                case 14:
                    pc.setBussinessArea(attrValue);
                    break;
                case 15:
                    pc.setBanlineType(attrValue);
                    break;
                case 16:
                    pc.setApprovedSeats(attrValue);
                    break;
                case 17:
                    pc.setOrigin(attrValue);
                    break;
                case 18:
                    pc.setDestination(attrValue);
                    break;
                case 19:
                    pc.setDepartureSt(attrValue);
                    break;
                case 20:
                    pc.setDesSt(attrValue);
                    break;
                default:
                    break;
            }
        }
        return pc;
    }

    /**
     * Works like getPc but with the 23-position goods layout. Position 1 is again the transport
     * type and position 2 the VIN, while the remaining positions differ from the passenger order.
     */
    private GoodsVanInfo getGv(String[] attrs) {
        int n;
        GoodsVanInfo gv = new GoodsVanInfo();
        n = attrs.length;
        for (int i = 1; i < n; i++) {
            String attrValue = getAttrValue(attrs[i]);
            switch (i) {
                case 1:
                    gv.setTransType(attrValue);
                    break;
                case 2:
                    gv.setVin(attrValue);
                    break;
                case 3:
                    gv.setTraction(attrValue);
                    break;
                case 4:
                    gv.setTrailerVin(attrValue);
                    break;
                case 5:
                    gv.setVehicleNationality(attrValue);
                    break;
                case 6:
                    gv.setVehicleType(attrValue);
                    break;
                case 7:
                    gv.setRtpn(attrValue);
                    break;
                case 8:
                    gv.setOwersName(attrValue);
                    break;
                case 9:
                    gv.setOwersOrigId(attrValue);
                    break;
                case 10:
                    gv.setOwersTel(attrValue);
                    break;
                case 11:
                    gv.setRtoln(attrValue);
                    break;
                case 12:
                    gv.setVehicleMode(attrValue);
                    break;
                case 13:
                    gv.setVehicleColor(attrValue);
                    break;
                case 14:
                    gv.setVehicleOrigId(attrValue);
                    break;
                case 15:
                    gv.setDriverInfo(attrValue);
                    break;
                case 16:
                    gv.setGuardsInfo(attrValue);
                    break;
                case 17:
                    gv.setApprovedTonnage(attrValue);
                    break;
                case 18:
                    gv.setDgType(attrValue);
                    break;
                case 19:
                    gv.setCargoName(attrValue);
                    break;
                case 20:
                    gv.setCargoTonnage(attrValue);
                    break;
                case 21:
                    gv.setTransportOrigin(attrValue);
                    break;
                case 22:
                    gv.setTransportDes(attrValue);
                    break;
                case 23:
                    gv.setTssl(attrValue);
                    break;
                default:
                    break;
            }
        }
        return gv;
    }


    //报警信息文件请求
    private void warnMsgFileListReq(ByteBuf in) {

        WarnMsgFileListReq warnMsgFilelistReq = new WarnMsgFileListReq();

        switch (this.platformParam.getProtocolType()) {//不同协议的报警附件标识格式不同
            case 2001: {

                // Type 2001 identifies the attachment by 16 BCD bytes, while 1001 and 2301 use a
                // 32-byte GBK string.
                String alarmid = CoderUtil.getBcdString(in, 16);
                warnMsgFilelistReq.setInfoId(alarmid);
            }
            break;
            case 1001:
            case 2301: {
                String alarmid = CoderUtil.getGBKString(in, 32);
                warnMsgFilelistReq.setInfoId(alarmid);

            }
            break;
            default:
                // Other protocol types consume no bytes and use "0" as the identifier.
                warnMsgFilelistReq.setInfoId("0");
                break;
        }
        vehicleInfo.setData(warnMsgFilelistReq);
    }

    private String getAttrValue(String str) {
        // Returns the trimmed text before the first ':='. For example, " 12 :=x" gives "12".
        // String.split drops trailing empty strings, so "x:=" yields a single element and the
        // whole trimmed "x:=" is returned, as is any text without the marker.
        String[] attrs = str.split(DELIMITER_VALUE);
        if (attrs.length > 1) {
            return attrs[0].trim();
        }
        return str.trim();
    }

    /**
     * The fixed GNSS layout is 36 bytes: 1 encrypt + 1 day + 1 month + 2 year + 3 time bytes + 4 lon
     * + 4 lat + 2 + 2 + 4 vector fields + 2 direction + 2 altitude + 4 state + 4 alarm.
     */
    protected VehicleGps getGps(ByteBuf in) {
        VehicleGps gps = new VehicleGps();
        gps.setExcrypt(CoderUtil.getByte(in));
        gps.setDay(CoderUtil.getByte(in));
        gps.setMonth(CoderUtil.getByte(in));
        gps.setYear(CoderUtil.getShort(in));
        gps.setHour(CoderUtil.getByte(in));
        gps.setMinute(CoderUtil.getByte(in));
        gps.setSecond(CoderUtil.getByte(in));
        gps.setLon(CoderUtil.getInt(in));
        gps.setLat(CoderUtil.getInt(in));
        gps.setVec1(CoderUtil.getShort(in));
        gps.setVec2(CoderUtil.getShort(in));
        gps.setVec3(CoderUtil.getInt(in));
        gps.setDirection(CoderUtil.getShort(in));
        gps.setAltitude(CoderUtil.getShort(in));
        gps.setState(CoderUtil.getInt(in));
        gps.setAlarm(CoderUtil.getInt(in));
        // Builds the text time from the raw numbers without zero-padding, so single-digit months,
        // days or time fields appear as one digit.
        gps.setGPSTime(gps.getYear() + "-" + gps.getMonth() + "-" + gps.getDay() + " " + gps.getHour() + ":"
                + gps.getMinute() + ":" + gps.getSecond());
        return gps;
    }

    @Override
    public T809MsgBody getMsgBody() {
        // Returns the object filled during construction; calling this again does not re-read the
        // buffer.
        return vehicleInfo;
    }
}
