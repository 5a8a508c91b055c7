/*
 * Attachment list request body; equals and hashCode ignore the inherited MainModule fields and
 * compare only infoId.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 报警附件目录请求 (0x9404)
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class WarnMsgFileListReq extends MainModule {
    private String infoId;
}
