/*
 * Alarm attachment upload request, with alarm and file ids, URL type, file URL and login
 * credentials.
 */
package com.zw.common.domain.t809.body.module.beijing;

import lombok.Data;

/**
 * 报警附件上传请求 (0x1f02)
 */
@Data
public class UpAlarmFileReq {
    private Integer alarmId;
    private String fileId;
    private Integer urlType;
    private String fileUrl;
    private String username;
    private String password;
}
