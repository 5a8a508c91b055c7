/*
 * Keeps one bounded FIFO of outgoing T809 messages per platform id, created on the first sendMsg
 * and dropped as a whole by invalidateMessageByPlatformId. Producers call sendMsg and senders
 * drain with poll. The size checks against KAFKA_LIMIT let callers pause Kafka intake well before
 * the 100000 cap starts pushing old messages out.
 */
package com.zw.eureka809.queue;

import com.zw.common.domain.t809.T809Message;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 各平台待发送(补传)的809消息缓存队列
 */
public class T809MessageQueue {

    private static final Logger log = LoggerFactory.getLogger(T809MessageQueue.class);

    /**
     * 队列容量, 超出时丢弃最早的消息
     */
    private static final int MAX_SIZE = 100000;

    /**
     * 待发送数量达到该值时暂停获取kafka数据
     */
    private static final int KAFKA_LIMIT = 50000;

    /**
     * computeIfAbsent on a ConcurrentHashMap creates at most one queue per platform, even with
     * concurrent senders.
     */
    private static final Map<String, LinkedBlockingQueue<T809Message>> PLATFORM_QUEUE = new ConcurrentHashMap<>();

    private T809MessageQueue() {
    }

    /**
     * Queues the message under its head's platform id.
     */
    public static void sendMsg(T809Message message) {
        String platId = message.getMsgHead().getPlatId();
        LinkedBlockingQueue<T809Message> queue = PLATFORM_QUEUE.computeIfAbsent(platId, key -> new LinkedBlockingQueue<>(MAX_SIZE));
        // When offer fails, the oldest message is polled and logged, then offer is retried; the
        // loop repeats because another thread may take the freed slot first.
        while (!queue.offer(message)) {
            T809Message dropped = queue.poll();
            if (dropped != null) {
                log.warn("平台:{},缓存队列已满,丢弃消息:{}", platId, dropped.getMsgHead().getMsgIdHex());
            }
        }
    }

    /**
     * Next queued message of the platform, or null when none is waiting.
     */
    public static T809Message poll(String platId) {
        LinkedBlockingQueue<T809Message> queue = PLATFORM_QUEUE.get(platId);
        return queue == null ? null : queue.poll();
    }

    /**
     * 待发送数量
     */
    public static int getQueueNewCount(String platId) {
        LinkedBlockingQueue<T809Message> queue = PLATFORM_QUEUE.get(platId);
        return queue == null ? 0 : queue.size();
    }

    /**
     * 待发送数量未超限时允许获取kafka数据
     */
    public static boolean isAllowGetKafka(String platId) {
        return getQueueNewCount(platId) < KAFKA_LIMIT;
    }

    /**
     * True while the platform's queue is over the limit; attempt is only logged.
     */
    public static boolean checkQueueOverSize(String platId, int centerId, int attempt) {
        int count = getQueueNewCount(platId);
        if (count < KAFKA_LIMIT) {
            return false;
        }
        log.info("平台:{},接入码:{},缓存数据超限:{},第{}次检测", platId, centerId, count, attempt);
        return true;
    }

    /**
     * 清除平台的待发送消息
     */
    public static void invalidateMessageByPlatformId(String platId) {
        // Removing the map entry discards everything queued; a later sendMsg starts a new empty
        // queue.
        PLATFORM_QUEUE.remove(platId);
    }
}
