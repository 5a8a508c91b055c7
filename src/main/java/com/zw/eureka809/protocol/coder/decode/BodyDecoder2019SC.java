/*
 * Decodes the two message ids that protocol type 2302 handles specially. 0x9300 becomes an
 * ExchangeInfo holding a platform request, and 0x9400 becomes a BranchVehicleInfo holding a
 * warning sub-request. Both read a 2-byte data type and a 4-byte data length, then branch on the
 * data type; 0x9400 bodies also begin with a plate number and color. Unknown message ids return
 * null without reading, and unknown data types return null after their header is read.
 */
package com.zw.eureka809.protocol.coder.decode;

import com.zw.common.domain.t809.T809MsgBody;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.domain.t809.body.BranchVehicleInfo;
import com.zw.common.domain.t809.body.module.ExchangeInfo;
import com.zw.common.domain.t809.body.module.PlatFormReqMsg;
import com.zw.common.domain.t809.body.module.WarnMsgCheckReq;
import com.zw.common.domain.t809.body.module.WarnMsgFileListReq;
import com.zw.common.domain.t809.body.module.WarnMsgStaticsReq;
import com.zw.common.utils.CoderUtil;
import com.zw.common.utils.ConstantUtil;

import io.netty.buffer.ByteBuf;

public class BodyDecoder2019SC implements BodyDecoder {

    @Override
    public T809MsgBody decode(int msgId, ByteBuf in, T809PlatformParam platformParam) {
        T809MsgBody body;
        switch (msgId) {
            case 0x9300:
                body = platFormMsg(in);
                break;
            case 0x9400:
                body = warnMsg(in);
                break;
            default:
                body = null;
                break;
        }
        return body;
    }

    /**
     * Data types 0x9301 and 0x9302 share one layout. It holds a 1-byte object type and a 20-byte
     * object id read through CoderUtil.getGBKString. Next come an info id and an info length read
     * through CoderUtil.getInt, and finally info content of that length.
     */
    private T809MsgBody platFormMsg(ByteBuf in) {
        ExchangeInfo info = new ExchangeInfo();
        int dataType = in.readUnsignedShort();
        info.setDataType(dataType);
        // The unsigned 32-bit length is passed on without the int cast used in warnMsg.
        info.setDataLength(in.readUnsignedInt());

        switch (dataType) {
            case 0x9301:
            case 0x9302:
                PlatFormReqMsg msg = new PlatFormReqMsg();
                msg.setObjectType(CoderUtil.getByte(in));
                msg.setObjectId(CoderUtil.getGBKString(in, 20));
                msg.setInfoId(CoderUtil.getInt(in));
                msg.setInfoLength(CoderUtil.getInt(in));
                // The info length comes from the message itself, so it is checked against the
                // bytes left before the content is read. With 30 readable bytes, a length of 50 or
                // of -1 returns null and the content is not read.
                if (msg.getInfoLength() < 0 || msg.getInfoLength() > in.readableBytes()) {
                    return null;
                }
                msg.setInfoContent(CoderUtil.getGBKString(in, msg.getInfoLength()));
                info.setData(msg);
                return info;
            // Any other data type returns null with its 6 header bytes already consumed.
            default:
                return null;
        }
    }

    private T809MsgBody warnMsg(ByteBuf in) {
        // 28 = 21-byte plate + 1-byte color + 2-byte data type + 4-byte data length. It covers only
        // the header: 0x9404 still needs 32 more bytes, 0x9405 needs 10 and 0x9406 needs 16.
        if (in.readableBytes() < 28) {
            return null;
        }
        BranchVehicleInfo vehicleInfo = new BranchVehicleInfo();
        // The plate is read through CoderUtil.getGBKString, while the 0x9404 info id below is read
        // with the T808 charset constant.
        vehicleInfo.setVehicleNo(CoderUtil.getGBKString(in, 21));
        vehicleInfo.setVehicleColor((int) in.readUnsignedByte());
        int dataType = in.readUnsignedShort();
        vehicleInfo.setDataType(dataType);
        vehicleInfo.setDataLength((int) in.readUnsignedInt());

        switch (dataType) {
            // This 32-byte info id differs from the 40-byte warn number that
            // BodyDecoder2019Forklift reads for the same data type.
            case 0x9404:
                WarnMsgFileListReq fileListReq = new WarnMsgFileListReq();
                fileListReq.setInfoId(in.readCharSequence(32, ConstantUtil.T808_STRING_CODE).toString());
                vehicleInfo.setData(fileListReq);
                return vehicleInfo;
            case 0x9405:
                WarnMsgCheckReq checkReq = new WarnMsgCheckReq();
                checkReq.setWarnType(in.readUnsignedShort());
                // readLong takes 8 bytes in Netty's default big-endian order, as do the two time
                // fields of 0x9406.
                checkReq.setWarnTime(in.readLong());
                vehicleInfo.setData(checkReq);
                return vehicleInfo;
            case 0x9406:
                WarnMsgStaticsReq staticsReq = new WarnMsgStaticsReq();
                staticsReq.setStartTime(in.readLong());
                staticsReq.setEndTime(in.readLong());
                vehicleInfo.setData(staticsReq);
                return vehicleInfo;
            // An unknown data type returns null with 28 bytes already consumed.
            default:
                return null;
        }
    }
}
