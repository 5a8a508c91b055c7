/*
 * Directory query reply: result and a FileList list, null until set.
 */
package com.zw.common.domain.t809.body.module;

import java.util.List;

import lombok.Data;

/**
 * 查询音视频资源目录应答 (0x1902)
 */
@Data
public class RealVideoFileListReqAck {
    private Integer result;
    private List<FileList> fileList;
}
