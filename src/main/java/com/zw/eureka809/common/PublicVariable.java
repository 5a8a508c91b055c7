package com.zw.eureka809.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 各平台kafka消费线程的状态
 */
public class PublicVariable {

    /**
     * 各平台最后一次获取kafka数据的时间(秒)
     */
    public static final Map<String, Long> GET_KAFKA_LAST_TIME_CACHE = new ConcurrentHashMap<>();

    /**
     * Platform id to its consumer state; no entry means no consumer may run.
     */
    private static final Map<String, Integer> GET_KAFKA_STATUS = new ConcurrentHashMap<>();

    private static final int STATUS_WORK = 1;

    private static final int STATUS_WORKING = 2;

    private PublicVariable() {
    }

    /**
     * Clears the platform's state: its consumer loop ends and the scheduler may start a new one.
     */
    public static void closeT809SendStatus(String platformId) {
        GET_KAFKA_STATUS.remove(platformId);
    }

    /**
     * 消费线程已开启(提交线程池前)
     */
    public static void addGetkafkaStatusWork(String platformId) {
        GET_KAFKA_STATUS.put(platformId, STATUS_WORK);
    }

    /**
     * 消费线程运行中; a state already cleared by closeT809SendStatus stays cleared.
     */
    public static void setGetkafkaStatusWorking(String platformId) {
        GET_KAFKA_STATUS.replace(platformId, STATUS_WORKING);
    }

    /**
     * 消费循环条件: 已开启或运行中
     */
    public static boolean isAllowGetByPlatformId(String platformId) {
        return GET_KAFKA_STATUS.containsKey(platformId);
    }

    /**
     * 是否已存在消费线程
     */
    public static boolean isExistByPlatformId(String platformId) {
        return GET_KAFKA_STATUS.containsKey(platformId);
    }
}
