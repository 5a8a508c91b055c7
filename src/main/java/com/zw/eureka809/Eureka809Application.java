/*
 * Spring Boot entry point for the 809 forwarding service. It enables Feign clients, scheduled
 * tasks and MyBatis mappers from com.zw.eureka809.dao, and scans both application and common
 * packages for beans.
 */
package com.zw.eureka809;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * 809 转发服务启动类，同时扫描 com.zw.common 的组件
 */
@SpringBootApplication(scanBasePackages = {"com.zw.eureka809", "com.zw.common"})
@EnableFeignClients
@EnableScheduling
@MapperScan("com.zw.eureka809.dao")
public class Eureka809Application {

    public static void main(String[] args) {
        SpringApplication.run(Eureka809Application.class, args);
    }
}
