/*
 * Spring component whose host and port fields Spring fills from configuration through Lombok
 * setters.
 */
package com.zw.common.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * @description: 视频服务配置
 */
@Component
@ConfigurationProperties(prefix = "vedio")
@Data
public class VedioConfig {
    /**
     * Bound from vedio.check-resource-host and vedio.check-resource-port.
     */
    private String checkResourceHost;
    /**
     * Boxed, so it stays null when the property is not configured.
     */
    private Integer checkResourcePort;
}
