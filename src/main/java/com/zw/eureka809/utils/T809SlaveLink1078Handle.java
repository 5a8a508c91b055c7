/*
 * Handles video messages arriving on the branch link. Each down* method forwards the message to
 * the device side through the Feign client, some only when the decoded BranchVehicleInfo has a
 * given data type. For data types 0x9A01 and 0x9801 it also sends an acknowledgement over the main
 * channel. To build the acknowledgement, it rewrites the decoded info's data type, source type and
 * serial number, and getT809Vehicle wraps that info and the ack body into a T809Message. Each
 * public down* method catches and logs its own exceptions, so none reach the caller.
 */
package com.zw.eureka809.utils;

import com.zw.common.config.VedioConfig;
import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.domain.t809.body.BranchVehicleInfo;
import com.zw.common.domain.t809.body.module.MainModule;
import com.zw.common.domain.t809.body.module.PlayBackMsgStartUpAck;
import com.zw.common.domain.t809.body.module.RealVideoStartUpAck;
import com.zw.common.utils.JsonUtil;
import com.zw.common.utils.MsgUtil;
import com.zw.eureka809.fegin.FeginClient;
import com.zw.eureka809.manager.T809Manager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 从链路音视频消息处理方法
 */
@Component
public class T809SlaveLink1078Handle {

    private static final Logger logger = LoggerFactory.getLogger(T809SlaveLink1078Handle.class);

    @Autowired
    private T809Manager t809Manager;

    @Autowired
    private FeginClient feginClient;

    @Autowired
    private VedioConfig vedioConfig;

    /**
     * 下发相关的音视频指令的上报动作(接收音视频主动下发)
     */
    @SuppressWarnings("rawtypes")
    public void downPlaybackMsg(T809Message t809Message, T809PlatformParam platformParam) {
        try {
            //将下发的消息转交设备
            feginClient.sendMessage(MsgUtil.getToDeviceMessage(t809Message, platformParam.getId()));
            BranchVehicleInfo info = JsonUtil.cast(t809Message.getMsgBody(), BranchVehicleInfo.class);
            // 如果下发消息为开始上报消息
            if (info.getDataType() == 0x9A01) {
                // The acknowledgement records the incoming message's serial number as its source
                // serial number.
                upPlaybackMsgStartupAck(info, platformParam, t809Message.getMsgHead().getMsgSN());
            }
        } catch (Exception ex) {
            logger.error("T809-录像回放消息-异常:" + ex.getMessage(), ex);
        }
    }

    /**
     * 下发下载消息(接收音视频主动下发)
     */
    @SuppressWarnings("rawtypes")
    public void downDownloadMsg(T809Message t809Message, T809PlatformParam platformParam) {
        try {
            BranchVehicleInfo info = JsonUtil.cast(t809Message.getMsgBody(), BranchVehicleInfo.class);
            // Other data types are dropped without forwarding or logging.
            if (info.getDataType() == 0x9B01) {
                //将下发的消息转交设备
                feginClient.sendMessage(MsgUtil.getToDeviceMessage(t809Message, platformParam.getId()));
            }
        } catch (Exception ex) {
            logger.error("T809-远程录像操作异常:{}", ex.getMessage(), ex);
        }
    }

    /**
     * 通过主链路上报录像回放请求应答
     */
    @SuppressWarnings("rawtypes")
    private void upPlaybackMsgStartupAck(BranchVehicleInfo info, T809PlatformParam platformParam, Integer msgSn) {
        PlayBackMsgStartUpAck playBackMsgStartUpAck = new PlayBackMsgStartUpAck();
        // The ack always reports result 0, with the server host and port taken from the video
        // configuration.
        playBackMsgStartUpAck.setResult(0);
        playBackMsgStartUpAck.setServerIp(vedioConfig.getCheckResourceHost());
        playBackMsgStartUpAck.setServerPort(vedioConfig.getCheckResourcePort());

        // The caller's decoded info object is rewritten in place, so it no longer holds the
        // request values afterwards. Source type 0x9A01 and the request serial are recorded, and
        // the data type becomes 0x1A01 with length 0x23.
        info.setSourceDataType(0x9A01);
        info.setSourceMsgSn(msgSn);
        info.setDataType(0x1A01);
        info.setDataLength(0x23);

        // The outer message id 0x1A00 pairs with the inner data type 0x1A01 set above.
        T809Message t809Message = getT809Vehicle(playBackMsgStartUpAck, 0x1A00, info, platformParam.getCenterId());
        t809Manager.sendMessageToMainChannel(t809Message, platformParam.getId());
    }

