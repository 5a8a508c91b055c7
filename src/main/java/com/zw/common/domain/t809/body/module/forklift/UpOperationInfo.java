/*
 * Alarm handling result report that links the source message and alarm number to the result,
 * method, operator and company.
 */
package com.zw.common.domain.t809.body.module.forklift;

import lombok.Data;

/**
 * 报警处理结果上报 (5138)
 */
@Data
public class UpOperationInfo {
    private Integer sourceDataType;
    private Integer sourceMsgSn;
    private Integer result;
    private Integer method;
    private String operator;
    private String company;
    private String warnNo;
}
