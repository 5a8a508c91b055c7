/*
 * Binds properties under the system.slave prefix onto a host and two integer ports, with Lombok
 * generating the setters that Spring's binding calls.
 */
package com.zw.eureka809.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * @description:Slave配置
 */
@Component
@ConfigurationProperties(prefix = "system.slave")
@Data
public class SlaveConfig {
    private String host;
    private Integer port2013;
    private Integer port2019;
}
