package com.zw.common.utils;

import java.util.Set;

/**
 * @description: 809协议常量
 */
public class T809ConstantUtil {

    /**
     * Protocol types that BodyEncoder/BodyDecoder send to the 2019 coders.
     */
    private static final Set<Integer> PROTOCOL_TYPE_2019 = Set.of(27, 28, 100, 1011, 1012, 1013, 1091, 2302, 2601);

    /**
     * 是否2019版协议; false for null.
     */
    public static boolean get2019ProtocolType(Integer protocolType) {
        return protocolType != null && PROTOCOL_TYPE_2019.contains(protocolType);
    }
}
