package com.zw.common.utils;

import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.domain.t809.body.module.VehicleGps;

import io.netty.buffer.ByteBuf;

/**
 * @description: 809-2019 上行消息的公共编码
 */
public class T809EnMsgUtils {

    /**
     * JT/T 808 位置基本信息长度: 报警4 + 状态4 + 纬度4 + 经度4 + 高程2 + 速度2 + 方向2 + 时间6
     */
    public static final int GNSS_DATA_LENGTH = 28;

    /**
     * 2019 车辆定位信息: ENCRYPT 1, GNSS 数据长度 4, JT/T 808 位置基本信息 28, 然后三组
     * 平台唯一编码 11 + 报警状态 4; 共 50 + 28 = 78 字节。第二、三组无来源, 填 0。
     */
    public static void setVesion2019Gps(VehicleGps gps, ByteBuf body, T809PlatformParam param) {
        body.writeByte(gps.getExcrypt());
        body.writeInt(GNSS_DATA_LENGTH);
        body.writeInt(gps.getAlarm());
        body.writeInt(gps.getState());
        body.writeInt(gps.getLat());
        body.writeInt(gps.getLon());
        body.writeShort(gps.getAltitude());
        // 808 的速度单位为 1/10 km/h, vec1 为 km/h
        body.writeShort(gps.getVec1() * 10);
        body.writeShort(gps.getDirection());
        body.writeBytes(CoderUtil.stringToBcd(String.format("%02d%02d%02d%02d%02d%02d", gps.getYear() % 100,
            gps.getMonth(), gps.getDay(), gps.getHour(), gps.getMinute(), gps.getSecond())));
        body.writeBytes(CoderUtil.ASCIIToBytesByLen(param.getPlatformId(), 11));
        body.writeInt(gps.getAlarm());
        body.writeZero(30);
    }
}
