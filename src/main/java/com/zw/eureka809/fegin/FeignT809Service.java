/*
 * Receives platform commands as a JSON Message posted to /receivef3/message, looks up the T809
 * platform settings by the platform id in the description, and dispatches on the message id. Some
 * ids start or stop servers and main links through T809Manager and T809ClientManager. Others
 * adjust the body and forward the T809Message to the platform's main channel. Id 0x1200 goes to
 * downExgMsg, which dispatches again on the body's data type and updates exchange, driver and
 * waybill state before forwarding. The endpoint answers "success" in every case, including unknown
 * platforms and exceptions, which are only logged.
 */
package com.zw.eureka809.fegin;

import com.alibaba.fastjson2.JSON;
import com.zw.common.domain.message.Message;
import com.zw.common.domain.message.MsgDesc;
import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.domain.t809.body.AgingPwdUpData;
import com.zw.common.domain.t809.body.MainVehicleInfo;
import com.zw.common.domain.t809.body.module.ElectronicWaybill;
import com.zw.common.domain.t809.body.module.T809DriverInfo;
import com.zw.common.utils.JsonUtil;
import com.zw.eureka809.manager.ExchangeManager;
import com.zw.eureka809.manager.T809ClientManager;
import com.zw.eureka809.manager.T809Manager;
import com.zw.eureka809.manager.T809MsgUpManager;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/receivef3")
public class FeignT809Service {
    private static final Logger log = LoggerFactory.getLogger(FeignT809Service.class);
    private final T809Manager t809Manager;
    private final ExchangeManager exchangeManager;

    private final T809ClientManager clientManager;

    public FeignT809Service(T809Manager t809Manager, ExchangeManager exchangeManager, T809ClientManager clientManager) {
        this.t809Manager = t809Manager;
        this.exchangeManager = exchangeManager;
        this.clientManager = clientManager;
    }

    @RequestMapping(value = "/message", method = RequestMethod.POST)
    public String revMessage(@RequestParam("msg") String msg) {
        try {
            Message message = JSON.parseObject(msg, Message.class);
            MsgDesc desc = message.getDesc();
            Integer msgId = desc.getMsgID();
            T809Message t809Message = null;
            List<T809Message> t809MessageList = null;

            log.info("接收平台指令信息:{}", msg);

            T809PlatformParam platformParam = t809Manager.getT809PlatformParamByPlateId(desc.getT809PlatId());

            // An unknown platform is dropped, yet the caller still receives "success".
            if(platformParam ==  null) {
                log.error("未找到发送消息809-[{}]的配置信息", desc.getT809PlatId());
                return "success";
            }

            // a batch message carries a list of T809 messages
            if (msgId == 81920) {
                // 81920 equals 0x14000, so this list is what case 0x14000 iterates; for every
                // other id t809Message is used and t809MessageList stays null.
                t809MessageList = JsonUtil.castList(message.getData(), T809Message.class);
            } else {
                t809Message = JsonUtil.cast(message.getData(), T809Message.class);
                // Server IP and center id in the header are replaced with the platform's
                // configured values before any forwarding.
                t809Message.getMsgHead().setServerIp(platformParam.getIp());
                t809Message.getMsgHead().setMsgGNSSCenterId(platformParam.getCenterId());
            }

            switch (msgId) {
                // These four ids only use the platform id from desc; the parsed t809Message is not
                // sent.
                case 0x0C03:
                    t809Manager.startT809Server(desc.getT809PlatId());
                    break;
                case 0x0D03:
                    t809Manager.closeT809Server(desc.getT809PlatId());
                    break;
                case 0x1001:
                    clientManager.startT809Main(desc.getT809PlatId());
                    break;
                case 0x1003:
                    clientManager.stopT809Main(desc.getT809PlatId());
                    break;
                case 0x1008:
                    t809Manager.invalidateBranchChannel(desc.getT809PlatId(), 2);
                    break;
                case 0x1200:
                    downExgMsg(t809Message, desc, platformParam);
                    break;
                case 0x1300:
                case 0x1400:
                case 0x1600:
                case 0x1701:
                case 0x1C00:
                case 0x1F00:
                case 0x8606:
                    t809Manager.sendMessageToMainChannel(t809Message, platformParam.getId());
                    break;
                case 0x1500:
                case 0x1800:
                case 0x1802:
                case 0x1900:
                case 0x1A00:
                case 0x1B00:
                    // The body is recast to MainVehicleInfo so the source data type and sequence
                    // number from desc can be attached; a null sequence number becomes 0.
                    MainVehicleInfo info = JsonUtil.cast(t809Message.getMsgBody(), MainVehicleInfo.class);
                    info.setSourceDataType(desc.getSourceDataType());
                    info.setSourceMsgSn(desc.getSourceMsgSn() == null ? 0 : desc.getSourceMsgSn());
                    t809Message.setMsgBody(info);
                    t809Manager.sendMessageToMainChannel(t809Message, platformParam.getId());
                    break;
                case 0x1700:
                    AgingPwdUpData agingPwdUpData = JsonUtil.cast(t809Message.getMsgBody(), AgingPwdUpData.class);
                    // The authorization codes are written into the parameters of the platform
                    // object returned by getT809PlatFormByPlatId, a separate lookup from the
                    // platformParam used for forwarding.
                    t809Manager.getT809PlatFormByPlatId(desc.getT809PlatId()).getPlatformParam().setAuthorizeCode1(agingPwdUpData.getAuthorizeCode1());
                    t809Manager.getT809PlatFormByPlatId(desc.getT809PlatId()).getPlatformParam().setAuthorizeCode2(agingPwdUpData.getAuthorizeCode2());
                    t809Manager.sendMessageToMainChannel(t809Message, platformParam.getId());
                    break;
                case 0x14000:
                    // Each batch element is forwarded as it was parsed; unlike the single-message
                    // path, their headers are not rewritten with the platform IP and center id.
                    for(T809Message temp : t809MessageList) {
                        t809Manager.sendMessageToMainChannel(temp, platformParam.getId());
                    }
                    break;
                // Ids not listed are parsed but neither forwarded nor acted on.
                default:
                    break;
            }
        } catch (Exception e) {
            log.error("接收平台指令异常:{}", e.getMessage(), e);
        }
        return "success";
    }

