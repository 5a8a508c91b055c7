/*
 * Encodes the Sichuan 2019 platform's warning and platform-exchange uplinks with the 2011-style
 * encoders and returns null in all other cases. The message id picks a helper, which casts the
 * body to the model for that id and checks the inner data type.
 */
package com.zw.eureka809.protocol.coder.encode;

import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.domain.t809.body.MainVehicleInfo;
import com.zw.common.domain.t809.body.module.ExchangeInfo;
import com.zw.common.utils.JsonUtil;
import com.zw.eureka809.protocol.coder.encode.body.EnExchange;
import com.zw.eureka809.protocol.coder.encode.body.EnMainVehicleInfo;

import java.util.Objects;

/**
 * 四川 2019 平台 上行信息体编码器
 */
public class BodyEncoder2019SC implements BodyEncoder {

    @Override
    public T809EnCodeMsg encode(int downMsgId, T809Message message, T809PlatformParam platformParam) {
        T809EnCodeMsg enMsg = null;

        switch (downMsgId) {
            case 0x1400:
                enMsg = warnMsg(message, platformParam);
                break;
            case 0x1300:
                enMsg = platformMsg(message, platformParam);
                break;
        }
        return enMsg;
    }

    /**
     * Warning data types 0x1402 through 0x1406 use the generic vehicle-info encoder. Any other
     * type, for example 0x1412, returns null, and a null type throws on the switch.
     */
    private T809EnCodeMsg warnMsg(T809Message message, T809PlatformParam platformParam) {
        MainVehicleInfo info = JsonUtil.cast(message.getMsgBody(), MainVehicleInfo.class);
        Integer dataType = info.getDataType();

        switch (dataType) {
            case 0x1402:
            case 0x1403:
            case 0x1404:
            case 0x1405:
            case 0x1406:
                return new EnMainVehicleInfo(message, platformParam);
        }

        return null;
    }

    /**
     * For 0x1300 the body is cast to ExchangeInfo rather than MainVehicleInfo. Only data type
     * 0x1301 is encoded, and a null type returns null through Objects.equals.
     */
    private T809EnCodeMsg platformMsg(T809Message message, T809PlatformParam platformParam) {
        ExchangeInfo info = JsonUtil.cast(message.getMsgBody(), ExchangeInfo.class);
        Integer dataType = info.getDataType();

        if (Objects.equals(0x1301, dataType)) {
            return new EnExchange(message, platformParam);
        }

        return null;
    }
}
