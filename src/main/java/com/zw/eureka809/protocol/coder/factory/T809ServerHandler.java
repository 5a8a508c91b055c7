/*
 * Inbound Netty handler that passes each decoded T809Message to T809ServerMessageHandler and
 * manages the connection's lifecycle. Exceptions and reader-idle timeouts close the channel. When
 * the channel goes inactive, the platform bound to its remote address has its branch channel
 * invalidated in T809Manager.
 */
package com.zw.eureka809.protocol.coder.factory;

import com.zw.common.domain.t809.T809Message;
import com.zw.eureka809.handle.t809.T809ServerMessageHandler;
import com.zw.eureka809.manager.T809Manager;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.util.ReferenceCountUtil;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class T809ServerHandler extends ChannelInboundHandlerAdapter {

    private static final Logger logger = LoggerFactory.getLogger(T809ServerHandler.class);

    private final T809Manager t809Manager;
    private final T809ServerMessageHandler messageHandler;

    public T809ServerHandler(T809Manager t809Manager, T809ServerMessageHandler messageHandler) {
        this.t809Manager = t809Manager;
        this.messageHandler = messageHandler;
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        try {
            // A null message is skipped, but the finally block still runs.
            if (msg == null) {
                return;
            }
            T809Message message = (T809Message) msg;
            messageHandler.handle(ctx, message);
        } finally {
            // The message is released after handling; for objects that are not reference counted
            // this does nothing.
            ReferenceCountUtil.release(msg);
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        logger.error("T809-\u4ece\u94fe\u8def-\u5f02\u5e38", cause);
        ctx.close();
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) {
        String remoteAddress = ctx.channel().remoteAddress().toString();
        // The remote address maps back to the platform ID bound to this connection, which may be
        // blank if none was bound.
        String plateId = t809Manager.getPlateIdByChannel(remoteAddress);
        logger.error("T809\u4ece\u94fe\u8def[{}|{}]\u8fde\u63a5\u65ad\u5f00", remoteAddress, plateId);

        // Only a known platform has its link state updated, with the code 9 passed as it stands.
        if (StringUtils.isNotBlank(plateId)) {
            // 更新链路状态
            t809Manager.invalidateBranchChannel(plateId, 9);
        }
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) {
        if (evt instanceof IdleStateEvent idleStateEvent) {
            // IdleStateEvent is fired by Netty's IdleStateHandler; only reader idleness closes the
            // channel, while writer-idle and all-idle events are ignored.
            if (idleStateEvent.state() == IdleState.READER_IDLE) {
                ctx.close();
                logger.error("{}---No data was received for a while ,read time out... ...", ctx.channel().remoteAddress());
            }
        }
    }

}
