/*
 * Decodes a downlink platform-exchange body into an ExchangeInfo whose data is a JSONObject. The
 * constructor reads the data type and declared length. getData then reads the layout for that type
 * into a module object and converts it by serialising it to a JSON string and parsing that string
 * back. Variable-length text is bounded by checkedLength, and types that are not listed leave the
 * data null.
 */
package com.zw.eureka809.protocol.coder.decode.body.v2019;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.zw.common.domain.t809.T809MsgBody;
import com.zw.common.domain.t809.body.PlatformMsgRetran;
import com.zw.common.domain.t809.body.module.EnterpriseHandleReq;
import com.zw.common.domain.t809.body.module.EnterpriseOnDutyReq;
import com.zw.common.domain.t809.body.module.ExchangeInfo;
import com.zw.common.domain.t809.body.module.PlatFormReqMsg;
import com.zw.common.utils.CoderUtil;
import com.zw.eureka809.protocol.coder.decode.T809DeCodeBody;

import io.netty.buffer.ByteBuf;

/**
 * 上级平台下发平台交互类数据
 */
public class DeExchange19 implements T809DeCodeBody {
    /**
     * Filled entirely in the constructor. getData switches on its data type, so the type must be
     * set before getData runs.
     */
    private final ExchangeInfo info = new ExchangeInfo();

    public DeExchange19(ByteBuf in) {
        info.setDataType(CoderUtil.getShort(in));
        info.setDataLength(CoderUtil.getInt(in));
        // The stored data length is not consulted; each case reads its own fixed layout plus any
        // length-prefixed content.
        info.setData(getData(in));
    }

    private JSONObject getData(ByteBuf in) {
        // The stored data type is unboxed here, so a null type would throw NullPointerException.
        switch (info.getDataType()) {
            // Reads the object type, a 20-wide GBK object id, the answer time and the info id,
            // then content whose length is the info length read just before it.
            case 0x9301: {
                PlatFormReqMsg msg = new PlatFormReqMsg();
                msg.setObjectType(CoderUtil.getByte(in));
                msg.setObjectId(CoderUtil.getGBKString(in, 20));
                msg.setAnswerTime(CoderUtil.getByte(in));
                msg.setInfoId(CoderUtil.getInt(in));
                msg.setInfoLength(CoderUtil.getInt(in));
                msg.setInfoContent(CoderUtil.getGBKString(in, checkedLength(in, msg.getInfoLength())));
                return JSON.parseObject(JSONObject.toJSONString(msg));
            }
            // Same layout as 0x9301 without the answer time, so the info id follows the object id
            // directly.
            case 0x9302: {
                PlatFormReqMsg msg = new PlatFormReqMsg();
                msg.setObjectType(CoderUtil.getByte(in));
                msg.setObjectId(CoderUtil.getGBKString(in, 20));
                msg.setInfoId(CoderUtil.getInt(in));
                msg.setInfoLength(CoderUtil.getInt(in));
                msg.setInfoContent(CoderUtil.getGBKString(in, checkedLength(in, msg.getInfoLength())));
                return JSON.parseObject(JSONObject.toJSONString(msg));
            }
            // Only the object header and answer time; no info content follows.
            case 0x9310: {
                PlatFormReqMsg msg = new PlatFormReqMsg();
                msg.setObjectType(CoderUtil.getByte(in));
                msg.setObjectId(CoderUtil.getGBKString(in, 20));
                msg.setAnswerTime(CoderUtil.getByte(in));
                return JSON.parseObject(JSONObject.toJSONString(msg));
            }
            // The 0x9310 layout followed by a start time and an end time.
            case 0x9311: {
                PlatFormReqMsg msg = new PlatFormReqMsg();
                msg.setObjectType(CoderUtil.getByte(in));
                msg.setObjectId(CoderUtil.getGBKString(in, 20));
                msg.setAnswerTime(CoderUtil.getByte(in));
                msg.setStartTime(CoderUtil.getLong(in));
                msg.setEndTime(CoderUtil.getLong(in));

                return JSON.parseObject(JSONObject.toJSONString(msg));
            }
            // Reads the data type to resend, a total count, start and end serial numbers and a
            // time, in that order.
            case 0x9303: {
                PlatformMsgRetran platformMsgRetran = new PlatformMsgRetran();
                platformMsgRetran.setRetranDataType(CoderUtil.getShort(in));
                platformMsgRetran.setSerialTotal(CoderUtil.getByte(in));
                platformMsgRetran.setStartSerial(CoderUtil.getInt(in));
                platformMsgRetran.setEndSerial(CoderUtil.getInt(in));
                platformMsgRetran.setTime(CoderUtil.getLong(in));

                return JSON.parseObject(JSONObject.toJSONString(platformMsgRetran));
            }
            // Two 55-wide GBK fields, then an info id, a length and content of that length.
            case 0x9305: {
                EnterpriseOnDutyReq enterpriseOnDutyReq = new EnterpriseOnDutyReq();
                enterpriseOnDutyReq.setEnterprise(CoderUtil.getGBKString(in, 55));
                enterpriseOnDutyReq.setGangman(CoderUtil.getGBKString(in, 55));
                enterpriseOnDutyReq.setInfoId(CoderUtil.getInt(in));
                enterpriseOnDutyReq.setInfoLength(CoderUtil.getInt(in));
                enterpriseOnDutyReq.setInfoContent(CoderUtil.getGBKString(in, checkedLength(in, enterpriseOnDutyReq.getInfoLength())));

                return JSON.parseObject(JSONObject.toJSONString(enterpriseOnDutyReq));
            }
            // Like 0x9305, but a 20-wide phone, a 36-wide email, a deadline and a level sit
            // between the two 55-wide fields and the info id.
            case 0x9306: {
                EnterpriseHandleReq enterpriseHandleReq = new EnterpriseHandleReq();
                enterpriseHandleReq.setEnterprise(CoderUtil.getGBKString(in, 55));
                enterpriseHandleReq.setGangman(CoderUtil.getGBKString(in, 55));
                enterpriseHandleReq.setTel(CoderUtil.getGBKString(in, 20));
                enterpriseHandleReq.setEmail(CoderUtil.getGBKString(in, 36));
                enterpriseHandleReq.setDeadTime(CoderUtil.getLong(in));
                enterpriseHandleReq.setLevel(CoderUtil.getByte(in));
                enterpriseHandleReq.setInfoId(CoderUtil.getInt(in));
                enterpriseHandleReq.setInfoLength(CoderUtil.getInt(in));
                enterpriseHandleReq.setInfoContent(CoderUtil.getGBKString(in, checkedLength(in, enterpriseHandleReq.getInfoLength())));

                return JSON.parseObject(JSONObject.toJSONString(enterpriseHandleReq));
            }
        }

        // Reached for any unmatched type, for example 0x9304.
        return null;
    }

    /**
     * Throws IndexOutOfBoundsException naming both numbers unless the length is non-null, at least
     * 0 and no more than readableBytes. For example, length 12 with 20 readable bytes returns 12.
     */
    public static int checkedLength(ByteBuf in, Integer length) {
        if (length == null || length < 0 || length > in.readableBytes()) {
            throw new IndexOutOfBoundsException("length: " + length + ", readable: " + in.readableBytes());
        }
        return length;
    }

    @Override
    public T809MsgBody getMsgBody() {
        return info;
    }
}
