/*
 * Declares the call to the service registered as f3eurekaprotocol: a POST to /sendF3/message with
 * the JSON text in request parameter msg, returning the plain reply, with
 * Feign809ClientRemoteHystrix as fallback.
 */
package com.zw.eureka809.fegin;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient(name = "f3eurekaprotocol", fallback = Feign809ClientRemoteHystrix.class)
public interface Feign809Client {

    @RequestMapping(value = "/sendF3/message", method = RequestMethod.POST, consumes= MediaType.APPLICATION_JSON_VALUE)
    String sendMessage(@RequestParam("msg") String msg);

}
