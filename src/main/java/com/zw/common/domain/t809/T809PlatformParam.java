/*
 * Connection and identity parameters of one 809 peer platform: address, branch-link IP list,
 * credentials, protocol type, version text, M/IA/IC key values, server and link status fields and
 * two authorize codes. uniqueIdent keys the platform by its code, and isPranchIpParam, hidden from
 * fastjson output, tells whether branch IPs are set.
 */
package com.zw.common.domain.t809;

import org.apache.commons.lang3.StringUtils;

import com.alibaba.fastjson2.annotation.JSONField;

import lombok.Data;

/**
 * @description: 809平台参数
 */
@Data
public class T809PlatformParam {
    private String id;
    private String platformName;
    /**
     * 平台编码(11位)
     */
    private String platformId;
    /**
     * 接入码
     */
    private Integer centerId;
    private String ip;
    private Integer port;
    /**
     * 从链路允许的IP,多个用#分隔
     */
    private String ipBranch;
    private String userName;
    private String password;
    private Integer protocolType;
    private String versionFlag = "1.0.0";
    /**
     * 加密密钥M1/IA1/IC1
     */
    private Long m;
    private Long ia;
    private Long ic;
    private Integer serverStatus;
    private Integer mainStatus;
    private Integer branchStatus;
    private Integer mainClient;
    private boolean stopMain;
    private String authorizeCode1;
    private String authorizeCode2;

    /**
     * Returns platformId as is, so entries with the same platform code share one identity, and it
     * is null when the code is unset.
     */
    public String uniqueIdent() {
        return platformId;
    }

    /**
     * True when branch IPs are configured.
     */
    @JSONField(serialize = false)
    public boolean isPranchIpParam() {
        // isNotBlank treats null, empty and whitespace-only text as unset, so " " yields false
        // while "a#b" yields true.
        return StringUtils.isNotBlank(ipBranch);
    }
}
