/*
 * Attachment list request that adds the vehicle plate and colour; equals and hashCode skip the
 * inherited MainModule fields and compare only these three.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 报警附件目录请求 (0x9421)
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class WarnMsgFilelistReq_Sh extends MainModule {
    private String infoId;
    private String vehicleNo;
    private Integer vehicleColor;
}
