/*
 * Directory upload reply: result and item number.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/**
 * 主动上传音视频资源目录应答 (0x9901)
 */
@Data
public class FileListMsgAck {
    private Integer result;
    private Integer itemNumber;
}
