/*
 * Exposes one Jersey3TransportClientFactories instance, built with its no-argument constructor, as
 * a Spring bean so other beans can have it injected.
 */
package com.zw.eureka809.config;

import com.netflix.discovery.shared.transport.jersey3.Jersey3TransportClientFactories;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class Jersey3TransportClientFactoriesConfig {

    @Bean
    public Jersey3TransportClientFactories jersey3TransportClientFactories() {
        return new Jersey3TransportClientFactories();

    }
}
