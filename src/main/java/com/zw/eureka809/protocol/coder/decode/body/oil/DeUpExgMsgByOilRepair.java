package com.zw.eureka809.protocol.coder.decode.body.oil;

import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.domain.t809.body.module.VehicleGps;
import com.zw.common.utils.CoderUtil;
import com.zw.eureka809.protocol.coder.decode.body.DeBranchVehicleInfo;

import io.netty.buffer.ByteBuf;

/**
 * 0x9200 for protocol type 1603, the mirror of EnUpExgMsgByOilRepair: a 13-byte external vehicle
 * id, then the 2011 layout (vehicle number, colour, data type, data length, module) read by
 * DeBranchVehicleInfo, with the 27-byte 1603 positions.
 */
public class DeUpExgMsgByOilRepair extends DeBranchVehicleInfo {

    public DeUpExgMsgByOilRepair(ByteBuf in, T809PlatformParam platformParam) {
        // The external vehicle id is read before the rest of the body.
        this(CoderUtil.getGBKString(in, 13), in, platformParam);
    }

    private DeUpExgMsgByOilRepair(String externalVehicleId, ByteBuf in, T809PlatformParam platformParam) {
        super(in, platformParam);
        vehicleInfo.setExternalVehicleId(externalVehicleId);
    }

    /**
     * One 1603 position, 27 bytes, as EnUpExgMsgByOilRepair.setGps writes it: 1 encrypt, 2 year,
     * month, day, hour, minute, second, 4 lon, 4 lat, 2 speed, 2 direction, 2 altitude, 4 state and
     * 1 up/down.
     */
    @Override
    protected VehicleGps getGps(ByteBuf in) {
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
}
