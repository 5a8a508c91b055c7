/*
 * Runs the periodic jobs for every configured platform, and each job reads the platform list from
 * T809Manager and acts per platform. The jobs queue history locations for re-upload and start a
 * SendMessageWorker on the executor pool when queued messages exist and the main channel can send.
 * They restart the Kafka fetch thread when none exists and the cache is under its limit, reconnect
 * links and send online-status notices. They also log Kafka freshness every two hours with email
 * alerts and send position-count statistics. The jobs share state only through T809Manager,
 * T809MessageQueue, PublicVariable and SystemCache.
 */
package com.zw.eureka809.task;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.domain.t809.body.TotalSendBreak;
import com.zw.common.utils.DateTimeUtil;
import com.zw.common.utils.MsgUtil;
import com.zw.common.utils.SystemTimeClock;
import com.zw.common.utils.T809ConstantUtil;
import com.zw.eureka809.cache.VehicleColorUtil;
import com.zw.eureka809.common.PublicVariable;
import com.zw.eureka809.component.F3ExecutorPoolCom;
import com.zw.eureka809.component.SystemCache;
import com.zw.eureka809.manager.KafkaThreadManager;
import com.zw.eureka809.manager.T809ClientManager;
import com.zw.eureka809.manager.T809Manager;
import com.zw.eureka809.queue.T809MessageQueue;
import com.zw.eureka809.utils.EmailUtil;
import com.zw.eureka809.work.SendMessageWorker;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * 定时执行逻辑指令
 *
 */
@Component
public class QuartScheduledService {

    private static final Logger log = LoggerFactory.getLogger(QuartScheduledService.class);

    private EmailUtil emailUtil;
    public T809Manager t809Manager;
    private T809ClientManager clientManager;
    private F3ExecutorPoolCom f3ExecutorPoolCom;
    private KafkaThreadManager kafkaThreadManager;

    @Autowired
    public void setEmailUtil(EmailUtil emailUtil) {
        this.emailUtil = emailUtil;
    }

    @Autowired
    public void setT809Manager(T809Manager t809Manager) {
        this.t809Manager = t809Manager;
    }

    @Autowired
    public void setClientManager(T809ClientManager clientManager) {
        this.clientManager = clientManager;
    }

    @Autowired
    public void setF3ExecutorPoolCom(F3ExecutorPoolCom f3ExecutorPoolCom) {
        this.f3ExecutorPoolCom = f3ExecutorPoolCom;
    }

    @Autowired
    public void setKafkaThreadManager(KafkaThreadManager kafkaThreadManager) {
        this.kafkaThreadManager = kafkaThreadManager;
    }

    /**
     * 实时补传服务
     */
    @Scheduled(fixedDelay = 10000)//10秒检测
    public void reUpHistoryLocationWorker(){
        // Fixed delay counts from the end of the previous run, so a slow pass over many platforms
        // delays the next pass instead of overlapping it.
        t809Manager.getAllPlatformIdList().forEach(platformId->{
            t809Manager.toQueueT809UpEexMsgHistoryLocation(platformId);
        });
    }

