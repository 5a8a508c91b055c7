/*
 * Opens the branch-link server when the Spring bean is created and shuts it down when the bean is
 * destroyed. Both ports share one boss thread and one worker group. Each accepted connection gets
 * an encoder, a decoder bound to its port's protocol edition, an idle-state handler, and a
 * T809ServerHandler that hands messages to T809ServerMessageHandler.
 */
package com.zw.eureka809.manager;

import com.zw.eureka809.component.SystemCache;
import com.zw.eureka809.config.SlaveConfig;
import com.zw.eureka809.handle.t809.T809ServerMessageHandler;
import com.zw.eureka809.protocol.coder.factory.T809DataDecoder;
import com.zw.eureka809.protocol.coder.factory.T809DataEncoder;
import com.zw.eureka809.protocol.coder.factory.T809ServerHandler;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.timeout.IdleStateHandler;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 809从链路服务端: 上级平台回连 port2013 (2011协议) 与 port2019 (2019协议)
 */
@Component
public class T809ServerManager {

    private static final Logger log = LoggerFactory.getLogger(T809ServerManager.class);

    private final T809Manager t809Manager;

    private final SystemCache systemCache;

    private final SlaveConfig slaveConfig;

    private final T809ServerMessageHandler serverMessageHandler;

    private EventLoopGroup bossGroup;

    private EventLoopGroup workerGroup;

    public T809ServerManager(T809Manager t809Manager, SystemCache systemCache, SlaveConfig slaveConfig,
                             T809ServerMessageHandler serverMessageHandler) {
        this.t809Manager = t809Manager;
        this.systemCache = systemCache;
        this.slaveConfig = slaveConfig;
        this.serverMessageHandler = serverMessageHandler;
    }

    @PostConstruct
    public void start() throws InterruptedException {
        // One boss thread is enough to accept on both ports; the worker group, at Netty's default
        // size, serves every branch connection.
        bossGroup = new NioEventLoopGroup(1);
        workerGroup = new NioEventLoopGroup();
        // The header of a 2019 frame carries the time, so each port's decoder is given a protocol
        // type of its edition: 1 (2011) and 100 (2019).
        bind(slaveConfig.getPort2013(), 1);
        bind(slaveConfig.getPort2019(), 100);
    }

    /**
     * Shared by both ports; it needs the groups that start creates first.
     */
    private void bind(int port, int protocolType) throws InterruptedException {
        new ServerBootstrap()
                .group(bossGroup, workerGroup)
                .channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    public void initChannel(SocketChannel channel) {
                        channel.pipeline()
                                .addLast(new T809DataEncoder(t809Manager, 2, systemCache))
                                .addLast(new T809DataDecoder(t809Manager, 2, protocolType))
                                .addLast("idleStateHandler", new IdleStateHandler(180, 0, 0))
                                .addLast(new T809ServerHandler(t809Manager, serverMessageHandler));
                    }
                })
                .bind(port).sync();
        log.info("T809从链路服务端口:{} 已启动", port);
    }

    @PreDestroy
    public void stop() {
        // Shutting the groups down closes the server channels and every branch link
        bossGroup.shutdownGracefully();
        workerGroup.shutdownGracefully();
    }
}
