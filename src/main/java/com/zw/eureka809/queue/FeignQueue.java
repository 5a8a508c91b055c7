/*
 * Keeps messages for the Feign client in a queue capped at 8192. sendMsg drops the oldest entry
 * when the queue is full, so producers never block. getMsg waits up to one second and returns null
 * on timeout.
 */
package com.zw.eureka809.queue;

import com.zw.common.domain.message.Message;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.springframework.stereotype.Component;

/**
 * FeignClient下发远程方法
 *
 */
@Component
public class FeignQueue {

    private final LinkedBlockingQueue<Message> queue = new LinkedBlockingQueue<>(8192);

    private FeignQueue() {
    }

    public Message getMsg() throws InterruptedException {
        return queue.poll(1, TimeUnit.SECONDS);
    }

    public synchronized void sendMsg(Message msg) {
        try {
            if (queue.size() > 8191) {
                queue.remove();
            }
            queue.put(msg);
        } catch (Exception e) {
            // Do Nothing
        }
    }

}
