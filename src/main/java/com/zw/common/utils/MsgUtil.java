/*
 * Builds the messages the service sends: T.809 messages with a filled header, and internal Message
 * envelopes tagged with a platform id and message id. A static counter shared by every call gives
 * each T.809 message a new serial number.
 */
package com.zw.common.utils;

import com.zw.common.domain.message.Message;
import com.zw.common.domain.message.MsgDesc;
import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.T809MsgHead;

import io.netty.channel.Channel;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @description: 消息构建
 */
public class MsgUtil {

    /**
     * Shared by all threads; incrementAndGet makes each serial distinct until the int passes
     * Integer.MAX_VALUE and wraps to negative values.
     */
    private static final AtomicInteger MSG_SN = new AtomicInteger();

    /**
     * 809消息, center id 0
     */
    public static T809Message getT809Message(int msgId, Object body) {
        return getT809Message(msgId, 0, body);
    }

    /**
     * 809消息: head with a fresh serial number, encrypt flag 0, key 0 and version 1.0.0
     */
    public static T809Message getT809Message(int msgId, Integer centerId, Object body) {
        T809MsgHead head = new T809MsgHead();
        head.setMsgID(msgId);
        head.setMsgSN(MSG_SN.incrementAndGet());
        head.setMsgGNSSCenterId(centerId);
        head.setEncryptFlag(0);
        head.setEncryptKey(0L);
        head.setVersionFlag(new byte[]{1, 0, 0});
        T809Message message = new T809Message();
        message.setMsgHead(head);
        message.setMsgBody(body);
        return message;
    }

    /**
     * 平台809状态变更通知; the receiving service re-reads the states from the table
     */
    public static Message getT809ToPlateStatusMsg(String platId) {
        MsgDesc desc = new MsgDesc();
        desc.setT809PlatId(platId);
        // Only the desc is set; data stays unset for this notice.
        desc.setMsgID(ConstantUtil.T809_PLATFORM_STATUS);
        Message message = new Message();
        message.setDesc(desc);
        return message;
    }

    /**
     * 将下发的消息转交设备
     */
    public static Message getToDeviceMessage(T809Message t809Message, String platformId) {
        MsgDesc desc = new MsgDesc();
        desc.setT809PlatId(platformId);
        // The envelope copies the T.809 message id, so a receiver can dispatch on it without
        // opening the data.
        desc.setMsgID(t809Message.getMsgHead().getMsgID());
        Message message = new Message();
        message.setDesc(desc);
        message.setData(t809Message);
        return message;
    }

    /**
     * Remote host as configured (no "/" and no port), without a reverse lookup
     */
    public static String getDomainNameByChannel(Channel channel) {
        return ((InetSocketAddress) channel.remoteAddress()).getHostString();
    }
}
