/*
 * Starts a ConsumerThread for one platform on the shared F3 executor pool. Before submitting it,
 * the method checks the T809 queue guard, closes the send status, sleeps 3 seconds and can reset
 * the location count. The runnable name joins the plate id, center id and a timestamp.
 */
package com.zw.eureka809.manager;

import com.zw.common.kafka.config.KafkaConfig;
import com.zw.common.utils.DateTimeUtil;
import com.zw.eureka809.common.PublicVariable;
import com.zw.eureka809.component.F3ExecutorPoolCom;
import com.zw.eureka809.component.SystemCache;
import com.zw.eureka809.handle.kafka.PlatformMessageHandle;
import com.zw.eureka809.kafka.ConsumerThread;
import com.zw.eureka809.queue.T809MessageQueue;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class KafkaThreadManager {

    private final static Logger log = LoggerFactory.getLogger(KafkaThreadManager.class);

    private final KafkaConfig kafkaConfig;

    private final PlatformMessageHandle handle;

    private final F3ExecutorPoolCom f3ExecutorPoolCom;

    public KafkaThreadManager(KafkaConfig kafkaConfig,
                              PlatformMessageHandle handle,
                              F3ExecutorPoolCom f3ExecutorPoolCom) {
       this.kafkaConfig = kafkaConfig;
       this.handle = handle;
       this.f3ExecutorPoolCom = f3ExecutorPoolCom;
    }

    public void openT809KafkaThread(String plateId, int centerId, Boolean isInitLocationCount) {
        try {
            // Returns without side effects when the queue does not allow a Kafka fetch for this
            // plate.
            if (!T809MessageQueue.isAllowGetKafka(plateId)) {
                return;
            }
            // The send status is closed and the calling thread blocks for 3 seconds before the new
            // consumer is registered as working.
            PublicVariable.closeT809SendStatus(plateId);
            TimeUnit.SECONDS.sleep(3);
            // A null flag throws on unboxing and is only logged by the catch below, so no consumer
            // starts.
            if (isInitLocationCount){
                SystemCache.initLoncationCount(plateId);
            }
            PublicVariable.addGetkafkaStatusWork(plateId);
            String runnableName = "GET_KAFKA_T809_" + plateId + "_" + centerId + "_" + DateTimeUtil.getNowTimeToyymmddhhmmss();
            ConsumerThread consumerThread = new ConsumerThread(kafkaConfig, plateId, handle, runnableName);
            // The executor receives the name so the running task can be identified in logs.
            f3ExecutorPoolCom.getF3ExecutorPool().executeRunnable(runnableName, consumerThread);
            log.info("线程:{} 开启,开始获取kafka消费数据", runnableName);
        } catch (Exception ex) {
            log.error("开启809({})发送消息信息异常:{}", plateId, ex.getMessage(), ex);
        }
    }
}
