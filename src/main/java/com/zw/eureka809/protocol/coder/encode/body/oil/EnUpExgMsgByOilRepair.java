/*
 * Encodes upward exchange messages for oil repair. The body holds an external vehicle id of width
 * 13, the plate, a colour byte and the two-byte data type, then a four-byte length and a payload
 * chosen by the data type. toBody assigns module from the vehicle info before calling setModule.
 * setModule converts module through a fastjson2 JSON round trip into the class for that data type
 * and writes into a separate buffer. Single and repeated positions share one layout, written by
 * setGps.
 */
package com.zw.eureka809.protocol.coder.encode.body.oil;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.body.MainVehicleInfo;
import com.zw.common.domain.t809.body.module.ExchangeVehicleReq;
import com.zw.common.domain.t809.body.module.ReGpsInfo;
import com.zw.common.domain.t809.body.module.T809GpsInfo;
import com.zw.common.domain.t809.body.module.UpRegister;
import com.zw.common.domain.t809.body.module.VehicleGps;
import com.zw.common.domain.t809.body.module.oilSupplement.AutoReportOperatKiloment;
import com.zw.common.utils.CoderUtil;
import com.zw.common.utils.JsonUtil;
import com.zw.common.utils.StringUtil;
import com.zw.eureka809.cache.VehicleColorUtil;
import com.zw.eureka809.protocol.coder.encode.T809EnCodeMsg;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.util.ReferenceCountUtil;

import java.util.List;

public class EnUpExgMsgByOilRepair extends T809EnCodeMsg {

    private final MainVehicleInfo mainVehicleInfo;
    private final String platformId;

    /**
     * Holds the raw data object; it is valid only after toBody has assigned it.
     */
    private Object module;

    public EnUpExgMsgByOilRepair(T809Message msg) {
        super(msg.getMsgHead());
        mainVehicleInfo = JsonUtil.cast(msg.getMsgBody(), MainVehicleInfo.class);
        platformId = msg.getMsgHead().getPlatId();
    }

    @Override
    public ByteBuf toBody() {
        ByteBuf body = Unpooled.buffer();

        body.writeBytes(CoderUtil.GBKStringToBytesByLen(mainVehicleInfo.getExternalVehicleId(), 13));
        body.writeBytes(CoderUtil.GBKVehicleNoToBytes(mainVehicleInfo.getVehicleNo()));
        body.writeByte(VehicleColorUtil.platColorToT809Color(1603, mainVehicleInfo.getVehicleColor()));
        body.writeShort(mainVehicleInfo.getDataType());

        module = mainVehicleInfo.getData();
        ByteBuf moduleBody = Unpooled.buffer();
        setModule(moduleBody);
        // writerIndex equals the readable size here because nothing has been read from the new
        // buffer. A null module or an unlisted type gives 0.
        body.writeInt(moduleBody.writerIndex());
        body.writeBytes(moduleBody);
        // Released once its bytes have been copied into the body.
        ReferenceCountUtil.release(moduleBody);

        return body;
    }

    private void setModule(ByteBuf body) {
        if (module == null) {
            return;
        }

        switch (mainVehicleInfo.getDataType()) {
            case 4609:
                UpRegister register = JSON.parseObject(JSONObject.toJSONString(module), UpRegister.class);
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(register.getVin(), 17));
                // The platform id is taken from the message head, not from the registration
                // payload.
                body.writeBytes(CoderUtil.ASCIIToBytesByLen(platformId, 11));
                body.writeBytes(CoderUtil.ASCIIToBytesByLen(register.getProducerId(), 11));
                body.writeBytes(CoderUtil.ASCIIToBytesByLen(register.getTerminalModelType(), 20));
                body.writeBytes(CoderUtil.ASCIIToBytesByLen(register.getProvinceId(), 6));
                body.writeBytes(CoderUtil.ASCIIToBytesByLen(register.getCityId(), 6));
                body.writeBytes(CoderUtil.ASCIIToBytesByLen(register.getCompanyId(), 13));
                body.writeBytes(CoderUtil.ASCIIToBytesByLen(register.getSubCompanyId(), 6));
                body.writeBytes(CoderUtil.ASCIIToBytesByLen(register.getTerminalId(), 7));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(StringUtil.getStringByLen(register.getTerminalSimcode(), 12), 12));
                body.writeBytes(CoderUtil.ASCIIToBytesByLen(register.getLineNo(), 4));
                break;

            case 4610:
                T809GpsInfo t809GpsInfo = JSON.parseObject(JSONObject.toJSONString(module), T809GpsInfo.class);
                setGps(t809GpsInfo.getGps(), body);
                break;
            case 4611:
                ReGpsInfo reGpsInfo = JSON.parseObject(JSONObject.toJSONString(module), ReGpsInfo.class);
                // The count byte comes from gnssCnt, not from the list size. Each listed point
                // adds 27 bytes, so three points give 1 + 3×27 = 82.
                body.writeByte(reGpsInfo.getGnssCnt());
                List<VehicleGps> gpsList = reGpsInfo.getGpsList();
                for (VehicleGps gps : gpsList) {
                    setGps(gps, body);
                }
                break;

            case 4617:
                ExchangeVehicleReq exchangeVehicleReq = JSON.parseObject(JSONObject.toJSONString(module),
                        ExchangeVehicleReq.class);
                body.writeLong(exchangeVehicleReq.getStartTime());
                body.writeLong(exchangeVehicleReq.getEndTime());
                break;
            case 4619:
                AutoReportOperatKiloment operatKiloment = JSON.parseObject(JSONObject.toJSONString(module),
                        AutoReportOperatKiloment.class);
                // The literal equals the bytes written after it: 8 + 4 + 4 + 8 + 4 + 4 + 4 = 36.
                // Changing these fields means changing this value too.
                body.writeInt(36);
                body.writeLong(operatKiloment.getStartTime());
                body.writeInt(operatKiloment.getStartLon());
                body.writeInt(operatKiloment.getStartLat());
                body.writeLong(operatKiloment.getEndTime());
                body.writeInt(operatKiloment.getEndLon());
                body.writeInt(operatKiloment.getEndLat());
                body.writeInt(operatKiloment.getOreratemil());
                break;
            default:
                break;
        }
    }

    /**
     * Writes 27 bytes per point. In order: a flag byte, a two-byte year, five one-byte date and
     * time parts, four-byte longitude and latitude, three two-byte values, a four-byte state and a
     * final byte.
     */
    private void setGps(VehicleGps gps, ByteBuf body) {
        body.writeByte(gps.getExcrypt());
        body.writeShort(gps.getYear());
        body.writeByte(gps.getMonth());
        body.writeByte(gps.getDay());
        body.writeByte(gps.getHour());
        body.writeByte(gps.getMinute());
        body.writeByte(gps.getSecond());
        // intValue drops any fractional part of the longitude and latitude.
        body.writeInt(gps.getLon().intValue());
        body.writeInt(gps.getLat().intValue());
        body.writeShort(gps.getVec1());
        body.writeShort(gps.getDirection());
        body.writeShort(gps.getAltitude());
        body.writeInt(gps.getState().intValue());
        body.writeByte(gps.getUpDown());
    }
}
