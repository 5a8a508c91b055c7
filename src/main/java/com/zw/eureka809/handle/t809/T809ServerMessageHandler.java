/*
 * Dispatches the messages the superior platform sends on the branch link, by message id. Link
 * messages (branch login, logout, heartbeat, close notice) are answered or change link state
 * through T809Manager. 0x9103 resets this platform's per-data-type serial sequences in
 * SystemCache, and 0x9200 and 0x9300 are answered locally where cached data allows. Video requests
 * go to T809SlaveLink1078Handle, and everything else is forwarded through FeginClient. Any
 * exception is logged per message, so one bad frame does not stop the link.
 */
package com.zw.eureka809.handle.t809;

import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.domain.t809.body.BranchClose;
import com.zw.common.domain.t809.body.BranchConnection;
import com.zw.common.domain.t809.body.BranchConnectionAck;
import com.zw.common.domain.t809.body.BranchVehicleInfo;
import com.zw.common.domain.t809.body.MainVehicleInfo;
import com.zw.common.domain.t809.body.ManageMsgSnInform;
import com.zw.common.domain.t809.body.PlatformMsgRetran;
import com.zw.common.domain.t809.body.module.ExchangeInfo;
import com.zw.common.utils.JsonUtil;
import com.zw.common.utils.MsgUtil;
import com.zw.eureka809.component.SystemCache;
import com.zw.eureka809.domain.ChannelInfo;
import com.zw.eureka809.fegin.FeginClient;
import com.zw.eureka809.manager.T809Manager;
import com.zw.eureka809.manager.T809MsgUpManager;
import com.zw.eureka809.utils.T809SlaveLink1078Handle;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 从链路上级平台下发消息处理: 链路管理与业务消息分发
 */
@Component
public class T809ServerMessageHandler {

    private static final Logger log = LoggerFactory.getLogger(T809ServerMessageHandler.class);

    private final T809Manager t809Manager;

    private final FeginClient feginClient;

    private final T809SlaveLink1078Handle slaveLink1078Handle;

    private final SystemCache systemCache;

    public T809ServerMessageHandler(T809Manager t809Manager, FeginClient feginClient,
                                    T809SlaveLink1078Handle slaveLink1078Handle, SystemCache systemCache) {
        this.t809Manager = t809Manager;
        this.feginClient = feginClient;
        this.slaveLink1078Handle = slaveLink1078Handle;
        this.systemCache = systemCache;
    }

    public void handle(ChannelHandlerContext ctx, T809Message msg) {
        // The decoder has set the head's platform id from a platform usable on the branch link
        String platId = msg.getMsgHead().getPlatId();
        try {
            // Fetched before the switch because most cases build their answers from this row's
            // centre id and id.
            T809PlatformParam platform = t809Manager.getT809PlatformParamByPlateId(platId);
            switch (msg.getMsgHead().getMsgID()) {
                case 0x9001:
                    branchLogin(ctx, msg, platform);
                    break;
                case 0x9003:
                    // 上级平台注销从链路
                    ctx.writeAndFlush(answer(0x9004, platform, null));
                    t809Manager.invalidateBranchChannel(platId, 4);
                    break;
                case 0x9005:
                    // Heartbeat: answered only, with no change of state.
                    ctx.writeAndFlush(answer(0x9006, platform, null));
                    break;
                case 0x9008:
                    // 上级平台关闭主从链路通知
                    BranchClose branchClose = JsonUtil.cast(msg.getMsgBody(), BranchClose.class);
                    log.error("平台:{},上级平台通知关闭链路,原因:{}", platId, branchClose.getReasonCode());
                    t809Manager.invalidateBranchChannel(platId, 4);
                    t809Manager.invalidateMainChannel(platId, 3);
                    break;
                case 0x9103:
                    // 续编上级平台通知的各业务类型消息序列号
                    ManageMsgSnInform inform = JsonUtil.cast(msg.getMsgBody(), ManageMsgSnInform.class);
                    // Each entry replaces the last serial for its data type, so
                    // getDataTypeMaxMsgSn next returns that serial plus 1; entries with a null
                    // serial are skipped inside setDataTypeMsgSn.
                    inform.getSnList().forEach(sn -> systemCache.setDataTypeMsgSn(platId, sn.getSubDataType(), sn.getMsgSn(), sn.getTime()));
                    break;
                case 0x9200:
                    exgMsg(msg, platform);
                    break;
                case 0x9300:
                    platformMsg(msg, platId);
                    break;
                case 0x9800:
                    slaveLink1078Handle.downRealvideoMsg(msg, platform);
                    break;
                case 0x9900:
                    slaveLink1078Handle.downSearchMsg(msg, platform);
                    break;
                case 0x9A00:
                    slaveLink1078Handle.downPlaybackMsg(msg, platform);
                    break;
                case 0x9B00:
                    slaveLink1078Handle.downDownloadMsg(msg, platform);
                    break;
                default:
                    forward(msg, platId);
                    break;
            }
        } catch (Exception ex) {
            // Caught here so that a bad body or a failed lookup loses only this message, not the
            // channel.
            log.error("T809-从链路消息处理异常[{}|{}]:{}", platId, msg.getMsgHead().getMsgIdHex(), ex.getMessage(), ex);
        }
    }

