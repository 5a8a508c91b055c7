/*
 * Decodes one downlink warning-type body from a Netty buffer into a BranchVehicleInfo, doing every
 * read in the constructor so getMsgBody only returns the finished result. The constructor reads
 * the data type and declared length, then a plate and colour prefix for protocol types 1011 and
 * 27, and finally a module built by getData for that type. Reads are strictly sequential, so each
 * step must consume exactly the bytes the next one expects.
 */
package com.zw.eureka809.protocol.coder.decode.body.v2019;

import com.zw.common.domain.t809.T809MsgBody;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.domain.t809.body.BranchVehicleInfo;
import com.zw.common.domain.t809.body.module.MainModule;
import com.zw.common.domain.t809.body.module.ReadyWarn;
import com.zw.common.domain.t809.body.module.SupervisionReq;
import com.zw.common.domain.t809.body.module.WarnMsgFileListReq;
import com.zw.common.domain.t809.body.module.WarnMsgFilelistReq_Sh;
import com.zw.common.domain.t809.body.module.WarnMsgStaticsReq;
import com.zw.common.utils.CoderUtil;
import com.zw.eureka809.protocol.coder.decode.T809DeCodeBody;

import io.netty.buffer.ByteBuf;

public class DeDownWarnMsg implements T809DeCodeBody {
    /**
     * Single result object that the constructor, getVehicleNoAndColor and getData all write to;
     * getData may overwrite plate fields set earlier.
     */
    private final BranchVehicleInfo vehicleInfo = new BranchVehicleInfo();
    private final Integer protocolType;

    public DeDownWarnMsg(ByteBuf in, T809PlatformParam platformParam) {
        // Comparing this boxed value with == unboxes it, so a null protocol type throws
        // NullPointerException here.
        protocolType = platformParam.getProtocolType();
        vehicleInfo.setDataType(CoderUtil.getShort(in));
        vehicleInfo.setDataLength(CoderUtil.getInt(in));

        // 这两种协议在业务数据前先读取车牌号和车牌颜色
        if (protocolType == 1011 || protocolType == 27) {
            // This must run before getData because the plate prefix sits in front of the business
            // data.
            getVehicleNoAndColor(vehicleInfo.getDataType(), in);
        }

        vehicleInfo.setData(getData(vehicleInfo.getDataType(), in));
    }

    /**
     * For every data type except 0x9401, 0x9410 and 0x9421, reads a plate field (width argument
     * 21) and then a colour value; those three types carry no prefix. A null data type throws on
     * the switch.
     */
    private void getVehicleNoAndColor(Integer dataType, ByteBuf in) {
        switch (dataType) {
            case 0x9401: // 报警督办请求
            case 0x9410: // 报警信息统计请求
            case 0x9421: // 报警附件列表请求（Sh）
                break;
            default:
                vehicleInfo.setVehicleNo(CoderUtil.getGbkOrAsciiStringBy(in, 21));
                vehicleInfo.setVehicleColor(CoderUtil.getByte(in));
                break;
        }
    }

    /**
     * Reads the fields for the data type in wire order; the declared data length is never used to
     * limit these reads. Any type not listed, for example 0x9405, returns null, so the stored data
     * is null.
     */
    private MainModule getData(Integer dataType, ByteBuf in) {
        WarnMsgFileListReq warnMsgFilelistReq = new WarnMsgFileListReq();
        switch (dataType) {
            case 0x9401:   // 报警督办请求
                SupervisionReq supervisionReq = new SupervisionReq();
                supervisionReq.setPlatformId(CoderUtil.getGbkOrAsciiStringBy(in, 11));
                supervisionReq.setWarnTime(CoderUtil.getLong(in));
                supervisionReq.setDataType(CoderUtil.getShort(in));
                supervisionReq.setMsgSn(CoderUtil.getInt(in));
                supervisionReq.setSupervisionEndTime(CoderUtil.getLong(in));
                supervisionReq.setSupervisionLevel(CoderUtil.getByte(in));
                supervisionReq.setSupervisor(CoderUtil.getGBKString(in, 16));
                supervisionReq.setSupervisionTel(CoderUtil.getGBKString(in, 20));
                supervisionReq.setSupervisionEmal(CoderUtil.getGBKString(in, 32));
                return supervisionReq;
            case 0x9402:   // 预警信息
            case 0x9403:
                ReadyWarn readyWarn = new ReadyWarn();
                readyWarn.setPlatformId(CoderUtil.getGbkOrAsciiStringBy(in, 11));
                readyWarn.setWarnType(CoderUtil.getShort(in));
                readyWarn.setWarnTime(CoderUtil.getLong(in));
                readyWarn.setStartTime(CoderUtil.getLong(in));
                readyWarn.setEndTime(CoderUtil.getLong(in));
                readyWarn.setVehicleNo(CoderUtil.getGbkOrAsciiStringBy(in, 21));
                readyWarn.setVehicleColor(CoderUtil.getByte(in));
                readyWarn.setCoverPlatformId(CoderUtil.getGbkOrAsciiStringBy(in, 11));

                readyWarn.setDrvLineId(CoderUtil.getInt(in));
                readyWarn.setWarnLength(CoderUtil.getInt(in));
                // The content length is the warnLength just read. checkedLength throws if it is
                // null, negative or larger than what remains; for example, a length of 50 with 30
                // readable bytes throws.
                readyWarn.setWarnContent(CoderUtil.getGBKString(in, checkedLength(in, readyWarn.getWarnLength())));

                // Copies the body's plate and colour into the outer result. This replaces any
                // prefix values read for protocols 1011 and 27.
                vehicleInfo.setVehicleNo(readyWarn.getVehicleNo());
                vehicleInfo.setVehicleColor(readyWarn.getVehicleColor());

                return readyWarn;
            case 0x9404:     // 报警附件列表请求
                String infoId;
                // Protocols 27 and 1011 carry a 40-wide info id read with the GBK-or-ASCII reader.
                // Every other protocol uses a 21-wide GBK read.
                switch (protocolType) {
                    case 27:
                    case 1011:
                        infoId = CoderUtil.getGbkOrAsciiStringBy(in, 40);
                        break;
                    default:
                        infoId = CoderUtil.getGBKString(in, 21);
                }
                warnMsgFilelistReq.setInfoId(infoId);
                return warnMsgFilelistReq;
            case 0x9410:    // 报警信息统计请求
                WarnMsgStaticsReq warnMsgStaticsReq = new WarnMsgStaticsReq();
                warnMsgStaticsReq.setStartTime(CoderUtil.getLong(in));
                warnMsgStaticsReq.setEndTime(CoderUtil.getLong(in));
                return warnMsgStaticsReq;
            case 0x9421:
                WarnMsgFilelistReq_Sh reqSh = new WarnMsgFilelistReq_Sh();
                // Stores the numeric info id as decimal text, so 123 becomes "123".
                reqSh.setInfoId(CoderUtil.getInt(in).toString());
                reqSh.setVehicleNo(CoderUtil.getGBKString(in, 21));
                reqSh.setVehicleColor(CoderUtil.getByte(in));
                return reqSh;
        }
        return null;
    }

    /**
     * Returns the length unchanged only when it is non-null, at least 0 and no more than
     * readableBytes. A length of 0 passes.
     */
    private static int checkedLength(ByteBuf in, Integer length) {
        if (length == null || length < 0 || length > in.readableBytes()) {
            throw new IndexOutOfBoundsException("length: " + length + ", readable: " + in.readableBytes());
        }
        return length;
    }

    @Override
    public T809MsgBody getMsgBody() {
        return vehicleInfo;
    }
}
