/*
 * Consumes one platform's Kafka topic and passes each parsed Message to the PlatformMessageHandle,
 * running until PublicVariable stops allowing fetches for that plate id. Each loop iteration
 * stores the current second timestamp in GET_KAFKA_LAST_TIME_CACHE. The T809 send status for the
 * plate is closed in three cases: after a run of empty polls, when the send queue stays over size,
 * and when the loop ends. Offsets are committed right after each poll, before its records are
 * handled.
 */
package com.zw.eureka809.kafka;

import com.alibaba.fastjson2.JSON;
import com.zw.common.domain.message.Message;
import com.zw.common.kafka.config.KafkaConfig;
import com.zw.common.utils.SystemTimeClock;
import com.zw.eureka809.common.PublicVariable;
import com.zw.eureka809.handle.kafka.PlatformMessageHandle;
import com.zw.eureka809.queue.T809MessageQueue;

import java.util.Collections;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConsumerThread implements Runnable {

    private static final Logger logger = LoggerFactory.getLogger(ConsumerThread.class);

    private final PlatformMessageHandle handle;

    private final Properties properties;

    private final String topicName;

    private final String plateId;

    private final String runnableName;

    public ConsumerThread(KafkaConfig kafkaConfig, String plateId, PlatformMessageHandle handle, String runnableName) {
        this.plateId = plateId;
        this.handle = handle;
        // Topic is the configured platform-message name plus the plate id, e.g. "pm" and plate "7"
        // give "pm-7"; the same name, prefixed, is passed to buildKafkaProperty.
        this.topicName = kafkaConfig.getConsumers().getPlatformMessage() + "-" +plateId;
        this.properties = kafkaConfig.buildKafkaProperty("paas_cloud_f3_" + topicName);
        this.runnableName = runnableName;
    }

    @Override
    public void run() {
        // Marks this plate's fetch status as working before the consumer exists, pairing with
        // addGetkafkaStatusWork called by the manager that starts this runnable.
        PublicVariable.setGetkafkaStatusWorking(plateId);
        KafkaConsumer<String, String> kafkaConsumer = new KafkaConsumer<>(properties);
        // 订阅topic
        kafkaConsumer.subscribe(Collections.singletonList(topicName));
        // Fixed at 0 for this thread; it is only used in log lines and in the queue check.
        int centerId = 0;
        // 已消费消息的累计数量，超过1000条后检测发送队列是否过满
        int queueCount = 0;
        int emptyCount = 0;
        Long workCount = 0L;
        logger.info("线程:{} 开始消费:{}", runnableName, topicName);
        // The loop condition is read once per poll, so a stop request takes effect after the
        // current batch or the 3-second sleep.
        while (PublicVariable.isAllowGetByPlatformId(plateId)) {
            try {
                Long nowTime = SystemTimeClock.nowSecondTimestamp();
                PublicVariable.GET_KAFKA_LAST_TIME_CACHE.put(plateId, nowTime);
                // 获取消息的timeout，如果超过这个值没有获取到，则返回空结果
                final ConsumerRecords<String, String> consumerRecords = kafkaConsumer.poll(50);
                // 手动提交偏移量
                kafkaConsumer.commitSync();
                // 如果获取的消息是空的，则等待后继续尝试消费，连续多次为空则关闭发送状态
                if (consumerRecords.isEmpty()) {
                    ++emptyCount;
                    // Only the 11th and later consecutive empty polls close the send status, each
                    // after a 3-second sleep, so about 30 seconds of silence; one non-empty poll
                    // resets the count.
                    if (emptyCount > 10){
                        PublicVariable.closeT809SendStatus(plateId);
                    }
                    TimeUnit.SECONDS.sleep(3);
                    continue;
                }
                emptyCount = 0;
                for (ConsumerRecord<String, String> item : consumerRecords) {
                    try {
                        workCount++;
                        logger.info("{}-接收Kafka消息:{}", topicName, item.value());
                        // Blank values and the literal text "null" are skipped but still counted
                        // in workCount and queueCount.
                        if (StringUtils.isEmpty(item.value()) || "null".equals(item.value())) {
                            logger.info("接收空消息异常，不处理");
                            continue;
                        }
                        Message message = JSON.parseObject(item.value(), Message.class);
                        // Messages without data or desc are dropped without a log line.
                        if (Objects.isNull(message) || Objects.isNull(message.getData()) || Objects.isNull(message.getDesc())) {
                            continue;
                        }
                        handle.handle(message);
                    } catch (Exception e) {
                        logger.error("[{}-{}]kafka-809转发消息异常:{}", topicName, centerId, e.getMessage(), e);
                    } finally {
                        ++queueCount;
                    }
                }
            } catch (Exception ex) {
                logger.error("[{}]kafka获取消息数据异常:{}", topicName, ex.getMessage(), ex);
            } finally {
                // queueCount is never reset, so once past 1000 records the queue check runs after
                // every iteration, including empty polls.
                if (queueCount > 1000) {
                    if (checkStopGetMessage(plateId, centerId)) {
                        PublicVariable.closeT809SendStatus(plateId);
                    }
                }
            }
        }
        // Runs on normal loop exit; exceptions inside the loop are caught per iteration and do not
        // reach here.
        PublicVariable.closeT809SendStatus(plateId);
        kafkaConsumer.close();
        logger.info("线程:[{}]结束消费:{},当次共获取条[{}]数据", runnableName, topicName, workCount);
    }

    // 检测发送队列是否过满，多次等待后仍过满则返回true
    private boolean checkStopGetMessage(String plateId, int centerId) {
        try {
            // Checks the queue up to six times with i as the attempt index, returning false at the
            // first check that is not over size.
            for (int i = 0; i <= 5; i++) {
                if (!T809MessageQueue.checkQueueOverSize(plateId, centerId, i)) {
                    return false;
                }
                // Waits 200 ms after the first check, 500 ms after the second, then 5 s after each
                // later one, so an always-full queue returns true after about 20.7 s.
                switch (i) {
                    case 0:
                        TimeUnit.MILLISECONDS.sleep(200);
                        break;
                    case 1:
                        TimeUnit.MILLISECONDS.sleep(500);
                        break;
                    default:
                        TimeUnit.SECONDS.sleep(5);
                        break;
                }
            }
        } catch (Exception ex) {
        }
        return true;
    }
}
