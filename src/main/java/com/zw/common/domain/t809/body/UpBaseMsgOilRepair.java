/*
 * Oil-subsidy static report: company id, data type and untyped data.
 */
package com.zw.common.domain.t809.body;

import lombok.Data;

/**
 * @description: 油补静态信息上报
 */
@Data
public class UpBaseMsgOilRepair {
    private String companyId;
    private Integer dataType;
    private Object data;
}
