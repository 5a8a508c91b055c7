/*
 * Download-finished notice: result, session id, and the file location as server IP, TCP port,
 * user, password and path.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/**
 * 远程录像下载完成通知 (0x1B02)
 */
@Data
public class DownLoadMsgEndInform {
    private Integer result;
    private Integer sessionId;
    private String serverIp;
    private Integer tcpPort;
    private String userName;
    private String password;
    private String filePath;
}
