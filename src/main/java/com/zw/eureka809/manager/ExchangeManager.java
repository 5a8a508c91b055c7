/*
 * Records the vehicles that applied for location exchange, keyed by "vehicleNo-vehicleColor",
 * along with an active flag. Adding the same vehicle and colour again replaces the earlier entry.
 */
package com.zw.eureka809.manager;

import com.zw.common.domain.t809.body.MainVehicleInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

/**
 * 申请交换指定车辆定位信息(0x1207)的车辆, 按 "车牌号-颜色" 记录
 */
@Component
public class ExchangeManager {

    private final Map<String, MainVehicleInfo> exchangeInfoMap = new ConcurrentHashMap<>();

    /**
     * Volatile, so a value set on one thread is seen by the others.
     */
    private volatile boolean active;

    public void addExchangeInfo(MainVehicleInfo info) {
        exchangeInfoMap.put(info.getVehicleNo() + "-" + info.getVehicleColor(), info);
    }

    /**
     * key: "vehicleNo-vehicleColor"
     */
    public void removeExchangeInfo(String key) {
        exchangeInfoMap.remove(key);
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
