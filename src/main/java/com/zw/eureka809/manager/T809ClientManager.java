/*
 * Manages the client side of a platform's main T809 link. Start loads the platform parameters and
 * updates status through T809Manager. It then registers channel info and, if the link is allowed,
 * opens a Netty TCP client whose pipeline encodes, decodes, watches idleness and dispatches
 * messages. Stop sends a logout message, closes the send status, invalidates the main channel and
 * updates the client status. T809Manager comes through the constructor; the other four
 * collaborators are set by setter injection.
 */
package com.zw.eureka809.manager;

import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.domain.t809.body.MainLogout;
import com.zw.common.executor.TCPClientExecutor;
import com.zw.common.utils.MsgUtil;
import com.zw.common.utils.T809ConstantUtil;
import com.zw.eureka809.cache.MainLinkHandler;
import com.zw.eureka809.common.PublicVariable;
import com.zw.eureka809.component.SystemCache;
import com.zw.eureka809.config.SlaveConfig;
import com.zw.eureka809.domain.PlatformInfo;
import com.zw.eureka809.handle.t809.T809ClientMessageHandler;
import com.zw.eureka809.protocol.coder.factory.T809ClientHandler;
import com.zw.eureka809.protocol.coder.factory.T809DataDecoder;
import com.zw.eureka809.protocol.coder.factory.T809DataEncoder;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.timeout.IdleStateHandler;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 809主链路客户端连接管理器
 */
@Component
public class T809ClientManager {

    private final static Logger log = LoggerFactory.getLogger(T809ClientManager.class);

    private final T809Manager t809Manager;

    private SlaveConfig slaveConfig;

    private SystemCache systemCache;

    private MainLinkHandler mainLinkHandler;

    private T809ClientMessageHandler clientMessageHandler;

    public T809ClientManager(T809Manager t809Manager) {
        this.t809Manager = t809Manager;
    }

    @Autowired
    public void setSlaveConfig(SlaveConfig slaveConfig){
        this.slaveConfig = slaveConfig;
    }

    @Autowired
    public void setSystemCache(SystemCache systemCache){
        this.systemCache = systemCache;
    }

    @Autowired
    public void setMainLinkHandler(MainLinkHandler mainLinkHandler){
        this.mainLinkHandler = mainLinkHandler;
    }

    @Autowired
    public void setClientMessageHandler(T809ClientMessageHandler clientMessageHandler) {
        this.clientMessageHandler = clientMessageHandler;
    }

    /**
     * Synchronized on this bean, as is startT809Client, so overlapping starts for any platforms
     * run one at a time; the nested call re-enters the same lock.
     */
    public synchronized void startT809Main(String plateId) {
        try {
            T809PlatformParam platformParam = t809Manager.getT809PlatformParamByPlateId(plateId);
            // Unknown platforms are ignored without logging.
            if (Objects.isNull(platformParam)) {
                return;
            }
            // 更改最后一次请求的状态
            t809Manager.updateMainStatus(plateId, 10, true);
            t809Manager.updateMainClientStatus(plateId, 1);
            // A false result ends the start without connecting.
            if (!t809Manager.addMainChannelInfo(platformParam)) {
                return;
            }
            if (t809Manager.isAllowMainLink(plateId)) {
                // 启动主动连接客户端
                startT809Client(platformParam);
            }
        } catch (Exception ex) {
            log.error("开启809异常:{}", ex.getMessage(), ex);
        }
    }

    /**
     * 断开连接
     */
    public void stopT809Main(String plateId) {
        try {
            // The logout is sent through the main channel before the channel is invalidated.
            t809UpDisconnectReq(plateId);
            PublicVariable.closeT809SendStatus(plateId);
            // 注销连接信息
            t809Manager.invalidateMainChannel(plateId, 2);
            t809Manager.updateMainClientStatus(plateId, 2);
        } catch (Exception ex) {
            log.error("停止809异常:{}", ex.getMessage(), ex);
        }
    }

    /**
     * 主动断开连接，发送注销请求
     */
    private void t809UpDisconnectReq(String plateId) {
        T809PlatformParam info = t809Manager.getT809PlatformParamByPlateId(plateId);
        // With no parameters, no logout is sent, but the stop steps in the caller still run.
        if (Objects.isNull(info)) {
            return;
        }
        MainLogout logout = new MainLogout();
        logout.setUserID(info.getUserName());
        logout.setPassword(info.getPassword());
        // Builds a message with type code 4099, the platform's center id and the user name and
        // password as the body.
        T809Message t809Message = MsgUtil.getT809Message(4099, info.getCenterId(), logout);
        t809Manager.sendMessageToMainChannel(t809Message, plateId);
    }

    public synchronized void startT809Client(T809PlatformParam param) {
        // Returns without connecting when createMainLinking reports false for this platform id.
        if (!t809Manager.createMainLinking(param.getId())) {
            return;
        }
        PlatformInfo platformInfo = new PlatformInfo(param);
        platformInfo.setHost(slaveConfig.getHost());
        // Host and port on PlatformInfo come from the slave config, using the 2019 port when the
        // protocol type is a 2019 one and the 2013 port otherwise; the TCP connection below uses
        // the platform's own ip and port.
        platformInfo.setPort(slaveConfig.getPort2013());
        if (T809ConstantUtil.get2019ProtocolType(param.getProtocolType())) {
            platformInfo.setPort(slaveConfig.getPort2019());
        }
        ChannelInitializer<SocketChannel> channelInitializer = new ChannelInitializer<SocketChannel>() {

            @Override
            public void initChannel(SocketChannel channel) {
                // Order matters: the encoder handles outbound writes, the decoder frames inbound
                // bytes for the handlers after it, the idle handler fires an all-idle event after
                // 50 seconds without reads or writes, and the client handler receives both decoded
                // messages and idle events.
                channel.pipeline()
                        .addLast(new T809DataEncoder(t809Manager, 1, systemCache))
                        .addLast(new T809DataDecoder(t809Manager, 1, platformInfo.getProtocolType()))
                        .addLast("idleStateHandler", new IdleStateHandler(0, 0, 50))
                        .addLast(new T809ClientHandler().setClientMessageHandler(clientMessageHandler, mainLinkHandler, platformInfo));
            }
        };
        try {
            // A failed start is only logged; the status and link changes made earlier are not
            // rolled back here.
            new TCPClientExecutor(param.getId(), param.getIp(), param.getPort(), channelInitializer).start();
        } catch (Exception e) {
            log.error("客户端启动失败", e);
        }
    }

}
