/*
 * Records a forwarding status as a single pipe-separated INFO log line instead of storing it
 * anywhere.
 */
package com.zw.common.status;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * @description: 转发状态记录(一条日志)
 */
@Component
public class F3StatusRecorder {

    private static final Logger log = LoggerFactory.getLogger(F3StatusRecorder.class);

    public void record(String mobile, String platId, Date time, F3Status status, ForwardType type) {
        // Fields run type, platform, mobile, epoch milliseconds, status; a null time throws
        // NullPointerException.
        log.info("F3Status|{}|{}|{}|{}|{}", type, platId, mobile, time.getTime(), status);
    }
}
