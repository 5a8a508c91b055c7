package com.zw.eureka809.protocol.coder.decode;

import com.zw.common.domain.t809.T809MsgHead;
import com.zw.common.utils.T809ConstantUtil;

import io.netty.buffer.ByteBuf;

import java.util.Objects;

/**
 * 消息头解码. The buffer is the unescaped frame with its 0x5B already read; the header is read in
 * the constructor and the buffer is left at the start of the body.
 */
public class T809DeCodeHead {

    private final T809MsgHead msgHead = new T809MsgHead();
    private final Integer version;
    /**
     * Whole frame length: 0x5B, header, body, CRC and 0x5D.
     */
    private final int frameLength;

    public T809DeCodeHead(ByteBuf in, Integer version) {
        this.version = version;
        // 0x5B has been read already
        frameLength = in.readableBytes() + 1;
        msgHead.setMsgLength(in.readInt());
        msgHead.setMsgSN(in.readInt());
        msgHead.setMsgID(in.readUnsignedShort());
        // Read signed: the decoder falls back to the platform's centre id when it is negative.
        msgHead.setMsgGNSSCenterId(in.readInt());
        byte[] versionFlag = new byte[3];
        in.readBytes(versionFlag);
        msgHead.setVersionFlag(versionFlag);
        msgHead.setEncryptFlag((int) in.readUnsignedByte());
        msgHead.setEncryptKey(in.readUnsignedInt());
        //2019版协议头部带时间戳
        if (T809ConstantUtil.get2019ProtocolType(version)) {
            msgHead.setTime(in.readLong());
        }
    }

    public T809MsgHead getMsgHead() {
        return msgHead;
    }

    /**
     * MSG_LENGTH must be the frame length as T809EnCodeMsg.setHeadBuf counts it (1603 counts two
     * bytes less), and the platform's protocol type must be of the same edition as the header read.
     */
    public boolean isValidity(Integer protocolType) {
        int expected = Objects.equals(protocolType, 1603) ? frameLength - 2 : frameLength;
        return msgHead.getMsgLength() == expected
                && T809ConstantUtil.get2019ProtocolType(protocolType) == T809ConstantUtil.get2019ProtocolType(version);
    }
}