    /**
     * 从链路登录 0x9001: 校验码与主链路登录应答的校验码比对, 应答 0x9002 (0 成功, 1 校验码错误)
     */
    private void branchLogin(ChannelHandlerContext ctx, T809Message msg, T809PlatformParam platform) {
        BranchConnection connection = JsonUtil.cast(msg.getMsgBody(), BranchConnection.class);
        ChannelInfo mainInfo = t809Manager.getMainChannelInfo(platform.getId());
        // Compared by value with Objects.equals, so two equal boxed codes match even when they are
        // different objects.
        boolean success = Objects.equals(mainInfo.getVerifyCode(), connection.getVerifyCode());
        BranchConnectionAck ack = new BranchConnectionAck();
        ack.setResult(success ? 0 : 1);
        // The channel is not mapped to the platform yet, so the head carries the platform id
        ctx.writeAndFlush(answer(0x9002, platform, ack));
        log.info("平台:{},从链路登录校验:{}", platform.getId(), success);
        // Only on success is the channel bound to the platform; a failed login gets result 1, and
        // the channel stays unbound.
        if (success) {
            t809Manager.branchChannelSuccess(ctx.channel(), platform.getId());
        }
    }

    /**
     * 0x9200: 驾驶员身份、电子运单请求由缓存应答, 其他转交
     */
    private void exgMsg(T809Message msg, T809PlatformParam platform) {
        BranchVehicleInfo info = JsonUtil.cast(msg.getMsgBody(), BranchVehicleInfo.class);
        Object data = null;
        int dataType = 0;
        // Only driver identity (0x920A) and electronic waybill (0x920B) requests are answered from
        // the cache, with the matching answer type 0x120A or 0x120B.
        switch (info.getDataType()) {
            case 0x920A:
                data = T809MsgUpManager.t809DriverInfoMap.get(info.getVehicleNo());
                dataType = 0x120A;
                break;
            case 0x920B:
                data = T809MsgUpManager.electronicWaybillMap.get(info.getVehicleNo());
                dataType = 0x120B;
                break;
            default:
                break;
        }
        // Any other data type, or a vehicle with nothing cached, leaves data null, and the request
        // is forwarded unchanged.
        if (data == null) {
            forward(msg, platform.getId());
            return;
        }
        MainVehicleInfo mainVehicleInfo = new MainVehicleInfo();
        mainVehicleInfo.setVehicleNo(info.getVehicleNo());
        mainVehicleInfo.setVehicleColor(info.getVehicleColor());
        mainVehicleInfo.setDataType(dataType);
        mainVehicleInfo.setData(data);
        // The request's data type and serial are echoed so the superior platform can match this
        // 0x1200 answer to its request.
        mainVehicleInfo.setSourceDataType(info.getDataType());
        mainVehicleInfo.setSourceMsgSn(msg.getMsgHead().getMsgSN());
        // The answer goes out on the main link, not on the branch link the request arrived on.
        t809Manager.sendMessageToMainChannel(answer(0x1200, platform, mainVehicleInfo), platform.getId());
    }

    /**
     * 0x9300: 补发请求 0x9303 由主链路重发缓存的报文, 其他转交
     */
    private void platformMsg(T809Message msg, String platId) {
        ExchangeInfo info = JsonUtil.cast(msg.getMsgBody(), ExchangeInfo.class);
        if (!Objects.equals(info.getDataType(), 0x9303)) {
            forward(msg, platId);
            return;
        }
        // With no usable main link, the resend request is dropped without an answer.
        if (!t809Manager.isSendMessageToMainChannel(platId)) {
            return;
        }
        PlatformMsgRetran retran = JsonUtil.cast(info.getData(), PlatformMsgRetran.class);
        Channel channel = t809Manager.getMainChannelInfo(platId).getChannel();
        // Frames are resent in the order they were first sent, taken from the cache's most recent
        // 1000 per data type; serials older than that window are simply absent from the resend.
        for (byte[] bytes : systemCache.getPlateDataTypeMsg(platId, retran.getRetranDataType(), retran.getStartSerial(), retran.getEndSerial())) {
            channel.writeAndFlush(bytes);
        }
    }

    /**
     * 转交 f3eurekaprotocol
     */
    private void forward(T809Message msg, String platId) {
        feginClient.sendMessage(MsgUtil.getToDeviceMessage(msg, platId));
    }

    /**
     * Every reply built in this class goes through here, so each carries the looked-up row's
     * centre id and id.
     */
    private T809Message answer(int msgId, T809PlatformParam platform, Object body) {
        T809Message message = MsgUtil.getT809Message(msgId, platform.getCenterId(), body);
        message.getMsgHead().setPlatId(platform.getId());
        return message;
    }
}
