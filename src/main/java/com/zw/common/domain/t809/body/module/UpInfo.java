/*
 * The two fields are independent and either may be null; nothing here derives one from the other.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/**
 * 静态信息：bytes 为已编码的字节，content 为文本内容
 */
@Data
public class UpInfo {
    private byte[] bytes;
    private String content;
}
