/*
 * Turns one unescaped, CRC-checked frame into a T809Message that carries a parsed head and body.
 * It parses the head, then finds the configured platform from the channel's remote address, or
 * else from host and center ID. The head is checked against the platform's protocol type, and the
 * body bytes go through EncryptUtil when the head marks them encrypted. The protocol's body
 * decoders are then tried in order. However decoding ends, the frame buffer is released, and once
 * a head has been parsed the raw hex is recorded through T809Manager.
 */
package com.zw.eureka809.protocol.coder.factory;

import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.T809MsgBody;
import com.zw.common.domain.t809.T809MsgHead;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.utils.ConverUtil;
import com.zw.common.utils.MsgUtil;
import com.zw.eureka809.manager.T809Manager;
import com.zw.eureka809.protocol.coder.decode.BodyDecoder;
import com.zw.eureka809.protocol.coder.decode.T809DeCodeHead;
import com.zw.eureka809.utils.EncryptUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.EmptyByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.util.ReferenceCountUtil;

import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class T809DataDecoder extends T809BufferDecoder {

    private static final Logger log = LoggerFactory.getLogger(T809DataDecoder.class);

    protected T809Manager t809Manager;
    protected Integer version;
    /**
     * A linkType of 1 picks one log label and any other value picks the other; the value is also
     * passed on when platform info is looked up.
     */
    protected Integer linkType;

    public T809DataDecoder(T809Manager t809Manager, Integer linkType, Integer version) {
        this.t809Manager = t809Manager;
        this.linkType = linkType;
        this.version = version;
    }

    @Override
    protected Object decode(ByteBuf in, Channel channel) {
        String original = "";
        int dataType = 0;
        T809DeCodeHead deCodeHead = null;
        T809PlatformParam platform = null;
        try {
            if (in == null || in instanceof EmptyByteBuf || in.readableBytes() < 0) {
                return null;
            }
            // Captured before any read, so the hex covers the whole frame; a non-blank value also
            // gates the record saved in finally.
            original = ConverUtil.getHexBuf(in);
            String remoteAddress = channel.remoteAddress().toString();
            String logMsg = linkType == 1 ? "\u4e3b\u94fe\u8def" : "\u4ece\u94fe\u8def";
            // 去标识
            in.readByte();
            // The 0x5B head flag that the base class leaves at index 0 was skipped just above, so
            // the head parses from the next byte with the configured version.
            deCodeHead = new T809DeCodeHead(in, version);
            T809MsgHead head = deCodeHead.getMsgHead();
            Integer centerId = head.getMsgGNSSCenterId();
            int msgId = head.getMsgID();
            log.info("[{}|{}|{}]-{}-Decode:{}", remoteAddress, centerId, head.getMsgIdHex(), logMsg, original);
            String plateId = t809Manager.getPlateIdByChannel(remoteAddress);
            if (StringUtils.isBlank(plateId)) {
                String host = MsgUtil.getDomainNameByChannel(channel);
                // Falls back to host plus center ID when no platform is bound to this remote
                // address.
                plateId = t809Manager.getPlatformIdByHostAndCenterId(host, centerId);
            }

            platform = t809Manager.getPlatformInfoByPlateId(plateId, linkType);

            if(Objects.isNull(platform)) {
                // A frame from a platform that cannot be found closes the connection instead of
                // being decoded.
                channel.close();
                return null;
            }

            if (!deCodeHead.isValidity(platform.getProtocolType())) {
                log.info("[{}]{}\u6821\u9a8c\u7801Decode:{}|\u6570\u636e\u957f\u5ea6\u6709\u8bef", remoteAddress, logMsg, original);
                return null;
            }

            // 中心ID小于0时使用平台配置的中心ID
            head.setMsgGNSSCenterId(centerId < 0 ? platform.getCenterId() : centerId);

            // After the head come the body, two CRC bytes and the tail flag, so the last three
            // bytes are left out of the body.
            byte[] bytes = new byte[in.readableBytes() - 3];
            in.readBytes(bytes);

            // 解密
            if (head.getEncryptFlag() == 1) {
                // The body bytes go through EncryptUtil.encrypt with the head's key and the
                // platform before any body decoder sees them.
                EncryptUtil.encrypt(head.getEncryptKey(), bytes, platform);
                if (bytes.length > 0) {
                    log.info("[{}|{}|{}]-{}DecodeEncrypt:{}", remoteAddress, centerId, head.getMsgIdHex(), logMsg, ConverUtil.getHexBytes(bytes));
                }
            }
            ByteBuf buf = Unpooled.wrappedBuffer(bytes);

            T809Message msg = new T809Message();
            T809MsgBody body = null;
            List<BodyDecoder> bodyDecoders = BodyDecoder.getDecoder(platform.getProtocolType());
            for (BodyDecoder bodyDecoder : bodyDecoders) {
                // Each decoder gets its own slice, so one that reads and then returns null leaves
                // the next starting at byte 0; the first non-null body wins, and if none matches,
                // the message is still returned with a null body.
                body = bodyDecoder.decode(msgId, buf.slice(), platform);
                if (body != null) {
                    break;
                }
            }

            head.setServerIp(platform.getIp());
            head.setPlatId(platform.getId());
            msg.setMsgHead(head);
            msg.setMsgBody(body);
            ReferenceCountUtil.release(buf);

            return msg;
        } catch (Exception ex) {
            log.error("T809-\u89e3\u7801\u5f02\u5e38:{}", original, ex);

            return null;
        } finally {
            ReferenceCountUtil.release(in);
            if (deCodeHead != null && StringUtils.isNotBlank(original)) {
                // dataType is always 0 here, and the record is also saved when the platform lookup
                // failed, with a null platform.
                t809Manager.saveDecodeInstruct(deCodeHead.getMsgHead(), dataType, platform, original);
            }
        }
    }

}
