/*
 * Alarm attachment list reply with the alarm number, a file count and the file entries, reusing
 * WarnMsgFileInfo.
 */
package com.zw.common.domain.t809.body.module.forklift;

import com.zw.common.domain.t809.body.module.WarnMsgFileInfo;

import java.util.List;

import lombok.Data;

/**
 * 报警附件目录应答 (5124)
 */
@Data
public class UpFileListAck {
    private String warnNo;
    private Integer fileCount;
    private List<WarnMsgFileInfo> fileInfos;
}
