package com.zw.eureka809.protocol.coder.decode.body.v2019;

import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.domain.t809.body.module.ExchangeVehicleAck;
import com.zw.common.domain.t809.body.module.UpTravelReq;
import com.zw.common.domain.t809.body.module.VehicleGps;
import com.zw.common.utils.CoderUtil;
import com.zw.eureka809.protocol.coder.decode.body.DeBranchVehicleInfo;

import io.netty.buffer.ByteBuf;

/**
 * 2019 vehicle messages from the superior (0x9200, 0x9500, 0x9600, 0x9800-0x9B00, 0x9F00, 0x9F03,
 * 0x9F05). The header and every data type laid out as in 2011 are read by DeBranchVehicleInfo;
 * this class reads the 2019 GNSS block and only the data types that differ in 2019. Data types
 * without a layout here or there (the 0x9F00 family among them) keep the header and an empty
 * module.
 */
public class DeBranchVehicleInfo19 extends DeBranchVehicleInfo {

    public DeBranchVehicleInfo19(ByteBuf in, T809PlatformParam platformParam) {
        super(in, platformParam);
    }

    /**
     * Runs from the super constructor, so it must not use fields of this class.
     */
    @Override
    protected void setModule(ByteBuf in) {
        switch (vehicleInfo.getDataType()) {
            // 车辆信息交换应答: the 2019 answers name the request they answer before the result.
            case 0x9207:
            case 0x9208:
            case 0x9209: {
                vehicleInfo.setSourceDataType(CoderUtil.getShort(in));
                vehicleInfo.setSourceMsgSn(CoderUtil.getInt(in));
                ExchangeVehicleAck vehicleAck = new ExchangeVehicleAck();
                vehicleAck.setResult(CoderUtil.getByte(in));
                vehicleInfo.setData(vehicleAck);
            }
            break;
            // 上报行驶记录仪数据请求: 8-byte start and end times, then the command byte
            case 0x9504: {
                UpTravelReq travelReq = new UpTravelReq();
                travelReq.setBeginTime(CoderUtil.getLong(in));
                travelReq.setEndTime(CoderUtil.getLong(in));
                travelReq.setCommandType(CoderUtil.getByte(in));
                travelReq.setProtocolType(platformParam.getProtocolType());
                vehicleInfo.setData(travelReq);
            }
            break;
            default:
                super.setModule(in);
                break;
        }
    }

    /**
     * The 2019 GNSS block is 50 bytes plus the data length: 1 encrypt, 4 data length, the JT/T 808
     * location data (alarm 4, state 4, lat 4, lon 4, altitude 2, speed 2, direction 2, BCD[6]
     * yyMMddHHmmss, then additional items, which are skipped), and three 11-byte platform ids each
     * with a 4-byte alarm, which are skipped as well. The speed is sent in 1/10 km/h.
     */
    @Override
    protected VehicleGps getGps(ByteBuf in) {
        VehicleGps gps = new VehicleGps();
        gps.setExcrypt(CoderUtil.getByte(in));
        gps.setDataLength(CoderUtil.getInt(in));
        ByteBuf data = in.readSlice(gps.getDataLength());
        gps.setAlarm(CoderUtil.getInt(data));
        gps.setState(CoderUtil.getInt(data));
        gps.setLat(CoderUtil.getInt(data));
        gps.setLon(CoderUtil.getInt(data));
        gps.setAltitude(CoderUtil.getShort(data));
        gps.setVec1(CoderUtil.getShort(data) / 10);
        gps.setDirection(CoderUtil.getShort(data));
        gps.setYear(2000 + bcd(data));
        gps.setMonth(bcd(data));
        gps.setDay(bcd(data));
        gps.setHour(bcd(data));
        gps.setMinute(bcd(data));
        gps.setSecond(bcd(data));
        in.skipBytes(3 * (11 + 4));
        // Same unpadded text as the 2011 decoder.
        gps.setGPSTime(gps.getYear() + "-" + gps.getMonth() + "-" + gps.getDay() + " " + gps.getHour() + ":"
                + gps.getMinute() + ":" + gps.getSecond());
        return gps;
    }

    /**
     * One BCD byte as its two-digit value.
     */
    private static int bcd(ByteBuf in) {
        int b = in.readUnsignedByte();
        return (b >> 4) * 10 + (b & 0x0F);
    }
}
