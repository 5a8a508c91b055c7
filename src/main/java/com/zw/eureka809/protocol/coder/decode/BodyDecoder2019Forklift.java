/*
 * Decodes the two message ids that protocol type 28 handles specially, 0x9400 and 0x9600. Each
 * becomes a BranchVehicleInfo carrying a sub-request chosen by a data type read from the body.
 * Each path reads a 2-byte data type, then a 4-byte data length, then the fixed-size fields of
 * that sub-request. Other message ids return null without reading the buffer.
 */
package com.zw.eureka809.protocol.coder.decode;

import com.zw.common.domain.t809.T809MsgBody;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.domain.t809.body.BranchVehicleInfo;
import com.zw.common.domain.t809.body.module.WarnMsgStaticsReq;
import com.zw.common.domain.t809.body.module.forklift.DownCheckReq;
import com.zw.common.domain.t809.body.module.forklift.DownEnterpriseReq;
import com.zw.common.domain.t809.body.module.forklift.DownFileListReq;
import com.zw.common.utils.ConstantUtil;

import io.netty.buffer.ByteBuf;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BodyDecoder2019Forklift implements BodyDecoder {

    private static final Logger log = LoggerFactory.getLogger(BodyDecoder2019Forklift.class);

    @Override
    public T809MsgBody decode(int msgId, ByteBuf in, T809PlatformParam platformParam) {
        T809MsgBody body;
        switch (msgId) {
            case 0x9400:
                body = warnMsg(in);
                break;
            case 0x9600:
                body = baseMsg(in);
                break;
            default:
                body = null;
                break;
        }
        return body;
    }

    /**
     * Reads 6 header bytes and then a fixed payload: 40 bytes for 0x9404, 10 for 0x9405 (2-byte
     * type plus 8-byte time) and 16 for 0x9406 (two 8-byte times). There is no length check, so a
     * short buffer makes the Netty reads throw IndexOutOfBoundsException.
     */
    private T809MsgBody warnMsg(ByteBuf in) {
        int dataType = in.readUnsignedShort();
        BranchVehicleInfo vehicleInfo = new BranchVehicleInfo();
        vehicleInfo.setDataType(dataType);
        // The declared length is stored but does not bound the reads; a value above
        // Integer.MAX_VALUE, such as 0x80000000, turns negative after the cast.
        vehicleInfo.setDataLength((int)in.readUnsignedInt());

        switch (dataType) {
            case 0x9404:
                DownFileListReq fileListReq = new DownFileListReq();
                fileListReq.setWarnNo(in.readCharSequence(40, ConstantUtil.T808_STRING_CODE).toString());
                vehicleInfo.setData(fileListReq);
                return vehicleInfo;
            case 0x9405:
                DownCheckReq checkReq = new DownCheckReq();
                checkReq.setWarnType(in.readUnsignedShort());
                checkReq.setWarnTime(in.readLong());
                vehicleInfo.setData(checkReq);
                return vehicleInfo;
            case 0x9406:
                WarnMsgStaticsReq warnMsgStaticsReq = new WarnMsgStaticsReq();
                warnMsgStaticsReq.setStartTime(in.readLong());
                warnMsgStaticsReq.setEndTime(in.readLong());
                vehicleInfo.setData(warnMsgStaticsReq);
                return vehicleInfo;
            // An unknown data type returns null with the 6 header bytes already consumed.
            default:
                return null;
        }
    }

    private T809MsgBody baseMsg(ByteBuf in) {
        // 只有平台下发企业编号消息
        int dataType = in.readUnsignedShort();
        // Any other data type returns null after only its 2 bytes are consumed.
        if (dataType != 0x9607) {
            return null;
        }
        long dataLen = in.readUnsignedInt();
        // Counted after the 6 header bytes, so a body needs 6 + 64 = 70 bytes in all.
        int bytes = in.readableBytes();
        if (bytes < 64) {
            // Discarding what is left keeps a short 0x9607 body from being read again; for
            // example, 40 readable bytes are skipped and logged as 64/40.
            in.skipBytes(bytes);
            log.error("消息{}数据体长度不足：64/{}", 0x9607, bytes);
            return null;
        }

        BranchVehicleInfo vehicleInfo = new BranchVehicleInfo();
        vehicleInfo.setDataType(dataType);
        vehicleInfo.setDataLength((int) dataLen);
        DownEnterpriseReq downEnterpriseReq = new DownEnterpriseReq();
        // Only the fixed 64 bytes are read, whatever the declared length says.
        downEnterpriseReq.setOwnerId(in.readCharSequence(64, ConstantUtil.T808_STRING_CODE).toString());
        vehicleInfo.setData(downEnterpriseReq);
        return vehicleInfo;
    }
}
