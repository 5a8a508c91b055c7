/*
 * One GNSS fix: encrypt flag, date and time parts, position, two speeds and mileage, direction,
 * altitude, state and alarm values, upDown, two time strings and a 2019 data length, all boxed and
 * null until set.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/**
 * 车辆定位信息 (GNSS_DATA)
 */
@Data
public class VehicleGps {
    /**
     * 是否加密
     */
    private Integer excrypt;
    private Integer year;
    private Integer month;
    private Integer day;
    private Integer hour;
    private Integer minute;
    private Integer second;
    /**
     * 经度、纬度，单位 1e-6 度
     */
    private Integer lon;
    /**
     * A value of 30500000 reads as 30.5 degrees; int easily holds 180000000, so the full ±180
     * degree range fits at this scale.
     */
    private Integer lat;
    /**
     * 卫星定位速度
     */
    private Integer vec1;
    /**
     * 行驶记录速度
     */
    private Integer vec2;
    /**
     * 累计里程
     */
    private Integer vec3;
    private Integer direction;
    private Integer altitude;
    private Integer state;
    private Integer alarm;
    private Integer upDown;
    /**
     * 定位时间，如 "2024-3-5 8:7:9"
     */
    private String GPSTime;
    private String locationTime;
    /**
     * 2019 版定位数据长度
     */
    private Integer dataLength;
}
