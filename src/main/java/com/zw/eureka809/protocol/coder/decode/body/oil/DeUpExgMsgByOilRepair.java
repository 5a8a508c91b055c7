package com.zw.eureka809.protocol.coder.decode.body.oil;

import com.zw.common.domain.t809.T809MsgBody;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.domain.t809.body.BranchVehicleInfo;
import com.zw.common.domain.t809.body.module.CloseExchange;
import com.zw.common.domain.t809.body.module.ExchangeVehicleAck;
import com.zw.common.domain.t809.body.module.GpsInfoReq;
import com.zw.common.domain.t809.body.module.MainModule;
import com.zw.common.domain.t809.body.module.ReGpsInfo;
import com.zw.common.domain.t809.body.module.StartExchange;
import com.zw.common.domain.t809.body.module.VehicleGps;
import com.zw.common.utils.CoderUtil;
import com.zw.eureka809.cache.VehicleColorUtil;
import com.zw.eureka809.protocol.coder.decode.T809DeCodeBody;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

/**
 * 0x9200 for protocol type 1603, the mirror of EnUpExgMsgByOilRepair: 13-byte external vehicle id,
 * 21-byte vehicle number, colour, 2-byte data type, 4-byte data length, then the module.
 */
public class DeUpExgMsgByOilRepair implements T809DeCodeBody {

    private final BranchVehicleInfo vehicleInfo = new BranchVehicleInfo();

    public DeUpExgMsgByOilRepair(ByteBuf in, T809PlatformParam platformParam) {
        vehicleInfo.setExternalVehicleId(CoderUtil.getGBKString(in, 13));
        vehicleInfo.setVehicleNo(CoderUtil.getGBKString(in, 21));
        vehicleInfo.setVehicleColor(VehicleColorUtil.t809ColorToPlatColor(1603, CoderUtil.getByte(in)));
        vehicleInfo.setDataType(CoderUtil.getShort(in));
        vehicleInfo.setDataLength(CoderUtil.getInt(in));
        setModule(in);
    }

    private void setModule(ByteBuf in) {
        switch (vehicleInfo.getDataType()) {
            // 交换车辆定位信息
            case 0x9202: {
                GpsInfoReq gpsInfoReq = new GpsInfoReq();
                gpsInfoReq.setGps(getGps(in));
                vehicleInfo.setData(gpsInfoReq);
            }
            break;
            // 批量定位数据: one count byte, then that many 27-byte positions
            case 0x9203: {
                ReGpsInfo gpsInfo = new ReGpsInfo();
                gpsInfo.setGnssCnt(CoderUtil.getByte(in));
                List<VehicleGps> gpsList = new ArrayList<>();
                int n = gpsInfo.getGnssCnt();
                for (int i = 0; i < n; i++) {
                    gpsList.add(getGps(in));
                }
                gpsInfo.setGpsList(gpsList);
                vehicleInfo.setData(gpsInfo);
            }
            break;
            // 启用车辆信息交换
            case 0x9205: {
                StartExchange exchange = new StartExchange();
                exchange.setReasonCode(CoderUtil.getByte(in));
                vehicleInfo.setData(exchange);
            }
            break;
            // 结束车辆信息交换
            case 0x9206: {
                CloseExchange closeExchange = new CloseExchange();
                closeExchange.setReasonCode(CoderUtil.getByte(in));
                vehicleInfo.setData(closeExchange);
            }
            break;
            // 车辆信息交换应答
            case 0x9207:
            case 0x9208:
            case 0x9209: {
                ExchangeVehicleAck vehicleAck = new ExchangeVehicleAck();
                vehicleAck.setResult(CoderUtil.getByte(in));
                vehicleInfo.setData(vehicleAck);
            }
            break;
            default:
                // Other data types read no body bytes and store an empty module.
                vehicleInfo.setData(new MainModule());
                break;
        }
    }

    /**
     * One 1603 position, 27 bytes, as EnUpExgMsgByOilRepair.setGps writes it: 1 encrypt, 2 year,
     * month, day, hour, minute, second, 4 lon, 4 lat, 2 speed, 2 direction, 2 altitude, 4 state and
     * 1 up/down.
     */
    private VehicleGps getGps(ByteBuf in) {
        VehicleGps gps = new VehicleGps();
        gps.setExcrypt(CoderUtil.getByte(in));
        gps.setYear(CoderUtil.getShort(in));
        gps.setMonth(CoderUtil.getByte(in));
        gps.setDay(CoderUtil.getByte(in));
        gps.setHour(CoderUtil.getByte(in));
        gps.setMinute(CoderUtil.getByte(in));
        gps.setSecond(CoderUtil.getByte(in));
        gps.setLon(CoderUtil.getInt(in));
        gps.setLat(CoderUtil.getInt(in));
        gps.setVec1(CoderUtil.getShort(in));
        gps.setDirection(CoderUtil.getShort(in));
        gps.setAltitude(CoderUtil.getShort(in));
        gps.setState(CoderUtil.getInt(in));
        gps.setUpDown(CoderUtil.getByte(in));
        // Same unpadded text as the 2011 decoder.
        gps.setGPSTime(gps.getYear() + "-" + gps.getMonth() + "-" + gps.getDay() + " " + gps.getHour() + ":"
                + gps.getMinute() + ":" + gps.getSecond());
        return gps;
    }

    @Override
    public T809MsgBody getMsgBody() {
        return vehicleInfo;
    }
}
