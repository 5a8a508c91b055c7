/*
 * Buffers GPS positions per platform and vehicle in static maps so they can be fetched as one
 * batch per vehicle. The outer map is keyed by platform id. The inner key is the platform id,
 * vehicle number and color joined by underscores. Adds for the same platform are serialized and
 * record the last add time, which callers read back through getLastTimeByPlateId.
 */
package com.zw.eureka809.manager;

import com.alibaba.fastjson2.JSON;
import com.zw.common.domain.t809.body.MainVehicleInfo;
import com.zw.common.domain.t809.body.module.T809GpsInfo;
import com.zw.common.utils.SystemTimeClock;
import com.zw.common.utils.T809EnMsgUtils;
import com.zw.eureka809.domain.ReUpGpsInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

@Component
public class ReUpGpsInfoManager {

    private static final Map<String, Map<String, ReUpGpsInfo>> reInfo = new ConcurrentHashMap<>();

    private static final Map<String,Long> plateLastTime = new ConcurrentHashMap<>();

    public static void addGpsInfo(MainVehicleInfo info, String t809PlatId, Integer protocolType) {
        // Interning makes equal platform ids share one lock object across the JVM, so two threads
        // adding for the same platform cannot both create the same vehicle entry.
        synchronized (t809PlatId.intern()) {
            Map<String, ReUpGpsInfo> infoMap = reInfo.computeIfAbsent(t809PlatId, k -> new ConcurrentHashMap<>());
            plateLastTime.put(t809PlatId, SystemTimeClock.nowSecondTimestamp());
            // Example key: platform "P1", vehicle "ABC123", color 2 gives "P1_ABC123_2".
            String infoKey = t809PlatId + "_" + info.getVehicleNo() + "_" + info.getVehicleColor();
            // The data payload is turned back into text and parsed as JSON.
            T809GpsInfo gpsInfo = JSON.parseObject(info.getData().toString(), T809GpsInfo.class);
            // a 2019 batch counts each position at the length its encoder writes
            gpsInfo.getGps().setDataLength(T809EnMsgUtils.GNSS_DATA_LENGTH);
            // An existing vehicle entry only gets the new position appended; identity fields are
            // set once, from the first position seen.
            if (infoMap.containsKey(infoKey)) {
                infoMap.get(infoKey).addGpsInfo(t809PlatId, protocolType, gpsInfo);
                return;
            }
            ReUpGpsInfo reUpGpsInfo = new ReUpGpsInfo();
            reUpGpsInfo.setExternalVehicleId(info.getExternalVehicleId());
            reUpGpsInfo.setVehicleNo(info.getVehicleNo());
            reUpGpsInfo.setVehicleColor(info.getVehicleColor());
            // Every new entry carries the fixed data type 4611.
            reUpGpsInfo.setDataType(4611);
            reUpGpsInfo.addGpsInfo(t809PlatId, protocolType, gpsInfo);
            infoMap.put(infoKey, reUpGpsInfo);
        }
    }

    public static Long getLastTimeByPlateId(String t809PlatId) {
        // A platform with no recorded add reports the current time, so elapsed-time checks see
        // zero for it.
        return plateLastTime.getOrDefault(t809PlatId,SystemTimeClock.nowSecondTimestamp());
    }

    public static void clear(String t809PlatId){
        // Drops all buffered vehicles for the platform but leaves its last-add time in place.
        reInfo.remove(t809PlatId);
    }

    public static Map<String, ReUpGpsInfo> getReInfo(String t809PlatId) {
        // Returns the live inner map, or null if nothing was buffered or it was cleared.
        return reInfo.get(t809PlatId);
    }
}
