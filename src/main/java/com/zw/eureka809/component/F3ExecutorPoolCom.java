/*
 * Runs named background tasks on one shared cached pool of daemon threads owned by a Spring
 * singleton: callers get the pool from getF3ExecutorPool and pass it a name and a runnable. While
 * a task runs, its worker carries the task's name. Any Exception is logged instead of ending the
 * thread, and the idle name is restored afterwards.
 */
package com.zw.eureka809.component;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 线程池: 各平台的kafka消费线程(长期运行)与补传线程
 */
@Component
public class F3ExecutorPoolCom {

    private final F3ExecutorPool f3ExecutorPool = new F3ExecutorPool();

    public F3ExecutorPool getF3ExecutorPool() {
        return f3ExecutorPool;
    }

    /**
     * A cached pool: each task gets an idle or a new daemon thread, named after the task while it runs.
     */
    public static class F3ExecutorPool {
        private static final Logger log = LoggerFactory.getLogger(F3ExecutorPool.class);

        /**
         * Daemon threads do not keep the JVM alive, so a long-running consumer loop never holds up
         * shutdown; idle threads are reclaimed after the cached pool's keep-alive time.
         */
        private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "F3_POOL_IDLE");
            thread.setDaemon(true);
            return thread;
        });

        public void executeRunnable(String name, Runnable runnable) {
            executor.execute(() -> {
                Thread thread = Thread.currentThread();
                thread.setName(name);
                try {
                    runnable.run();
                } catch (Exception ex) {
                    log.error("线程:{} 异常结束:{}", name, ex.getMessage(), ex);
                } finally {
                    thread.setName("F3_POOL_IDLE");
                }
            });
        }
    }
}