    /**
     * 补传缓存消息:
     * 存在待发送数据且主链路可发送时,开启补传线程
     */
    @Scheduled(fixedDelay = 3000)//3秒执行一次
    public void overtimeToMessageWorker(){
        t809Manager.getAllPlatformIdList().forEach(platformId->{
            try{
                int dataCount = T809MessageQueue.getQueueNewCount(platformId);
                // Both conditions must hold: a platform with no new queued messages, or whose main
                // channel cannot send now, is skipped until the next three-second pass.
                if(dataCount<1 || !t809Manager.isSendMessageToMainChannel(platformId)){
                    return;
                }
                // A worker is started only when createReissueWork returns true; on false the
                // platform waits for a later pass.
                if(!t809Manager.createReissueWork(platformId)){
                    return;
                }
                //新的线程进行处理
                String runnableName = "REISSUE_MESSAGE_T809_" + platformId+"-"
                        +DateTimeUtil.getNowTimeToyymmddhhmmss();
                //生成消费者线程
                SendMessageWorker consumerThread = new SendMessageWorker(t809Manager,platformId,runnableName);
                // The worker name joins the platform id and the current timestamp, so each launch
                // gets its own label in the pool and in the log.
                f3ExecutorPoolCom.getF3ExecutorPool().executeRunnable(runnableName, consumerThread);
                log.info("线程:{} 开启,预计补传消费数据:{}",runnableName,dataCount);
            } catch (Exception ex) {
                // The catch sits inside the per-platform lambda, so an error for one platform does
                // not stop the remaining platforms in this pass.
                log.error("监控获取kafka消息线程状态异常:{}", ex.getMessage(), ex);
            }
        });
    }

    /**
     * 每2个小时执行一次
     * 打印各平台最后一次获取kafka数据的情况,疑似异常时发送邮件
     */
    @Scheduled(cron = "0 0 0/2 * * *")
    public void printPlatformInfo(){
        // Times here are in seconds, so the 300 threshold below means five minutes.
        Long nowTime = SystemTimeClock.nowSecondTimestamp();
        t809Manager.getAllPlatformList().forEach(platForm ->{
            String plateId=platForm.getPlatformParam().getId();
            // -1 marks a platform that has never recorded a Kafka fetch.
            Long lastGetTime = PublicVariable.GET_KAFKA_LAST_TIME_CACHE.getOrDefault(plateId,-1L);
            long timeDifference = nowTime - lastGetTime;
            //接入平台对接码
            String centerId = String.valueOf(platForm.getPlatformParam().getCenterId());
            String message = "正常";
            String lastTime = DateTimeUtil.formatSecondsToBCD(lastGetTime);
            // A platform that has never fetched is logged with a difference of 0 and sends no
            // email. Otherwise a gap above 300 sends an alert email and marks the log line as
            // suspect. For example, a last fetch at 1000 and now at 1400 gives 400, which alerts.
            if(lastGetTime<0){
                message = "平台暂未获取消息";
                timeDifference=0L;
            }else if(timeDifference>300){
                message = "疑是异常";
                String errorMsg = "最后一次刷新kafka数据时间:"+ lastTime + ",距当前时间相差:"+ timeDifference;
                emailUtil.sendEmail("平台["+platForm.getPlatformParam().getPlatformName()+"|"+centerId+"]转发数据疑是异常", errorMsg);
            }
            log.info("平台:{}|{}|{};最后一次刷新kafka数据时间:{},距当前时间相差:{};{}",
                    plateId,platForm.getPlatformParam().getPlatformName(),centerId,lastTime,timeDifference,message);
        });
    }

    /**
     * 重连主从链路(防止出现主从链路异常断开的情况)
     */
    @Scheduled(fixedDelay = 30000)
    public void reconnectionMainLink() {
        // The colour table is reinitialised on every 30-second pass, before any platform is
        // handled.
        VehicleColorUtil.initColor();
        t809Manager.getAllPlatformList().forEach(platForm ->{
            T809PlatformParam platformParam = platForm.getPlatformParam();
            String platformId = platformParam.getId();
            // The client is restarted only for platforms where isAllowMainLink returns true.
            if(t809Manager.isAllowMainLink(platformId)){
                log.info("[{}]({})客户端进行断线重连:{}", platformParam.getIp(), platformParam.getCenterId(), platformId);
                clientManager.startT809Client(platformParam);
            }
            //链路处于上线状态时,通知平台状态信息
            if (platformParam.getMainStatus() == 1) {
                // Notices go out on every pass while a status is 1. The main-status notice passes
                // 1 and the branch-status notice passes 2, both with 9.
                t809Manager.noticPlatformStatusInfo(platformParam, 1, 9);
            }
            if (platformParam.getBranchStatus() == 1) {
                t809Manager.noticPlatformStatusInfo(platformParam, 2, 9);
            }
        });
    }

