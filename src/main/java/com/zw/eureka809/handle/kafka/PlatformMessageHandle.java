/*
 * Converts a Message's data into a T809Message, stamps the header with the matching platform's
 * center id, server IP and id, and forwards it to that platform's main channel. When t809Manager
 * reports the main channel is not ready, the message goes to the static T809MessageQueue instead.
 * Location reports are first passed to locationHandle, which may send them to ReUpGpsInfoManager
 * rather than forwarding them.
 */
package com.zw.eureka809.handle.kafka;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.zw.common.domain.message.Message;
import com.zw.common.domain.message.MsgDesc;
import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.domain.t809.body.MainVehicleInfo;
import com.zw.common.domain.t809.body.module.T809GpsInfo;
import com.zw.common.utils.DateTimeUtil;
import com.zw.eureka809.domain.ChannelInfo;
import com.zw.eureka809.manager.ReUpGpsInfoManager;
import com.zw.eureka809.manager.T809Manager;
import com.zw.eureka809.queue.T809MessageQueue;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component
public class PlatformMessageHandle {
    private final T809Manager t809Manager;

    public PlatformMessageHandle(T809Manager t809Manager) {
        this.t809Manager = t809Manager;
    }

    public void handle(Message message) {
        MsgDesc msgDesc = message.getDesc();
        // Serializing and reparsing converts whatever object type the data holds into a
        // T809Message.
        T809Message t809Message = JSON.parseObject(JSON.toJSONString(message.getData()), T809Message.class);
        T809PlatformParam platForm = t809Manager.getPlatformInfoByPlateId(msgDesc.getT809PlatId());

        // Messages are dropped silently when no platform is found or its id differs from the
        // requested one.
        if(Objects.isNull(platForm) || !Objects.equals(platForm.getId(), msgDesc.getT809PlatId())) {
            return;
        }

        String plateId = platForm.getId();
        int centerId = platForm.getCenterId();
        String mainIp = platForm.getIp();



        t809Message.getMsgHead().setMsgGNSSCenterId(centerId);
        t809Message.getMsgHead().setServerIp(mainIp);

        t809Message.getMsgHead().setPlatId(plateId);


        // The header is stamped before this check, so queued messages already carry the platform's
        // values.
        if(!t809Manager.isSendMessageToMainChannel(plateId)) {
            // 放入缓存队列
            T809MessageQueue.sendMsg(t809Message);
            return;
        }

        if(locationHandle(t809Message, platForm, msgDesc)) {
            return;
        }

        t809Manager.sendMessageToMainChannel(t809Message, plateId);
    }

    /**
     * Returns true when it has dealt with the message itself, either forwarded or set aside for
     * re-upload, and false for anything other than id 0x1200 with data type 0x1202.
     */
    private boolean locationHandle(T809Message t809Message, T809PlatformParam platform, MsgDesc msgDesc) {
        if(!Objects.equals(t809Message.getMsgHead().getMsgID(), 0x1200)) {
            return false;
        }

        MainVehicleInfo mainVehicleInfo = JSON.parseObject(JSON.toJSONString(t809Message.getMsgBody()), MainVehicleInfo.class);

        if(!Objects.equals(mainVehicleInfo.getDataType(), 0x1202)) {
            return false;
        }

        String plateId = platform.getId();

        ChannelInfo channelInfo = t809Manager.getMainChannelInfo(plateId);

        T809GpsInfo info = JSON.parseObject(JSONObject.toJSONString(mainVehicleInfo.getData()), T809GpsInfo.class);

        // positions older than the last successful connection are queued for re-upload
        if (Objects.nonNull(info.getGps()) && StringUtils.isNotEmpty(info.getGps().getLocationTime())) {
            Long gpsTimeL = DateTimeUtil.convertToSecondTimestamp(info.getGps().getLocationTime());
            // Positions older than the channel's success time are handed over instead of sent,
            // e.g. success time 1000 with location time 990.
            if (gpsTimeL < channelInfo.getSuccessTime()) {
                ReUpGpsInfoManager.addGpsInfo(mainVehicleInfo, msgDesc.getT809PlatId(), platform.getProtocolType());
                return true;
            }
        }
        // Positions with no time, or at or after the success time, are sent directly; returning
        // true stops handle from sending them again.
        t809Manager.sendMessageToMainChannel(t809Message, plateId);
        return true;
    }
}