    /**
     * 下发实时视频消息给车载终端,(接收音视频主动下发)
     */
    @SuppressWarnings("rawtypes")
    public void downRealvideoMsg(T809Message message, T809PlatformParam platformParam) {
        try {
            BranchVehicleInfo info = JsonUtil.cast(message.getMsgBody(), BranchVehicleInfo.class);
            // Both branches forward the message. Only data type 0x9801 is also acknowledged, and
            // only after the forward has not thrown.
            if (info.getDataType() == 0x9801) {
                //将下发的消息转交设备
                feginClient.sendMessage(MsgUtil.getToDeviceMessage(message, platformParam.getId()));
                upRealvideoMsgStartupAck(info, message, platformParam);
            } else {
                //将下发的消息转交设备
                feginClient.sendMessage(MsgUtil.getToDeviceMessage(message, platformParam.getId()));
            }
        } catch (Exception ex) {
            logger.error("T809-实时视频消息-异常:{}", ex.getMessage(), ex);
        }
    }

    /**
     * 上报实时视频请求应答给平台
     */
    @SuppressWarnings("rawtypes")
    private void upRealvideoMsgStartupAck(BranchVehicleInfo info, T809Message message, T809PlatformParam platformParam) {
        RealVideoStartUpAck realVideoStartUpAck = new RealVideoStartUpAck();
        realVideoStartUpAck.setResult(0);
        realVideoStartUpAck.setServerIp(vedioConfig.getCheckResourceHost());
        realVideoStartUpAck.setServerPort(vedioConfig.getCheckResourcePort());

        // This is the same rewrite as the playback ack. 0x9801 becomes the source type, the
        // request serial the source serial, and 0x1801 the data type, sent under message id
        // 0x1800.
        info.setSourceDataType(0x9801);
        info.setSourceMsgSn(message.getMsgHead().getMsgSN());
        info.setDataType(0x1801);
        info.setDataLength(0x23);

        T809Message t809Message = getT809Vehicle(realVideoStartUpAck, 0x1800, info, platformParam.getCenterId());
        //通过主链路上报应答
        t809Manager.sendMessageToMainChannel(t809Message, platformParam.getId());
    }

    /**
     * 下发视频查询(接收音视频主动下发)
     */
    @SuppressWarnings("rawtypes")
    public void downSearchMsg(T809Message message, T809PlatformParam platformParam) {
        try {
            BranchVehicleInfo info = JsonUtil.cast(message.getMsgBody(), BranchVehicleInfo.class);
            // Only data type 0x9902 is forwarded, and no acknowledgement is sent for it.
            if (info.getDataType() == 0x9902) {
                feginClient.sendMessage(MsgUtil.getToDeviceMessage(message, platformParam.getId()));
            }
        } catch (Exception ex) {
            logger.error("T809-视频信息查询-异常:{}", ex.getMessage(), ex);
        }
    }

    /**
     * 根据数据的主体信息、消息ID 、对接码 返回主从消息格式对象
     */
    public T809Message getT809Vehicle(MainModule mainModule, Integer msgId,
                                       BranchVehicleInfo info, Integer centerId) {
        // This changes info by attaching the body as its data, then builds the message with info
        // as the whole body.
        info.setData(mainModule);
        return MsgUtil.getT809Message(msgId, centerId, info);
    }
}
