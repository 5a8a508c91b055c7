/*
 * Background retry loop for messages in FeignQueue. A daemon thread, started once the application
 * is ready, takes each message and passes it to FeginClient.workSendMessage, putting it back on
 * failure. Shutdown interrupts the thread, which ends the loop.
 */
package com.zw.eureka809.work;

import com.zw.common.domain.message.Message;
import com.zw.eureka809.fegin.FeginClient;
import com.zw.eureka809.queue.FeignQueue;

import java.util.concurrent.TimeUnit;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

/**
 * 重发 FeignQueue 中发送失败的消息, 随服务启动
 */
@Component
public class FeignQueueWorker implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(FeignQueueWorker.class);

    private final FeignQueue feignQueue;

    private final FeginClient feginClient;

    private Thread thread;

    public FeignQueueWorker(FeignQueue feignQueue, FeginClient feginClient) {
        this.feignQueue = feignQueue;
        this.feginClient = feginClient;
    }

    @EventListener(ApplicationReadyEvent.class)
    public void start() {
        thread = new Thread(this, "FEIGN_QUEUE_WORKER");
        // A daemon thread does not keep the JVM alive if stop is never reached.
        thread.setDaemon(true);
        thread.start();
    }

    @PreDestroy
    public void stop() {
        if (thread != null) {
            thread.interrupt();
        }
    }

    @Override
    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                Message message = feignQueue.getMsg();
                if (message == null) {
                    // A null take goes straight back to the loop check, so an interrupt is still
                    // noticed.
                    continue;
                }
                if (!feginClient.workSendMessage(message)) {
                    // A failed message goes back into the queue, and the loop waits three seconds
                    // before the next attempt so an unreachable target is not retried at full
                    // speed.
                    feignQueue.sendMsg(message);
                    TimeUnit.SECONDS.sleep(3);
                    continue;
                }
                // With the circuit breaker the fallback puts a failed message straight back and
                // answers "success", so a short pause keeps this loop from spinning.
                TimeUnit.MILLISECONDS.sleep(20);
            } catch (InterruptedException ex) {
                // An interrupt during a sleep clears the flag, so the loop must break here;
                // otherwise isInterrupted would read false and the loop would keep running.
                break;
            } catch (Exception ex) {
                log.error("Fegin重发消息异常:{}", ex.getMessage(), ex);
            }
        }
    }
}
