package com.zw.common.executor;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description: TCP客户端. Each instance dials once; its event loop group is shut down when the connect
 * fails or the channel closes. Reconnecting is left to the caller.
 */
public class TCPClientExecutor {

    private static final Logger log = LoggerFactory.getLogger(TCPClientExecutor.class);

    private final String id;

    private final String ip;

    private final Integer port;

    private final ChannelInitializer<?> initializer;

    public TCPClientExecutor(String id, String ip, Integer port, ChannelInitializer<?> initializer) {
        this.id = id;
        this.ip = ip;
        this.port = port;
        this.initializer = initializer;
    }

    /**
     * Starts the connect and returns at once; the result is only logged.
     */
    public void start() {
        EventLoopGroup group = new NioEventLoopGroup(1);
        try {
            Bootstrap bootstrap = new Bootstrap()
                    .group(group)
                    .channel(NioSocketChannel.class)
                    .handler(initializer);
            bootstrap.connect(ip, port).addListener((ChannelFutureListener) future -> {
                if (!future.isSuccess()) {
                    log.error("[{}]连接{}:{}失败:{}", id, ip, port, future.cause().getMessage());
                    group.shutdownGracefully();
                    return;
                }
                log.info("[{}]连接{}:{}成功", id, ip, port);
                future.channel().closeFuture().addListener(f -> {
                    log.info("[{}]连接{}:{}已关闭", id, ip, port);
                    group.shutdownGracefully();
                });
            });
        } catch (RuntimeException e) {
            group.shutdownGracefully();
            throw e;
        }
    }
}
