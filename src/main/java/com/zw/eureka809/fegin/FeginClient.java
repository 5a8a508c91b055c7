/*
 * Serializes a Message to JSON and sends it through Feign809Client, then decides from the reply or
 * the exception whether to hand the message to FeignQueue. A reply other than the exact string
 * "success" queues the message but still returns true. Both methods sort exceptions by their
 * message text only to pick a log line. They differ only in whether a thrown call also queues the
 * message.
 */
package com.zw.eureka809.fegin;

import com.alibaba.fastjson2.JSON;
import com.zw.common.domain.message.Message;
import com.zw.eureka809.queue.FeignQueue;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FeginClient {
    @Autowired
    Feign809Client feign809Client;
    @Autowired
    FeignQueue feignQueue;

    Logger logger = LoggerFactory.getLogger(FeginClient.class);

    /**
     * Returns false only when the call throws, and in that case the message has already been
     * passed to FeignQueue after logging.
     */
    public boolean sendMessage(Message message) {
        try {
            String result = feign809Client.sendMessage(JSON.toJSONString(message));
            if(!Objects.equals(result, "success")){
                feignQueue.sendMsg(message);
            }
            return true;
        } catch (Exception ex) {
            // StringUtils.contains returns false for a null exception message, so such exceptions
            // fall to the last branch, the only one that logs the stack trace.
            if(StringUtils.contains(ex.getMessage(), "Load balancer does not have available server for client")) {
                logger.error("Fegin发送数据:{} 异常:{}", JSON.toJSONString(message), ex.getMessage());
            }else if(StringUtils.contains(ex.getMessage(), "feign.RetryableException")
            || StringUtils.contains(ex.getMessage(), "executing POST")) {
                logger.error("Fegin发送数据:{} 请检查注册中心是否正常异常:{}", JSON.toJSONString(message), ex.getMessage());
            }else{
                logger.error("Fegin发送数据:{} 异常:{}", JSON.toJSONString(message), ex.getMessage(), ex);
            }
            feignQueue.sendMsg(message);
            return false;
        }
    }

    /**
     * Same call and reply check as sendMessage, but a thrown exception is only logged and the
     * message is not passed to FeignQueue.
     */
    public boolean workSendMessage(Message message) {
        try {
            String result = feign809Client.sendMessage(JSON.toJSONString(message));
            if(!Objects.equals(result, "success")){
                feignQueue.sendMsg(message);
            }
            return true;
        } catch (Exception ex) {
            if(StringUtils.contains(ex.getMessage(), "Load balancer does not have available server for client")) {
                logger.error("Fegin发送数据:{} 异常:{}", JSON.toJSONString(message), ex.getMessage());
            }else if(StringUtils.contains(ex.getMessage(), "feign.RetryableException")
                    || StringUtils.contains(ex.getMessage(), "executing POST")) {
                logger.error("Fegin发送数据:{} 请检查注册中心是否正常异常:{}", JSON.toJSONString(message), ex.getMessage());
            }else{
                logger.error("Fegin发送数据:{} 异常:{}", JSON.toJSONString(message), ex.getMessage(), ex);
            }
            return false;
        }
    }
}
