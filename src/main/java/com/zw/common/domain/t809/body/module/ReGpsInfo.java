package com.zw.common.domain.t809.body.module;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * 车辆定位信息自动补报 (0x1203)
 */
@Data
public class ReGpsInfo {
    /**
     * 卫星定位数据个数
     */
    private Integer gnssCnt = 0;
    private List<VehicleGps> gpsList;

    /**
     * Appends a fix and counts it, so gnssCnt stays equal to the number of fixes added.
     */
    public void addVehicleGps(VehicleGps gps) {
        if (gpsList == null) {
            gpsList = new ArrayList<>();
        }
        gpsList.add(gps);
        gnssCnt++;
    }
}
