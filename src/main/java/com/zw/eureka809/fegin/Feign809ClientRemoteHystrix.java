/*
 * Fallback for Feign809Client that parses the JSON back into a Message, queues it in FeignQueue
 * and answers "success", so FeginClient does not queue it again.
 */
package com.zw.eureka809.fegin;

import com.alibaba.fastjson2.JSON;
import com.zw.common.domain.message.Message;
import com.zw.eureka809.queue.FeignQueue;

import org.springframework.stereotype.Component;

@Component
public class Feign809ClientRemoteHystrix implements Feign809Client {
    private final FeignQueue feignQueue;

    public Feign809ClientRemoteHystrix(FeignQueue feignQueue) {
        this.feignQueue = feignQueue;
    }

    @Override
    public String sendMessage(String msg) {
        feignQueue.sendMsg(JSON.parseObject(msg, Message.class));
        return "success";
    }
}
