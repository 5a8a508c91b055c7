/*
 * Lombok data holder describing one alarm attachment file, with its name, type, size, format,
 * download URL and MD5.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/**
 * 报警附件文件信息
 */
@Data
public class WarnMsgFileInfo {
    private String fileName;
    private Integer fileType;
    private Integer fileSize;
    private String fileUrl;
    private Integer fileFormat;
    private String md5;
}
