/*
 * Spring Boot binds the kafka.* properties into this bean. It holds the broker list and two nested
 * groups: the consumer topic prefix and the instruct producer topic. buildKafkaProperty combines
 * the broker list with a group id that the caller passes in.
 */
package com.zw.common.kafka.config;

import java.util.Properties;

import lombok.Data;
import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * @description: kafka配置
 */
@Component
@ConfigurationProperties(prefix = "kafka")
@Data
public class KafkaConfig {
    /**
     * Bound from kafka.bootstrap-servers, kafka.consumers.platform-message and kafka.producers.instruct.
     */
    private String bootstrapServers;
    /**
     * Created up front, so getConsumers and getProducers never return null, even when no nested
     * keys are configured.
     */
    private Consumers consumers = new Consumers();
    private Producers producers = new Producers();

    /**
     * 消费者配置: String key/value, 手动提交偏移量
     */
    public Properties buildKafkaProperty(String groupId) {
        Properties properties = new Properties();
        properties.put(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, bootstrapServers);
        properties.put(ConsumerConfig.GROUP_ID_CONFIG, groupId);
        properties.put(ConsumerConfig.KEY_DESERIALIZER_CLASS_CONFIG, StringDeserializer.class.getName());
        properties.put(ConsumerConfig.VALUE_DESERIALIZER_CLASS_CONFIG, StringDeserializer.class.getName());
        // Auto commit is off, so offsets only advance when the consuming code commits them itself.
        properties.put(ConsumerConfig.ENABLE_AUTO_COMMIT_CONFIG, "false");
        // When the group has no committed offset, reading starts at the oldest retained record
        // instead of only new ones.
        properties.put(ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "earliest");
        return properties;
    }

    @Data
    public static class Consumers {
        /**
         * 平台消息topic前缀, the topic is "<prefix>-<platId>"
         */
        private String platformMessage;
    }

    @Data
    public static class Producers {
        /**
         * 指令topic
         */
        private String instruct;
    }
}
