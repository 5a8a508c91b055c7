/*
 * Lombok data holder for an alarm attachment upload, with server status, URL type, file URL and
 * login.
 */
package com.zw.common.domain.t809.body.module.beijing;

import lombok.Data;

/**
 * 报警附件上传 (0x1f01)
 */
@Data
public class UpAlarmFile {
    private Integer serverStatus;
    private Integer urlType;
    private String fileUrl;
    private String username;
    private String password;
}
