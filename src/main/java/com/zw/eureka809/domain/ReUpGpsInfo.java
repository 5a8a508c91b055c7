/*
 * Buffers positions for one vehicle and, once five are collected, wraps them as a 0x1203
 * sub-message inside a 0x1200 T809 message and puts it on the send queue. The synchronized add
 * method does all the work, so concurrent callers cannot interleave partial batches. The buffer is
 * set back to null after each send.
 */
package com.zw.eureka809.domain;

import com.alibaba.fastjson2.JSON;
import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.body.MainVehicleInfo;
import com.zw.common.domain.t809.body.module.ReGpsInfo;
import com.zw.common.domain.t809.body.module.T809GpsInfo;
import com.zw.common.domain.t809.body.module.VehicleGps;
import com.zw.common.utils.MsgUtil;
import com.zw.common.utils.T809ConstantUtil;
import com.zw.eureka809.queue.T809MessageQueue;

import lombok.Data;

/**
 * @description:批量上传定位信息
 */
@Data
public class ReUpGpsInfo {
    private String externalVehicleId;
    private String vehicleNo;
    private Integer vehicleColor;
    private Integer dataType = 0x1203;
    private Integer dataLength = 1;
    private Integer sum = 0;
    private ReGpsInfo gpsInfoList;

    /**
     * 判断包数量小于等于4时添加包数据
     * 凑满5条时组包发送，大于4则重新开始组包
     */
    public synchronized void addGpsInfo(String t809PlatId,Integer protocolType,T809GpsInfo info) {
        // The first position, or the first after a send, creates the list and returns without
        // checking the count.
        if (gpsInfoList == null){
            gpsInfoList = new ReGpsInfo();
            gpsInfoList.addVehicleGps(info.getGps());
            return;
        }
        // A count of 0 to 4 takes one more position, and only reaching exactly 5 falls through to
        // sending; a list already above 4 is dropped and restarted with this position.
        if (gpsInfoList.getGnssCnt() <= 4){
            gpsInfoList.addVehicleGps(info.getGps());
            if (gpsInfoList.getGnssCnt() < 5) return;
        } else {
            gpsInfoList = new ReGpsInfo();
            gpsInfoList.addVehicleGps(info.getGps());
            return;
        }
        MainVehicleInfo vehicleInfo = new MainVehicleInfo();
        vehicleInfo.setVehicleNo(vehicleNo);
        vehicleInfo.setVehicleColor(vehicleColor);
        vehicleInfo.setDataType(0x1203);
        // Under the 2019 protocol each position adds 50 plus its own data length, otherwise a
        // fixed 36; for example, five positions without 2019 give 1 + 5×36 = 181.
        int dataLength = 1;
        for (VehicleGps gps : gpsInfoList.getGpsList()) {
            if (T809ConstantUtil.get2019ProtocolType(protocolType)){
                dataLength += 50+gps.getDataLength();
                continue;
            }
            dataLength += 36;
        }
        vehicleInfo.setDataLength(dataLength);
        // Serialises the batch and parses it back into a generic JSON object for the data field.
        vehicleInfo.setData(JSON.parseObject(JSON.toJSONString(gpsInfoList)));
        T809Message t809Message = MsgUtil.getT809Message(0x1200, vehicleInfo);
        t809Message.getMsgHead().setPlatId(t809PlatId);
        T809MessageQueue.sendMsg(t809Message);
        gpsInfoList = null;
    }
}
