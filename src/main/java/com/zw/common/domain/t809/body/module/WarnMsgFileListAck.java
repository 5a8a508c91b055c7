/*
 * Lombok data holder for an alarm attachment list reply: the file server's address and login, a
 * file count, the file entries and media info.
 */
package com.zw.common.domain.t809.body.module;

import java.util.List;

import lombok.Data;

/**
 * 报警附件目录应答
 */
@Data
public class WarnMsgFileListAck {
    private String infoId;
    private String server;
    private Integer port;
    private String userName;
    private String password;
    private Integer fileCount;
    private Integer serverType;
    private List<WarnMsgFileInfo> fileInfos;
    private MediaInfo mediaInfo;
}
