package stubs;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.netflix.eureka.server.EnableEurekaServer;

/**
 * Stand-in for the Eureka server (127.0.0.1:8761).
 * Start: mvn -q -f stubs/eureka-server/pom.xml spring-boot:run
 */
@SpringBootApplication
@EnableEurekaServer
public class EurekaServerStub {

    public static void main(String[] args) {
        SpringApplication.run(EurekaServerStub.class, args);
    }
}
