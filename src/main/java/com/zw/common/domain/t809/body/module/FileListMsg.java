/*
 * Resource directory upload body: a list of FileList entries, null until set.
 */
package com.zw.common.domain.t809.body.module;

import java.util.List;

import lombok.Data;

/**
 * 主动上传音视频资源目录 (0x1901)
 */
@Data
public class FileListMsg {
    private List<FileList> fileList;
}
