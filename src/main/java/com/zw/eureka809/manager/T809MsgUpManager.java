/*
 * Static concurrent maps from plate number alone to the latest driver identity and electronic
 * waybill; T809ServerMessageHandler answers 0x920A and 0x920B requests straight from them.
 */
package com.zw.eureka809.manager;

import com.zw.common.domain.t809.body.module.ElectronicWaybill;
import com.zw.common.domain.t809.body.module.T809DriverInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 最近上报的驾驶员身份(0x120A/0x120C)与电子运单(0x120B/0x120D), 按车牌号缓存
 */
public class T809MsgUpManager {

    public static final Map<String, T809DriverInfo> t809DriverInfoMap = new ConcurrentHashMap<>();

    public static final Map<String, ElectronicWaybill> electronicWaybillMap = new ConcurrentHashMap<>();

    private T809MsgUpManager() {
    }
}
