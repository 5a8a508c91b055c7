/*
 * Encodes the few forklift-platform uplink messages that use their own encoders and returns null
 * for everything else. The message id picks a helper, which casts the body to MainVehicleInfo and
 * checks its inner data type.
 */
package com.zw.eureka809.protocol.coder.encode;

import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.domain.t809.body.MainVehicleInfo;
import com.zw.common.utils.JsonUtil;
import com.zw.eureka809.protocol.coder.encode.body.forklift.EnUpExgMsgForklift;
import com.zw.eureka809.protocol.coder.encode.body.forklift.EnUpWarnMsgForklift;

import java.util.Objects;

/**
 * 叉车平台
 */
public class BodyEncoder2019Forklift implements BodyEncoder {

    @Override
    public T809EnCodeMsg encode(int downMsgId, T809Message message, T809PlatformParam platformParam) {
        T809EnCodeMsg enMsg = null;

        // Only 0x1200 and 0x1400 are considered; any other id leaves enMsg null.
        switch (downMsgId) {
            case 0x1200:
                enMsg = exchangeMsg(message);
                break;
            case 0x1400:
                enMsg = warnMsg(message, platformParam);
                break;
        }
        return enMsg;
    }

    private T809EnCodeMsg exchangeMsg(T809Message message) {
        MainVehicleInfo info = JsonUtil.cast(message.getMsgBody(), MainVehicleInfo.class);
        Integer dataType = info.getDataType();

        // Objects.equals copes with a null data type, and such a body simply yields null.
        if (Objects.equals(0x1240, dataType)) {
            return new EnUpExgMsgForklift(message);
        }

        return null;
    }

    private T809EnCodeMsg warnMsg(T809Message message, T809PlatformParam platformParam) {
        MainVehicleInfo info = JsonUtil.cast(message.getMsgBody(), MainVehicleInfo.class);
        Integer dataType = info.getDataType();

        // Switching on the boxed data type throws if it is null. 0x1403 is not in this set, so a
        // 0x1400 message with data type 0x1403 yields null.
        switch (dataType) {
            case 0x1402:
            case 0x1404:
            case 0x1405:
            case 0x1406:
            case 0x1412:
                return new EnUpWarnMsgForklift(message, platformParam);
        }

        return null;
    }
}
