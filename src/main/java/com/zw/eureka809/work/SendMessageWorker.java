/*
 * Drains a platform's queued messages onto its main channel, in queue order, for as long as the
 * manager reports that channel as usable. The loop stops at the first empty poll, the first send
 * the manager reports as failed, or any exception. Whatever the reason for stopping, the finally
 * block releases the platform's reissue slot in the manager and logs how many messages went out
 * and how many are still waiting.
 */
package com.zw.eureka809.work;

import com.zw.common.domain.t809.T809Message;
import com.zw.eureka809.manager.T809Manager;
import com.zw.eureka809.queue.T809MessageQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 补传线程: 主链路可发送时按顺序发送缓存队列中的消息
 */
public class SendMessageWorker implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(SendMessageWorker.class);

    private final T809Manager t809Manager;

    private final String platformId;

    private final String runnableName;

    /**
     * runnableName is used only to tell this worker apart in the log lines.
     */
    public SendMessageWorker(T809Manager t809Manager, String platformId, String runnableName) {
        this.t809Manager = t809Manager;
        this.platformId = platformId;
        this.runnableName = runnableName;
    }

    @Override
    public void run() {
        // Counts only sends the manager reported as successful, so a message that fails and is
        // queued again is not included.
        int count = 0;
        try {
            // Stops when the queue is empty or a send fails; sendMessageToMainChannel queues a
            // failed message again.
            while (t809Manager.isSendMessageToMainChannel(platformId)) {
                // A null poll means nothing is queued for this platform, which ends the run
                // normally.
                T809Message message = T809MessageQueue.poll(platformId);
                if (message == null) {
                    break;
                }
                if (!t809Manager.sendMessageToMainChannel(message, platformId)) {
                    break;
                }
                count++;
            }
        } catch (Exception ex) {
            // An exception ends the loop just like a failed send, and the finally block still
            // runs.
            log.error("线程:{} 补传消息异常:{}", runnableName, ex.getMessage(), ex);
        } finally {
            // Without this no later reissue can start for the platform.
            t809Manager.invalidateReissueWork(platformId);
            // The remaining count is read after the loop. For example, with 5 queued and the third
            // send failing, count is 2 and the failed message is back in the queue.
            log.info("线程:{} 结束,补传数据:{},剩余待发送:{}", runnableName, count, T809MessageQueue.getQueueNewCount(platformId));
        }
    }
}
