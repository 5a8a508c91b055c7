/*
 * Serialises outbound T809Message objects into wire frames, and writes byte arrays as they are.
 * For a message it finds the target platform and picks a serial number from SystemCache, keyed by
 * platform and data type. It stamps the head with the time, plus an encryption flag and key for
 * protocol type 1603. The first BodyEncoder that accepts the message ID then builds the frame.
 * Each written frame is cached under its serial number and its hex is recorded through
 * T809Manager; when no platform or encoder is found, nothing is written.
 */
package com.zw.eureka809.protocol.coder.factory;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.T809MsgHead;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.utils.CoderUtil;
import com.zw.common.utils.ConverUtil;
import com.zw.common.utils.MsgUtil;
import com.zw.common.utils.SystemTimeClock;
import com.zw.eureka809.component.SystemCache;
import com.zw.eureka809.manager.T809Manager;
import com.zw.eureka809.protocol.coder.encode.BodyEncoder;
import com.zw.eureka809.protocol.coder.encode.T809EnCodeMsg;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;
import io.netty.util.ReferenceCountUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class T809DataEncoder extends MessageToByteEncoder<Object> {

    private static final Logger log = LoggerFactory.getLogger(T809DataEncoder.class);

    private final T809Manager t809Manager;
    private final Integer linkType;

    private final SystemCache systemCache;

    public T809DataEncoder(T809Manager t809Manager, Integer linkType, SystemCache systemCache) {
        this.t809Manager = t809Manager;
        this.linkType = linkType;
        this.systemCache = systemCache;
    }

    @Override
    protected void encode(ChannelHandlerContext ctx, Object object, ByteBuf out) {
        String remoteAddress = ctx.channel().remoteAddress().toString();
        // Byte arrays skip the platform lookup, serial numbering, caching and the encode record.
        if (object instanceof byte[] objectBytes) {
            out.writeBytes(objectBytes);
            log.warn("{}T809-\u8865\u53d1-Encode:{}", remoteAddress, CoderUtil.getHexBytes(objectBytes));
            return;
        }
        String logMsg = linkType == 1 ? "\u4e3b\u94fe\u8def" : "\u4ece\u94fe\u8def";
        T809Message message = (T809Message) object;
        T809MsgHead head = message.getMsgHead();
        int centerId = 0;
        int dataType = 0;
        String original = "";
        T809PlatformParam platform = null;
        try {

            int msgId = head.getMsgID();
            centerId = head.getMsgGNSSCenterId();
            String plateId = head.getPlatId();

            if (StringUtils.isBlank(plateId)) {
                // The platform is looked up by channel when the center ID is below 1, and by host
                // plus center ID otherwise.
                if (centerId < 1) {
                    plateId = t809Manager.getPlateIdByChannel(remoteAddress);
                } else {
                    String host = MsgUtil.getDomainNameByChannel(ctx.channel());
                    plateId = t809Manager.getPlatformIdByHostAndCenterId(host, centerId);
                }
            }

            platform = t809Manager.getT809PlatformParamByPlateId(plateId);

            // Returning here leaves out empty, so no bytes go on the wire for this message.
            if (platform == null) {
                log.warn("[{}|{}]T809-Encode:\u672a\u83b7\u53d6\u5230\u5e73\u53f0\u4fe1\u606f({})", remoteAddress, centerId, logMsg);
                return;
            }
            dataType = msgId;
            // 消息体中带有dataType时以其作为业务数据类型
            JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(message.getMsgBody()));
            // The body is serialised to JSON so that any body type can carry a dataType field;
            // when present it replaces the message ID as the data type used for serial numbers,
            // the cache and the record.
            if (null != jsonObject && jsonObject.containsKey("dataType")) {
                dataType = jsonObject.getInteger("dataType");
            }
            Long nowTime = SystemTimeClock.nowSecondTimestamp();
            Integer useMsgSn;
            switch (dataType) {
                case 4610:
                case 5122:
                case 5123:
                    // For these three data types the caller's serial number is stored with the
                    // current second and used unchanged.
                    systemCache.setDataTypeMsgSn(plateId, dataType, head.getMsgSN(), nowTime);
                    useMsgSn = head.getMsgSN();
                    break;
                default:
                    // 其它类型取缓存中的最大流水号
                    useMsgSn = systemCache.getDataTypeMaxMsgSn(plateId, dataType, nowTime);
                    break;
            }
            // 流水号重新整理
            switch (msgId) {
                case 6144:
                case 6400:
                case 6656:
                case 6912:
                    // 1078平台产生流水
                    Integer sn = systemCache.get1078SN(plateId);
                    // For these message IDs a cached 1078 serial number wins when one exists;
                    // otherwise the number chosen above stays.
                    useMsgSn = sn == null ? useMsgSn : sn;
                    break;
                default:
                    break;
            }

            // Protocol type 1603 gets encryption flag 1 and the current second as its key, so the
            // key equals the head time set below.
            if (platform.getProtocolType() == 1603) {
                // 1603协议需加密
                head.setEncryptFlag(1);
                head.setEncryptKey(nowTime);
            }
            head.setMsgSN(useMsgSn);
            head.setTime(nowTime);

            T809EnCodeMsg codeMsg = null;
            List<BodyEncoder> bodyEncoders = BodyEncoder.getEncoder(platform.getProtocolType());
            for (BodyEncoder bodyEncoder : bodyEncoders) {
                codeMsg = bodyEncoder.encode(msgId, message, platform);
                if (codeMsg != null) {
                    break;
                }
            }

            if (codeMsg == null) {
                return;
            }

            // 消息体数据
            ByteBuf body = codeMsg.toBody();
            byte[] bytes = null;
            if (body != null) {
                // Sizing by writerIndex assumes nothing has been read from the body buffer yet.
                bytes = new byte[body.writerIndex()];
                body.readBytes(bytes);
            }

            // toBuf builds the frame from the body bytes and the platform, and toBufMeg produces
            // the final buffer whose hex is logged and recorded.
            ByteBuf byteBuf = codeMsg.toBufMeg(codeMsg.toBuf(bytes, platform));
            original = ConverUtil.getHexBuf(byteBuf);
            log.info("[{}|{}|{}]T809-{}-Encode:{}", remoteAddress, platform.getCenterId(), head.getMsgIdHex(), logMsg, original);

            bytes = new byte[byteBuf.readableBytes()];
            byteBuf.readBytes(bytes);
            // The frame is copied into an array first, so the same bytes can be written to out and
            // also cached under platform ID, data type and serial number.
            out.writeBytes(bytes);

            // 缓存补发
            systemCache.setPlateDataTypeMsgSn(platform.getId(), dataType, useMsgSn, bytes);
            ReferenceCountUtil.release(byteBuf);
        } catch (Exception ex) {
            log.error("[{}|{}|{}]T809-{}-Encode\u5f02\u5e38:{}", remoteAddress, centerId, head.getMsgIdHex(), logMsg, JSON.toJSONString(message), ex);
        } finally {
            // original is only set once a frame has been built, so messages dropped earlier, or
            // failing before that point, leave no encode record.
            if (StringUtils.isNotBlank(original)) {
                t809Manager.saveEncodeInstruct(head, dataType, platform, original);
            }
        }
    }

}
