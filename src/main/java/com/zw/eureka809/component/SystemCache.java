package com.zw.eureka809.component;

import com.alibaba.fastjson2.JSONObject;
import com.zw.common.utils.SystemTimeClock;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

/**
 * 系统缓存: 位置数量统计(静态), 各平台按业务数据类型的消息流水号、1078流水号与补发报文(实例)
 */
@Component
public class SystemCache {

    /**
     * 每个平台、每个数据类型保留的补发报文条数
     */
    private static final int RESEND_FRAME_SIZE = 1000;

    /**
     * Platform id to {"beginTime": start of the count in seconds, "count": positions sent}.
     */
    public static final Map<String, JSONObject> LOCATION_COUNT_MAP = new ConcurrentHashMap<>();

    /**
     * "platId_dataType" to the last serial number used.
     */
    private final Map<String, Integer> dataTypeMsgSn = new ConcurrentHashMap<>();

    /**
     * Platform id to the last serial of the 1078 answers (0x1800-0x1B00).
     */
    private final Map<String, Integer> msgSn1078 = new ConcurrentHashMap<>();

    /**
     * "platId_dataType" to the last sent frames by serial number, oldest first.
     */
    private final Map<String, Map<Integer, byte[]>> plateDataTypeMsg = new ConcurrentHashMap<>();

    /**
     * 位置数量加1, 首次统计时记录开始时间
     */
    public static void addLoncationCount(String plat) {
        LOCATION_COUNT_MAP.compute(plat, (key, json) -> {
            if (json == null) {
                json = new JSONObject();
            }
            if (!json.containsKey("beginTime")) {
                json.put("beginTime", SystemTimeClock.nowSecondTimestamp());
            }
            json.put("count", json.getIntValue("count") + 1);
            return json;
        });
    }

    /**
     * 重新开始统计: 开始时间为当前时间, 数量为0
     */
    public static void initLoncationCount(String plat) {
        JSONObject json = new JSONObject();
        json.put("beginTime", SystemTimeClock.nowSecondTimestamp());
        json.put("count", 0);
        LOCATION_COUNT_MAP.put(plat, json);
    }

    /**
     * Records the serial number given for this data type, so its sequence continues from it.
     */
    public void setDataTypeMsgSn(String plat, int dataType, Integer msgSn, Long now) {
        if (msgSn == null) {
            return;
        }
        dataTypeMsgSn.put(plat + "_" + dataType, msgSn);
    }

    /**
     * Next serial number of this platform's sequence for the data type (1 for the first).
     */
    public Integer getDataTypeMaxMsgSn(String plat, int dataType, Long now) {
        return dataTypeMsgSn.merge(plat + "_" + dataType, 1, (last, one) -> last + 1);
    }

    /**
     * Next serial number of this platform's 1078 answer sequence (1 for the first).
     */
    public Integer get1078SN(String plat) {
        return msgSn1078.merge(plat, 1, (last, one) -> last + 1);
    }

    /**
     * 缓存已发送报文用于补发(0x9303), 每个平台、每个数据类型只保留最近的 RESEND_FRAME_SIZE 条
     */
    public void setPlateDataTypeMsgSn(String plat, int dataType, Integer msgSn, byte[] frame) {
        if (msgSn == null) {
            return;
        }
        Map<Integer, byte[]> frames = plateDataTypeMsg.computeIfAbsent(plat + "_" + dataType,
                key -> new LinkedHashMap<>() {
                    @Override
                    protected boolean removeEldestEntry(Map.Entry<Integer, byte[]> eldest) {
                        return size() > RESEND_FRAME_SIZE;
                    }
                });
        synchronized (frames) {
            // A serial sent again moves to the newest place.
            frames.remove(msgSn);
            frames.put(msgSn, frame);
        }
    }

    /**
     * Cached frames of the data type whose serial is in [startSn, endSn], in the order they were sent.
     */
    public List<byte[]> getPlateDataTypeMsg(String plat, int dataType, int startSn, int endSn) {
        List<byte[]> result = new ArrayList<>();
        Map<Integer, byte[]> frames = plateDataTypeMsg.get(plat + "_" + dataType);
        if (frames == null) {
            return result;
        }
        synchronized (frames) {
            frames.forEach((sn, frame) -> {
                if (sn >= startSn && sn <= endSn) {
                    result.add(frame);
                }
            });
        }
        return result;
    }
}
