/*
 * Reassembles framed messages from a TCP byte stream and hands each complete, CRC-checked frame to
 * a subclass. Incoming bytes pile up in one buffer across calls. Each pass finds a 0x5B head and
 * the next 0x5D tail, copies that span out, undoes the escape pairs and checks the CRC-16 stored
 * just before the tail. It then passes the result to the abstract decode(ByteBuf, Channel).
 * Between passes the unread remainder is copied into a fresh buffer, so consumed bytes are
 * dropped.
 */
package com.zw.eureka809.protocol.coder.factory;

import com.zw.common.utils.ConverUtil;
import com.zw.common.utils.CrcUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class T809BufferDecoder extends ByteToMessageDecoder {

    private static final Logger log = LoggerFactory.getLogger(T809BufferDecoder.class);

    /**
     * Holds bytes carried over between decode calls, because a frame may arrive split across
     * several reads; after every pass it is replaced by a compacted copy.
     */
    private ByteBuf buffer = Unpooled.buffer();

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
        ByteBuf buff;
        // 把数据写到ByteBuf
        buffer.writeBytes(in);
        Object obj;
        // With fewer than 24 bytes buffered the pass ends and the bytes wait for the next read.
        while (buffer.readableBytes() >= 24){
            // 找到头尾index
            int headTagIndex = findHeadTag(buffer);
            // The tail search starts where the head search stopped, so findHeadTag must run first;
            // both calls move the reader index forward.
            int tailTagIndex = findTailTag(buffer);
            // 没有找到头直接等待下一次数据
            if(headTagIndex == -1){
                // When no head is found every byte has already been read, so the copy is empty and
                // the scanned bytes are thrown away.
                buff = buffer.slice().copy();
                buffer.release();
                buffer = buff;
                return;
            }
            // Rewinds to the head, so an incomplete frame keeps its head when it is compacted
            // below and a complete frame is read from its first byte.
            buffer.readerIndex(headTagIndex);

            // 没有找到尾, 说明没有获取到一个完整的包, 等待半包数据
            if(tailTagIndex == -1){
                buff = buffer.slice().copy();
                buffer.release();
                buffer = buff;
                return;
            }

            // The length runs from the head to just past the tail, so both flag bytes are
            // included; a null result from a failed CRC still consumes the bytes, which drops that
            // frame.
            ByteBuf deCodeBuf = checkValidity(buffer, tailTagIndex - headTagIndex);

            obj = null;
            if(deCodeBuf != null){
                obj = decode(deCodeBuf, ctx.channel());
            }

            if(obj != null){
                out.add(obj);
            }
            // 截断包
            buff = buffer.slice().copy();
            // The old buffer is released once its unread tail has been copied, so memory stays
            // bounded; the loop then retries on whatever follows the frame.
            buffer.release();
            buffer = buff;
        }
    }
    /**
     *  校验是否有效的包
     */
    private ByteBuf checkValidity(ByteBuf in, int length) {
        byte[] bytes = new byte[length];
        in.readBytes(bytes);

        return getEscapeBytes(bytes);
    }

    /**
     * 解转义&头尾验证
     */
    private ByteBuf getEscapeBytes(byte[] bytes){
        ByteBuf buf = Unpooled.buffer();

        int n = bytes.length - 1;
        // 0x5B头标志
        buf.writeByte(0x5B);
        // Only the bytes between the first and last are unescaped; for example 5B 01 5A 01 02 5D
        // yields 5B 01 5B 02 5D. 0x5A 0x01 becomes 0x5B and 0x5E 0x01 becomes 0x5D, while 0x5A or
        // 0x5E followed by any other byte keeps the first byte and drops the second.
        for(int i = 1; i < n; i++){
            switch (bytes[i]){
                case 0x5A:
                    if(bytes[i+1] == 0x01){
                        buf.writeByte(0x5B);
                    } else {
                        buf.writeByte(0x5A);
                    }
                    i++;
                    break;
                case 0x5E:
                    if(bytes[i+1] == 0x01){
                        buf.writeByte(0x5D);
                    } else {
                        buf.writeByte(0x5E);
                    }
                    i++;
                    break;
                default:
                    buf.writeByte(bytes[i]);
                    break;
            }
        }
        // 0x5D尾标志
        buf.writeByte(0x5D);
        // 校验码计算
        if(!checkCode(buf)){
            return null;
        }
        // 复原缓存读偏移
        buf.readerIndex(0);

        // The reader index was reset to 0 after checkCode consumed bytes, so the subclass receives
        // the frame starting at its 0x5B head.
        return buf;
    }

    /**
     * 校验是否有效的包
     */
    private boolean checkCode(ByteBuf in) {
        // 去掉5B标识
        in.readByte();
        // 头尾之间不足校验码与尾标识
        if(in.readableBytes() < 3){
            // Fewer than three bytes after the head leaves no room for the two CRC bytes and the
            // tail flag.
            return false;
        }
        // 获取消息内容
        byte[] bytes = new byte[in.readableBytes() - 3];
        in.readBytes(bytes);
        // 校验码
        int checkCode = in.readShort() & 0xFFFF;
        // The stored CRC is the two big-endian bytes just before the tail, masked to 0..65535; it
        // is compared with CRC-16 over every byte between the head and the CRC.
        int expected = CrcUtil.crc16(bytes);
        if(checkCode != expected){
            log.error("\u6821\u9a8c\u7801\u9519\u8bef, \u671f\u671b:{}, \u5f53\u524d:{}, \u6d88\u606f:{}", String.format("%04X", expected), String.format("%04X", checkCode), ConverUtil.getHexBuf(in));
            return false;
        }

        return true;
    }

    /**
     * 对数据进行解码
     */
    protected abstract Object decode(ByteBuf deCodeBuf, Channel channel);

    /**
     *  找到头标记
     */
    private int findHeadTag(ByteBuf in){
        while(in.readableBytes() > 0){
            // 标记头0x5B
            if(in.readByte() == 0x5B){
                if(in.readableBytes() <= 0){
                    return in.readerIndex() - 2;
                }
                // When two 0x5B bytes sit side by side, the second is taken as the head; otherwise
                // the position of the single 0x5B is returned, and either way the byte after it
                // has been consumed.
                if(in.readByte() == 0x5B){
                    return in.readerIndex() - 1;
                }
                return in.readerIndex() - 2;
            }
        }
        return -1;
    }

    /**
     * 找到尾标记
     */
    private int findTailTag(ByteBuf in){
        while (in.readableBytes() > 0){
            byte val = in.readByte();
            // 标记尾0x5D
            if(val == 0x5D){
                // Returns the index just past the 0x5D, so the tail byte falls inside the span
                // that checkValidity copies.
                return in.readerIndex();
            }
        }
        return -1;
    }
}
