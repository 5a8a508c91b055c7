/*
 * Drives a platform's main link through login, heartbeat and disconnect, and keeps T809Manager's
 * record of the main channel in step. login registers the channel before sending the login request
 * and closes the channel if registration is refused. heartbeat sends a keep-alive with no body.
 * disconnect clears the channel and the send status; unless the close was requested, it then has
 * T809Manager send a disconnect notice.
 */
package com.zw.eureka809.cache;

import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.domain.t809.body.T809Login;
import com.zw.common.utils.MsgUtil;
import com.zw.eureka809.common.PublicVariable;
import com.zw.eureka809.domain.ChannelInfo;
import com.zw.eureka809.domain.PlatformInfo;
import com.zw.eureka809.manager.T809Manager;

import io.netty.channel.Channel;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 主链路生命周期: 登录、心跳、断开
 */
@Component
public class MainLinkHandler {

    private static final Logger log = LoggerFactory.getLogger(MainLinkHandler.class);

    private final T809Manager t809Manager;

    public MainLinkHandler(T809Manager t809Manager) {
        this.t809Manager = t809Manager;
    }

    /**
     * 连接成功: 注册主链路并发送登录请求 0x1001
     */
    public void login(Channel channel, PlatformInfo platformInfo) {
        String platId = platformInfo.getPlatformId();
        // A false return means the manager refused this channel, so the channel is closed before
        // any login is written.
        if (!t809Manager.updateMainChannel(platId, channel)) {
            channel.close();
            return;
        }
        T809Login login = new T809Login();
        login.setUserID(platformInfo.getUserName());
        login.setPassword(platformInfo.getPassword());
        login.setDownLinkIp(platformInfo.getHost());
        login.setDownLinkPort(platformInfo.getPort());
        T809Message message = MsgUtil.getT809Message(0x1001, platformInfo.getCenterId(), login);
        message.getMsgHead().setPlatId(platId);
        channel.writeAndFlush(message);
        log.info("平台:{},主链路连接成功,发送登录请求", platId);
    }

    /**
     * 主链路心跳 0x1005
     */
    public void heartbeat(Channel channel, PlatformInfo platformInfo) {
        // Null body: 0x1005 carries only the header.
        T809Message message = MsgUtil.getT809Message(0x1005, platformInfo.getCenterId(), null);
        message.getMsgHead().setPlatId(platformInfo.getPlatformId());
        channel.writeAndFlush(message);
    }

    /**
     * 主链路断开: 注销链路, 停止获取kafka, 非主动关闭时通过从链路发送 0x1007
     */
    public void disconnect(Channel channel, PlatformInfo platformInfo) {
        String platId = platformInfo.getPlatformId();
        // closeType > 0 means the close was requested (stop, service close, internal close)
        ChannelInfo info = t809Manager.getMainChannelInfo(platId);
        // A missing record counts as an unrequested drop, so the notice is still attempted.
        boolean requested = Objects.nonNull(info) && info.getCloseType() > 0;
        log.error("平台:{},主链路[{}]连接断开", platId, channel.remoteAddress());
        t809Manager.invalidateMainChannel(platId, 9);
        PublicVariable.closeT809SendStatus(platId);
        if (requested) {
            return;
        }
        T809PlatformParam param = t809Manager.getT809PlatformParamByPlateId(platId);
        if (Objects.nonNull(param)) {
            // Skipped when no parameters are found for the platform.
            t809Manager.mainDisconnectInform(param, 0);
        }
    }
}
