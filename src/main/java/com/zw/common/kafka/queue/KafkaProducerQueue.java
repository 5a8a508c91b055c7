/*
 * Publishes device instructions as JSON to the configured instruct topic without blocking the
 * caller. sendToInstruct serializes the instruction on the calling thread and queues the send on
 * one daemon thread. That thread creates the producer on first use and logs failures from both
 * send and its callback. close lets the queue drain for up to five seconds and then closes the
 * producer.
 */
package com.zw.common.kafka.queue;

import com.alibaba.fastjson2.JSON;
import com.zw.common.domain.instruct.DeviceInstruct;
import com.zw.common.kafka.config.KafkaConfig;

import java.time.Duration;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.PreDestroy;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerConfig;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringSerializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * @description: 指令topic生产者. Callers (Netty I/O threads) only queue the record; one thread hands it to
 * the producer, so a broker that is down never blocks them.
 */
@Component
public class KafkaProducerQueue {

    private static final Logger log = LoggerFactory.getLogger(KafkaProducerQueue.class);

    private final KafkaConfig kafkaConfig;

    /**
     * One thread and a queue bounded at 10000 tasks. When the queue is full, or after shutdown,
     * execute throws RejectedExecutionException under the default abort policy; sendToInstruct
     * catches and logs it, so that instruction is dropped.
     */
    private final ExecutorService sender = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<>(10000), r -> {
                Thread thread = new Thread(r, "kafka-instruct-sender");
                // A daemon thread, so pending sends never keep the JVM from exiting.
                thread.setDaemon(true);
                return thread;
            });

    /**
     * Written only on the sender thread, through getProducer; volatile so that close, running on
     * another thread, sees the created producer.
     */
    private volatile KafkaProducer<String, String> producer;

    public KafkaProducerQueue(KafkaConfig kafkaConfig) {
        this.kafkaConfig = kafkaConfig;
    }

    /**
     * 发送指令记录(JSON), never throws
     */
    public void sendToInstruct(DeviceInstruct instruct) {
        try {
            // Serialized before queuing, so the record reflects the instruction as it was at call
            // time, even if the object changes later.
            String value = JSON.toJSONString(instruct);
            // The topic is read when the task runs, not when it is queued.
            sender.execute(() -> send(kafkaConfig.getProducers().getInstruct(), value));
        } catch (Exception e) {
            log.error("指令发送kafka失败:{}", e.getMessage());
        }
    }

    private void send(String topic, String value) {
        try {
            getProducer().send(new ProducerRecord<>(topic, value), (metadata, e) -> {
                if (e != null) {
                    log.error("指令发送kafka失败:{}", e.getMessage());
                }
            });
        } catch (Exception e) {
            log.error("指令发送kafka失败:{}", e.getMessage());
        }
    }

    private KafkaProducer<String, String> getProducer() {
        if (producer == null) {
            Properties properties = new Properties();
            properties.put(ProducerConfig.BOOTSTRAP_SERVERS_CONFIG, kafkaConfig.getBootstrapServers());
            properties.put(ProducerConfig.KEY_SERIALIZER_CLASS_CONFIG, StringSerializer.class.getName());
            properties.put(ProducerConfig.VALUE_SERIALIZER_CLASS_CONFIG, StringSerializer.class.getName());
            producer = new KafkaProducer<>(properties);
        }
        return producer;
    }

    @PreDestroy
    public void close() throws InterruptedException {
        sender.shutdown();
        // Waits at most five seconds; the producer is then closed whether or not the queue has
        // drained.
        sender.awaitTermination(5, TimeUnit.SECONDS);
        if (producer != null) {
            producer.close(Duration.ofSeconds(5));
        }
    }
}
