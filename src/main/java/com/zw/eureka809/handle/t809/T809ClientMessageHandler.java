/*
 * Handles the superior platform's messages on the main link by message id. Only the login answer
 * 0x1002 changes link state; the logout answer, heartbeat answer and branch-disconnect notice are
 * logged or ignored. A successful login is recorded with T809Manager, channel and verify code
 * included, and then the platform's Kafka consumer is started on another thread. A failed login
 * records a status for codes 1-4 and closes the channel.
 */
package com.zw.eureka809.handle.t809;

import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.body.LoginAck;
import com.zw.common.domain.t809.body.MainBreak;
import com.zw.common.utils.JsonUtil;
import com.zw.eureka809.domain.PlatformInfo;
import com.zw.eureka809.manager.KafkaThreadManager;
import com.zw.eureka809.manager.T809Manager;

import io.netty.channel.ChannelHandlerContext;

import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 主链路上级平台下发消息处理
 */
@Component
public class T809ClientMessageHandler {

    private static final Logger log = LoggerFactory.getLogger(T809ClientMessageHandler.class);

    private final T809Manager t809Manager;

    private final KafkaThreadManager kafkaThreadManager;

    public T809ClientMessageHandler(T809Manager t809Manager, KafkaThreadManager kafkaThreadManager) {
        this.t809Manager = t809Manager;
        this.kafkaThreadManager = kafkaThreadManager;
    }

    /**
     * Unknown message ids reach default and are dropped without a log.
     */
    public void handle(ChannelHandlerContext ctx, T809Message msg, PlatformInfo platformInfo) {
        String platId = platformInfo.getPlatformId();
        switch (msg.getMsgHead().getMsgID()) {
            case 0x1002:
                loginAck(ctx, JsonUtil.cast(msg.getMsgBody(), LoginAck.class), platformInfo);
                break;
            case 0x1004:
                log.info("平台:{},主链路注销应答", platId);
                break;
            case 0x1006:
                // 心跳应答
                break;
            case 0x9007:
                MainBreak mainBreak = JsonUtil.cast(msg.getMsgBody(), MainBreak.class);
                log.error("平台:{},上级平台通知从链路断开,错误代码:{}", platId, mainBreak.getErrorCode());
                break;
            default:
                break;
        }
    }

    /**
     * 登录应答 0x1002: 0 成功; 1-4 (IP、接入码、用户、密码错误) 记为主链路状态 2-5, 不再重连; 其他关闭链路等待重连
     */
    private void loginAck(ChannelHandlerContext ctx, LoginAck ack, PlatformInfo platformInfo) {
        String platId = platformInfo.getPlatformId();
        int result = ack.getResult();
        log.info("平台:{},主链路登录应答:{}", platId, result);
        if (result == 0) {
            t809Manager.loginSuccess(platId, ctx.channel(), ack.getVerifyCode());
            // openT809KafkaThread sleeps 3 s, so it runs off the I/O thread
            CompletableFuture.runAsync(() -> kafkaThreadManager.openT809KafkaThread(platId, platformInfo.getCenterId(), true));
            return;
        }
        // For example, result 3 (user error) is stored as main status 4, and the channel is still
        // closed below.
        if (result >= 1 && result <= 4) {
            t809Manager.updateMainStatus(platId, result + 1, true);
        }
        // Reached for every non-zero result, including the codes 1-4 recorded just above.
        ctx.close();
    }
}
