/*
 * Base for T809 outbound encoders: a subclass supplies body bytes through toBody, and the shared
 * methods add the header and the frame. toBuf writes a header shaped by the platform's protocol
 * type, then appends the body, encrypting it first when the header's encrypt flag is 1. toBufMeg
 * wraps a header-plus-body buffer with a CRC16, escapes it, and adds 0x5b and 0x5d at the ends.
 * setHeadBuf overwrites the length on the header object held here each time it runs.
 */
package com.zw.eureka809.protocol.coder.encode;

import com.zw.common.domain.t809.T809MsgHead;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.utils.CoderUtil;
import com.zw.common.utils.CrcUtil;
import com.zw.common.utils.T809ConstantUtil;
import com.zw.eureka809.utils.EncryptUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class T809EnCodeMsg {

    private static final Logger log = LoggerFactory.getLogger(T809EnCodeMsg.class);

    private final T809MsgHead msgHead;

    public T809EnCodeMsg(T809MsgHead msgHead) {
        this.msgHead = msgHead;
    }

    protected void setHeadBuf(ByteBuf out, int bodySize, T809PlatformParam t809PlatformParam) {
        // With a three-byte version, the header fields written below take 4+4+2+4+3+1+4 = 22
        // bytes; adding the 0x5b byte, the 2-byte CRC and the 0x5d byte gives 26, so a 10-byte
        // body yields 36.
        msgHead.setMsgLength(26 + bodySize);
        //2019版协议头部多8字节时间戳，1603协议头部少2字节
        if(T809ConstantUtil.get2019ProtocolType(t809PlatformParam.getProtocolType())){
            msgHead.setMsgLength(34 + bodySize);
        }else if(Objects.equals(t809PlatformParam.getProtocolType(), 1603)){
            msgHead.setMsgLength(24 + bodySize);
        }
        out.writeInt(msgHead.getMsgLength());
        out.writeInt(msgHead.getMsgSN());
        out.writeShort(msgHead.getMsgID());
        out.writeInt(t809PlatformParam.getCenterId());
        String versionsStr = t809PlatformParam.getVersionFlag();
        // A version string of three dot-separated numbers, such as "1.2.15", becomes the bytes 1,
        // 2 and 15; any other shape falls back to the header's own version bytes, and a
        // non-numeric part throws NumberFormatException.
        String[] versions = versionsStr.split("\\.");
        if(versions.length == 3){
            for (String str : versions){
                out.writeByte(Integer.parseInt(str));
            }
        }else {
            out.writeBytes(msgHead.getVersionFlag());
        }
        out.writeByte(msgHead.getEncryptFlag());
        out.writeInt(msgHead.getEncryptKey().intValue());
        //2019版协议头部带时间戳
        if(T809ConstantUtil.get2019ProtocolType(t809PlatformParam.getProtocolType())){
            out.writeLong(msgHead.getTime());
        }
    }
    public ByteBuf toBuf(byte[] body, T809PlatformParam t809PlatformParam) {
        ByteBuf buff = Unpooled.buffer();
        if(body == null){
            setHeadBuf(buff, 0, t809PlatformParam);
            return buff;
        }else {
            setHeadBuf(buff, body.length, t809PlatformParam);
        }
        // The header already holds body.length, which the encrypt call cannot change because Java
        // arrays have a fixed size; the bytes written below are whatever body holds after that
        // call.
        if(msgHead.getEncryptFlag() == 1){
            String originalBody = CoderUtil.getHexBytes(body);
            EncryptUtil.encrypt(msgHead.getEncryptKey(), body, t809PlatformParam);
            String encryptedBody = CoderUtil.getHexBytes(body);
            log.info("[{}]T809-Encrypt body:{}|#|{}", t809PlatformParam.getCenterId(), originalBody, encryptedBody);
        }
        buff.writeBytes(body);
        return buff;
    }

    public abstract ByteBuf toBody();

    public ByteBuf toBufMeg(ByteBuf in) {
        ByteBuf buf = Unpooled.buffer(1024);
        byte[] bytes = new byte[in.readableBytes()];
        in.readBytes(bytes);
        buf.writeByte(0x5b);
        buf.writeBytes(setCheckCode(bytes));
        buf.writeByte(0x5d);
        return buf;
    }

    /**
     * The CRC is taken over the raw, unescaped header and body, then escaped along with them.
     */
    protected byte[] setCheckCode(byte[] bytes) {
        //校验码
        ByteBuf buf = Unpooled.buffer(1024);
        buf.writeBytes(bytes);
        int checkCode = CrcUtil.crc16(bytes);
        buf.writeShort(checkCode);
        return setEscape(buf);
    }
    private static byte[] setEscape(ByteBuf in) {
        //转义
        int len = in.readableBytes();
        ByteBuf buff = Unpooled.buffer(in.readableBytes());
        // Each 0x5a, 0x5b, 0x5d or 0x5e becomes two bytes, so no 0x5b or 0x5d remains in the
        // output: for example 0x5b 0x30 becomes 0x5a 0x01 0x30.
        for (int i = 0; i < len; i++) {
            byte b = in.readByte();
            switch (b) {
                case 0x5a:
                    buff.writeByte(0x5a);
                    buff.writeByte(0x02);
                    break;
                case 0x5b:
                    buff.writeByte(0x5a);
                    buff.writeByte(0x01);
                    break;
                case 0x5d:
                    buff.writeByte(0x5e);
                    buff.writeByte(0x01);
                    break;
                case 0x5e:
                    buff.writeByte(0x5e);
                    buff.writeByte(0x02);
                    break;
                default:
                    buff.writeByte(b);

            }
        }
        in.release();
        byte[] result = new byte[buff.readableBytes()];
        buff.readBytes(result);
        buff.release();
        return result;
    }




}