    /**
     * Dispatches on the body's data type rather than the message id; unlisted data types are
     * dropped without forwarding.
     */
    private void downExgMsg(T809Message t809Message, MsgDesc desc, T809PlatformParam platformParam) {
        MainVehicleInfo info = JsonUtil.cast(t809Message.getMsgBody(), MainVehicleInfo.class);
        int type = info.getDataType();
        switch (type){
            case 0x1201:
            case 0x1205:
            case 0x1206:
            case 0x1240:
            case 0x1241:
            case 0x1242:
                t809Manager.sendMessageToMainChannel(t809Message, platformParam.getId());
                break;
            case 0x1203:
                // This data type is not forwarded; only the platform id is passed on to request
                // queued history locations.
                t809Manager.toQueueT809UpEexMsgHistoryLocation(desc.getT809PlatId());
                break;
            case 0x1207:
                // The vehicle's exchange info is registered and exchange marked active before the
                // message goes out.
                exchangeManager.addExchangeInfo(info);
                exchangeManager.setActive(true);
                t809Manager.sendMessageToMainChannel(t809Message, platformParam.getId());
                break;
            case 0x1208:
            case 0x1209:
                // Removal uses the key vehicle number, a hyphen, then color, e.g. vehicle A123
                // with color 2 gives "A123-2".
                exchangeManager.removeExchangeInfo(info.getVehicleNo() + "-" + info.getVehicleColor());
                t809Manager.sendMessageToMainChannel(t809Message, platformParam.getId());
                break;
            case 0x120A:
            case 0x120C:
                // Driver info is cached by vehicle number in a shared static map; a later message
                // for the same vehicle replaces the earlier entry.
                T809MsgUpManager.t809DriverInfoMap.put(info.getVehicleNo(), JsonUtil.cast(info.getData(), T809DriverInfo.class));
                info.setSourceDataType(desc.getSourceDataType());
                info.setSourceMsgSn(desc.getSourceMsgSn());
                t809Message.setMsgBody(info);
                t809Manager.sendMessageToMainChannel(t809Message, platformParam.getId());
                break;

            case 0x120B:
            case 0x120D:
                ElectronicWaybill electronicWaybill = JsonUtil.cast(info.getData(), ElectronicWaybill.class);
                T809MsgUpManager.electronicWaybillMap.put(info.getVehicleNo(), electronicWaybill);
                // Data length is the waybill length plus 4, e.g. a waybill length of 100 gives
                // 104.
                info.setDataLength(electronicWaybill.getEwaybillLength() + 4);
                info.setSourceDataType(desc.getSourceDataType());
                info.setSourceMsgSn(desc.getSourceMsgSn());
                t809Message.setMsgBody(info);
                t809Manager.sendMessageToMainChannel(t809Message, platformParam.getId());
                break;
            default:
                break;
        }
    }
}
