package com.zw.eureka809.protocol.coder.decode.body;

import com.zw.common.domain.t809.T809MsgBody;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.domain.t809.body.TotalSendBreak;
import com.zw.common.utils.CoderUtil;
import com.zw.eureka809.protocol.coder.decode.T809DeCodeBody;

import io.netty.buffer.ByteBuf;

/**
 * 接收车辆定位信息数量通知 (0x9101): 20 bytes, the total as 4 bytes, then the 8-byte start and end
 * times, the layout EnTotalSendBreak writes.
 */
public class DeBranchBreak implements T809DeCodeBody {

    private final TotalSendBreak totalSendBreak = new TotalSendBreak();

    public DeBranchBreak(ByteBuf in, T809PlatformParam platformParam) {
        totalSendBreak.setTotal(CoderUtil.getInt(in));
        totalSendBreak.setStartTime(CoderUtil.getLong(in));
        totalSendBreak.setEndTime(CoderUtil.getLong(in));
    }

    @Override
    public T809MsgBody getMsgBody() {
        return totalSendBreak;
    }
}
