/*
 * Netty inbound handler for one main-link connection. It hands decoded T809 messages to
 * T809ClientMessageHandler and lifecycle events to MainLinkHandler, each tagged with the platform
 * it serves. Activation logs in, ALL_IDLE sends a heartbeat, an exception closes the channel and
 * inactivity reports the disconnect.
 */
package com.zw.eureka809.protocol.coder.factory;

import com.zw.common.domain.t809.T809Message;
import com.zw.eureka809.cache.MainLinkHandler;
import com.zw.eureka809.domain.PlatformInfo;
import com.zw.eureka809.handle.t809.T809ClientMessageHandler;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.util.ReferenceCountUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 主链路客户端处理器, 每个连接一个实例
 */
public class T809ClientHandler extends ChannelInboundHandlerAdapter {

    private static final Logger log = LoggerFactory.getLogger(T809ClientHandler.class);

    private T809ClientMessageHandler clientMessageHandler;
    private MainLinkHandler mainLinkHandler;
    private PlatformInfo platformInfo;

    public T809ClientHandler() {
    }

    /**
     * Must be called before the channel becomes active, since every callback dereferences these
     * three fields; returning this allows chaining after the constructor.
     */
    public T809ClientHandler setClientMessageHandler(T809ClientMessageHandler clientMessageHandler,
                                                     MainLinkHandler mainLinkHandler, PlatformInfo platformInfo) {
        this.clientMessageHandler = clientMessageHandler;
        this.mainLinkHandler = mainLinkHandler;
        this.platformInfo = platformInfo;
        return this;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) {
        // 注册主链路并登录
        mainLinkHandler.login(ctx.channel(), platformInfo);
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        try {
            if (msg == null) {
                return;
            }
            clientMessageHandler.handle(ctx, (T809Message) msg, platformInfo);
        } finally {
            // Runs even when handle throws; for objects that are not reference counted this
            // release does nothing.
            ReferenceCountUtil.release(msg);
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        log.error("T809-主链路[{}]-异常", platformInfo.getPlatformId(), cause);
        // Closing makes Netty fire channelInactive, so the disconnect is reported there.
        ctx.close();
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) {
        mainLinkHandler.disconnect(ctx.channel(), platformInfo);
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) {
        // IdleStateEvent comes from an IdleStateHandler earlier in the pipeline. Reader-only or
        // writer-only idle is ignored, and no event is passed further on.
        if (evt instanceof IdleStateEvent idleStateEvent && idleStateEvent.state() == IdleState.ALL_IDLE) {
            // 心跳
            mainLinkHandler.heartbeat(ctx.channel(), platformInfo);
        }
    }
}