    /**
     * 启动10秒后,每间隔15秒检查一次kafka消息获取线程状态;(防止kafka意外退出后无法再次拉KAFKA消息)
     * 如果当前不存在kafka消息获取线程且缓存数据未超限,开启新的kafka线程;
     */
    @Scheduled(initialDelay = 10_000, fixedDelay = 15_000)
    public void overtimeKafkaWorker() {
        t809Manager.getAllPlatformList().forEach(platForm ->{
            try {
                String plateId=platForm.getPlatformParam().getId();
                //适用平台接入码
                T809PlatformParam platformParam = platForm.getPlatformParam();
                int centerId = platformParam.getCenterId();
                //接入码是否允许主链路下发,允许下发才逻辑处理
                boolean isAllowWirteMessage = t809Manager.isSendMessageToMainChannel(plateId);
                // Kafka fetching is started only for platforms that can currently send on the main
                // channel.
                if(!isAllowWirteMessage){
                    return;
                }
                //获取当前平台是否存在kafka获取数据线程
                boolean isExist = PublicVariable.isExistByPlatformId(plateId);
                // A platform that already has a fetch thread is left alone.
                if(isExist){
                    return;
                }
                //是否超限,判断缓存数据数量是否允许继续获取
                boolean isAllowGetKafka = T809MessageQueue.isAllowGetKafka(plateId);
                // A thread is opened only when the platform's message cache is under its limit;
                // otherwise this pass only logs, and the next try comes 15 seconds later.
                if(isAllowGetKafka){
                    //开启kafka获取数据线程
                    kafkaThreadManager.openT809KafkaThread(plateId,centerId,false);
                }else{
                    log.info("平台:{},接入码:{},缓存数据超限，暂不进行获取新的数据",plateId,centerId);
                }
            } catch (Exception ex) {
                log.error("监控获取kafka消息线程状态异常:{}", ex.getMessage(), ex);
            }
        });
    }

    /**
     * 发送车辆位置数量的统计信息(方便对里程提供排查数据)
     */
    @Scheduled(cron = "${scheduled.sxUpTotalSendBackMsg}")
    public void sendLocationCount(){
        // Only platforms present in the location-count cache are reported, and any without a
        // matching platform parameter are skipped.
        SystemCache.LOCATION_COUNT_MAP.keySet().forEach(plateId->{
            T809PlatformParam param = t809Manager.getT809PlatformParamByPlateId(plateId);
            if(Objects.isNull(param)){
                return;
            }
            JSONObject json = SystemCache.LOCATION_COUNT_MAP.get(plateId);
            TotalSendBreak totalSendBreak = new TotalSendBreak();
            // The reported window runs from the cached beginTime up to now, in seconds, with the
            // cached count as the total.
            totalSendBreak.setEndTime(SystemTimeClock.nowSecondTimestamp());
            totalSendBreak.setStartTime(json.getLong("beginTime"));
            totalSendBreak.setTotal(json.getInteger("count"));
            log.info("T809发送[{}][{}]位置信息统计:{}",param.getIp(),param.getCenterId(),
                    JSON.toJSONString(totalSendBreak));
            //消息的ID号
            int msgId = 0;
            // Protocol type 4 uses message id 0x1103 and 2019 protocol types use 0x9101. Any other
            // type keeps 0, so nothing is sent.
            if(param.getProtocolType()==4) {
                msgId =0x1103;
            }else if(T809ConstantUtil.get2019ProtocolType(param.getProtocolType())){
                msgId =0x9101;
            }
            if(msgId>0){
                T809Message message = MsgUtil.getT809Message(msgId, param.getCenterId(), totalSendBreak);
                t809Manager.sendMessageToMainChannel(message, plateId);
            }
        });
    }
}
