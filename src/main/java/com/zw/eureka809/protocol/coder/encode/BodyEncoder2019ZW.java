/*
 * Encodes the new-energy platform's exchange and warning uplinks with ZW-specific encoders and
 * returns null for every other message id.
 */
package com.zw.eureka809.protocol.coder.encode;

import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.domain.t809.body.MainVehicleInfo;
import com.zw.common.utils.JsonUtil;
import com.zw.eureka809.protocol.coder.encode.body.zw.EnUpExgMsgZW;
import com.zw.eureka809.protocol.coder.encode.body.zw.EnUpWarnMsgZW;

/**
 * 新能源平台编码 业务数据
 */
public class BodyEncoder2019ZW implements BodyEncoder {

    @Override
    public T809EnCodeMsg encode(int downMsgId, T809Message message, T809PlatformParam platformParam) {
        T809EnCodeMsg enMsg = null;

        switch (downMsgId) {
            case 0x1200:
                enMsg = exchangeMsg(message, platformParam);
                break;
            case 0x1400:
                // Every 0x1400 message goes to the ZW warning encoder without any check of its
                // inner data type.
                enMsg = new EnUpWarnMsgZW(message, platformParam);
                break;
        }
        return enMsg;
    }

    /**
     * Casts the body to MainVehicleInfo and encodes only data types 0x1240, 0x1607 and 0x1608.
     * Other types return null, and a null type throws on the switch.
     */
    private T809EnCodeMsg exchangeMsg(T809Message message, T809PlatformParam platformParam) {
        MainVehicleInfo info = JsonUtil.cast(message.getMsgBody(), MainVehicleInfo.class);
        Integer dataType = info.getDataType();

        switch (dataType) {
            case 0x1240:
            case 0x1607:
            case 0x1608:
                return new EnUpExgMsgZW(message, platformParam);
        }

        return null;
    }
}
