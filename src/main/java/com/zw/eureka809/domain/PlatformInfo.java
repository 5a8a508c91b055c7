/*
 * Carries the connection parameters for a superior platform: its address, identity, protocol type
 * and registration credentials, most of which are copied from a T809PlatformParam.
 */
package com.zw.eureka809.domain;

import com.zw.common.domain.t809.T809PlatformParam;

import lombok.Getter;
import lombok.Setter;

/**
 * @description: 上级平台连接参数
 */
@Getter
@Setter
public class PlatformInfo {
    private String host;
    private int port;
    /**
     * 流水号
     */
    private String platformId;
    /**
     * 下级平台所属的接入码
     */
    private Integer centerId;
    /**
     * 1:支持2019和2013协议
     * 0:支持2013协议
     * */
    private Integer protocolType;
    /**
     * 下级平台向上级平台注册用户名
     */
    private String userName;
    /**
     * 下级平台向上级平台注册密码
     */
    private String password;

    /**
     * host and port are not filled here, so they remain null and 0 until their setters are called.
     */
    public PlatformInfo(T809PlatformParam info){
        this.userName = info.getUserName();
        this.password = info.getPassword();
        this.platformId = info.getId();
        this.centerId = info.getCenterId();
        this.protocolType = info.getProtocolType();
    }
}
