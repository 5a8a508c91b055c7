/*
 * Sequence-number notice body: a data type plus a list of per-sub-type ManageMsgSn entries; the
 * list is null until set.
 */
package com.zw.common.domain.t809.body;

import java.util.List;

import com.zw.common.domain.t809.T809MsgBody;

import lombok.Data;

/**
 * @description: 平台间消息序列号通知(0x9103/0x1103)
 */
@Data
public class ManageMsgSnInform implements T809MsgBody {
    private Integer dataType;
    private List<ManageMsgSn> snList;
}
