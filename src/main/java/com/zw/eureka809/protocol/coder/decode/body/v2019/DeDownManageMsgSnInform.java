package com.zw.eureka809.protocol.coder.decode.body.v2019;

import com.zw.common.domain.t809.T809MsgBody;
import com.zw.common.domain.t809.body.ManageMsgSn;
import com.zw.common.domain.t809.body.ManageMsgSnInform;
import com.zw.common.utils.CoderUtil;
import com.zw.eureka809.protocol.coder.decode.T809DeCodeBody;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

/**
 * 下发平台间消息序列号通知 (0x9103): 2-byte data type, 4-byte data length, a 1-byte count, then per
 * sub-business type its 2-byte type, 4-byte serial number and 8-byte time (14 bytes each).
 */
public class DeDownManageMsgSnInform implements T809DeCodeBody {

    private final ManageMsgSnInform inform = new ManageMsgSnInform();

    public DeDownManageMsgSnInform(ByteBuf in) {
        inform.setDataType(CoderUtil.getShort(in));
        // DATA_LENGTH, not kept
        CoderUtil.getInt(in);
        int count = CoderUtil.getByte(in);
        List<ManageMsgSn> snList = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ManageMsgSn sn = new ManageMsgSn();
            sn.setSubDataType(CoderUtil.getShort(in));
            sn.setMsgSn(CoderUtil.getInt(in));
            sn.setTime(CoderUtil.getLong(in));
            snList.add(sn);
        }
        inform.setSnList(snList);
    }

    @Override
    public T809MsgBody getMsgBody() {
        return inform;
    }
}
