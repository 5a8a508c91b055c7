package com.zw.eureka809.cache;

/**
 * 车牌颜色转换. The platform uses the JT/T 809 codes themselves (1 blue, 2 yellow, 3 black,
 * 4 white, 5 green, 9 other), so both directions keep the code; an unknown colour is sent as 9.
 */
public class VehicleColorUtil {

    /**
     * 其他
     */
    private static final int OTHER_COLOR = 9;

    private VehicleColorUtil() {
    }

    /**
     * Nothing to load: the mapping has no table.
     */
    public static void initColor() {
    }

    public static Integer t809ColorToPlatColor(Integer protocolType, int t809Color) {
        return t809Color;
    }

    public static int platColorToT809Color(Integer protocolType, Integer platColor) {
        return platColor == null ? OTHER_COLOR : platColor;
    }
}
