/*
 * Holds the state of one platform link: its id and access code, a disconnect code with timestamp,
 * the Netty channel, a login verify code and the connect, send and receive times.
 */
package com.zw.eureka809.domain;

import com.zw.common.domain.t809.T809PlatformParam;

import io.netty.channel.Channel;
import lombok.Data;

@Data
public class ChannelInfo {
    /**
     * 流水号
     */
    private String platformId;
    /**
     * 下级平台所属的接入码
     */
    private int centerId;
    /**
     * 断链类型：
     * 0：未断链
     * 1：主动断链
     * 2：被动断链
     * 3：报警信息未应答
     * 4：参数设置未应答
     */
    private int closeType = 0;
    /**
     * 断链被记录的时间
     */
    private long closeTime;
    private Channel channel;
    /**
     * 下级平台与主平台交互随机码 0x9005 用作登入
     */
    private Integer verifyCode;
    /**
     * 链路连接成功时间
     */
    private Long linkTime = 0L;
    /**
     * 最后一次发送时间
     */
    private Long lastSendTime = 0L;
    /**
     * 链路最后一次收到消息时间
     */
    private Long successTime = 0L;

    /**
     * Copies only the id and centre id from the parameter and zeroes closeType and verifyCode;
     * channel and closeTime stay unset.
     */
    public ChannelInfo(T809PlatformParam info){
        this.platformId = info.getId();
        this.centerId = info.getCenterId();
        this.closeType = 0;
        this.verifyCode = 0;
    }
    public ChannelInfo(){};
}
