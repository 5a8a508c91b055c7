/*
 * Holds the in-memory state for JT/T 809 forwarding. It keeps cached platform settings loaded
 * through T809SettingDao, per-platform main and branch link ChannelInfo maps, a host/centerId to
 * platform id lookup, a remote-address to platform id Caffeine cache, and the set of platforms
 * with reissue work. Link handlers move a platform through createMainLinking, updateMainChannel,
 * loginSuccess and branchChannelSuccess; each step persists status through the DAO, updates the
 * cached param and sends status notices through FeginClient. Sends go through
 * isSendMessageToMainChannel, and when the main channel is unusable a T809Message is put on
 * T809MessageQueue instead. closeT809Server tears down both links, and selfCheck prunes stale
 * channel entries every 30 seconds.
 */
package com.zw.eureka809.manager;

import cn.hutool.core.collection.ConcurrentHashSet;

import com.alibaba.fastjson2.JSON;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.github.benmanes.caffeine.cache.LoadingCache;
import com.zw.common.domain.instruct.DeviceInstruct;
import com.zw.common.domain.message.Message;
import com.zw.common.domain.message.MsgDesc;
import com.zw.common.domain.t808.T808Message;
import com.zw.common.domain.t808.T808MsgHead;
import com.zw.common.domain.t809.PlatformStatusInfoVto;
import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.T809MsgHead;
import com.zw.common.domain.t809.T809PlatForm;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.domain.t809.body.BranchClose;
import com.zw.common.domain.t809.body.MainBreak;
import com.zw.common.domain.t809.body.MainVehicleInfo;
import com.zw.common.domain.t809.body.module.ReGpsInfo;
import com.zw.common.kafka.queue.KafkaProducerQueue;
import com.zw.common.paasenum.MessageSendTypeEnum;
import com.zw.common.status.F3Status;
import com.zw.common.status.F3StatusRecorder;
import com.zw.common.status.ForwardType;
import com.zw.common.utils.MsgUtil;
import com.zw.common.utils.SystemTimeClock;
import com.zw.eureka809.common.PublicVariable;
import com.zw.eureka809.dao.T809SettingDao;
import com.zw.eureka809.domain.ChannelInfo;
import com.zw.eureka809.domain.ReUpGpsInfo;
import com.zw.eureka809.fegin.FeginClient;
import com.zw.eureka809.queue.T809MessageQueue;

import io.netty.channel.Channel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class T809Manager {
    private static final Logger log = LoggerFactory.getLogger(T809Manager.class);

    /**
     * Platform id to T809PlatForm. Entries are filled by putT809PlatformParam and by DB misses,
     * and removed when a lookup finds stopMain or when closeT809Server runs. Unlike the other maps
     * this is an instance field.
     */
    private final Map<String, T809PlatForm> PLATFORM_INFO_CACHE = new ConcurrentHashMap<>();

    /**
     * Remote address string (Channel.remoteAddress().toString()) to platform id. It is built in
     * init() with at most 200 entries, each expiring 30 minutes after its last access.
     */
    private LoadingCache<String, String> CHANNEL_TO_PLATFORM_CACHE;

    /**
     * Keys are either "ip:centerId" or a bare centerId string, and both map to a platform id.
     * getPlatformIdByHostAndCenterId tries the first form and then the second.
     */
    private static final Map<String, String> PLATFORM_HOST_CENTER_CACHE = new ConcurrentHashMap<>();

    /**
     * Platform ids whose reissue work is marked as running. Entries are added by createReissueWork
     * and removed by invalidateReissueWork.
     */
    private static final Set<String> REISSUE_MESSAGE_STATUS = new ConcurrentHashSet<>();

    /**
     * Main link ChannelInfo per platform id. An entry is only present after a create/success/add
     * call stores one; getMainChannelInfo returns an unstored default otherwise.
     */
    private static final Map<String, ChannelInfo> PLATFORM_MAIN_CHANNEL_IFNO = new ConcurrentHashMap<>();
    /**
     * Branch link counterpart of the main-link map, with the same storage rules, used by
     * getBranchChannelInfo and selfCheck.
     */
    private static final Map<String, ChannelInfo> PLATFORM_BRANCH_CHANNEL_IFNO = new ConcurrentHashMap<>();

    @Autowired
    private KafkaProducerQueue producerQueue;

    @Autowired
    private FeginClient feginClient;


    @Autowired
    private T809SettingDao t809SettingDao;

    @Autowired
    private F3StatusRecorder f3StatusRecorder;

    /**
     * Reads only what is already cached and never loads from the DB. A platform is kept only when
     * its param is present, stopMain is false and mainClient equals 1.
     */
    public List<T809PlatForm> getAllPlatformList() {
        List<T809PlatForm> t809PlatFormList = new ArrayList<>();
        PLATFORM_INFO_CACHE.values().forEach(value -> {
            if (Objects.isNull(value.getPlatformParam())) {
                return;
            }
            if (value.getPlatformParam().isStopMain() || !Objects.equals(value.getPlatformParam().getMainClient(), 1)) {
                return;
            }
            t809PlatFormList.add(value);
        });
        return t809PlatFormList;
    }

    /**
     * 获取可转发的platform Id 列表
     */
    public List<String> getAllPlatformIdList() {
        // The ids pass through the same filter as getAllPlatformList, so a platform whose
        // mainClient is 0 or 2 is left out.
        List<String> platformIdList = new ArrayList<>();
        getAllPlatformList().forEach(value -> {
            platformIdList.add(value.getPlatformParam().getId());
        });
        return platformIdList;
    }


    public void removeChannelToPlatformId(Channel channel) {
        // A null channel or remote address is ignored. Otherwise the address key is invalidated so
        // a replaced or closed link no longer resolves to the platform.
        if (Objects.isNull(channel) || Objects.isNull(channel.remoteAddress())) {
            return;
        }
        CHANNEL_TO_PLATFORM_CACHE.invalidate(channel.remoteAddress().toString());
    }

    /**
     * 组装809上传消息未发送的补全消息,并投入队列
     */
    public void toQueueT809UpEexMsgHistoryLocation(String plateId) {
        // Runs only when the platform passes the main-link availability rules and its main channel
        // is currently writable. Buffered GPS records are forwarded only if the last record time
        // is within 3 seconds of now: with now=1000, last=998 gives 2 and proceeds, while last=990
        // gives 10 and returns without clearing.
        try {
            T809PlatformParam platformParam = getPlatformInfoByPlateId(plateId);
            if (!isSendMessageToMainChannel(plateId) || Objects.isNull(platformParam)) {
                return;
            }
            long nowTime = SystemTimeClock.nowSecondTimestamp();
            long lastTime = ReUpGpsInfoManager.getLastTimeByPlateId(plateId);
            if (nowTime - lastTime > 3) {
                return;
            }
            Map<String, ReUpGpsInfo> infoMap = ReUpGpsInfoManager.getReInfo(plateId);
            // The buffer is cleared before the empty check, so records taken here are queued once
            // and are not seen by a later call.
            ReUpGpsInfoManager.clear(plateId);
            if (Objects.isNull(infoMap) || infoMap.keySet().isEmpty()) {
                return;
            }
            // Each record gets its own try, so one malformed entry is logged and the remaining
            // entries are still queued.
            infoMap.keySet().forEach(infoId -> {
                try {
                    ReUpGpsInfo reUpGpsInfo = infoMap.get(infoId);
                    ReGpsInfo reGpsInfo = reUpGpsInfo.getGpsInfoList();
                    if (Objects.isNull(reGpsInfo)) {
                        return;
                    }
                    MainVehicleInfo vehicleInfo = new MainVehicleInfo();
                    vehicleInfo.setVehicleNo(reUpGpsInfo.getVehicleNo());
                    vehicleInfo.setVehicleColor(reUpGpsInfo.getVehicleColor());
                    vehicleInfo.setDataType(reUpGpsInfo.getDataType());
                    // The JSON round trip turns the ReGpsInfo into a fastjson JSONObject for the
                    // generic data field.
                    vehicleInfo.setData(JSON.parseObject(JSON.toJSONString(reGpsInfo)));
                    T809Message t809Message = MsgUtil.getT809Message(4608, vehicleInfo);
                    // The header's platform id, GNSS centre id and protocol type come from the
                    // cached platform param. The message is queued rather than written to the
                    // channel here.
                    t809Message.getMsgHead().setPlatId(plateId);
                    t809Message.getMsgHead().setMsgGNSSCenterId(platformParam.getCenterId());
                    t809Message.getMsgHead().setProtocolType(platformParam.getProtocolType());
                    T809MessageQueue.sendMsg(t809Message);
                } catch (Exception ex) {
                    log.error("组装补传809消息异常:{}", ex.getMessage(), ex);
                }
            });
        } catch (Exception ex) {
            log.error("组装补传809消息异常:{}", ex.getMessage(), ex);
        }

    }


    /**
     * Applies no availability rules: stopped or paused platforms still return their param. Channel
     * lookups and status updates rely on this so they keep working while a link is shutting down.
     */
    public T809PlatformParam getT809PlatformParamByPlateId(String plateId) {
        if (StringUtils.isBlank(plateId)) {
            return null;
        }
        T809PlatForm t809PlatForm = getT809PlatFormByPlatId(plateId);
        if (t809PlatForm == null) {
            return null;
        }
        return t809PlatForm.getPlatformParam();
    }


    /**
     * linkType 1 follows the same main-link rules as the one-argument overload. Any linkType above
     * 1 (branch callers pass 2) skips the stopMain/mainClient checks and only rejects serverStatus
     * 0.
     */
    public T809PlatformParam getPlatformInfoByPlateId(String plateId, int linkType) {
        if (StringUtils.isBlank(plateId)) {
            return null;
        }
        T809PlatForm t809PlatForm = getT809PlatFormByPlatId(plateId);
        if (t809PlatForm == null) {
            log.info("平台:{},未找到平台绑定关系", plateId);
            return null;
        }
        T809PlatformParam info = t809PlatForm.getPlatformParam();
        // When the cached entry has no param, info is null, so the caller receives null here as
        // well.
        if (Objects.isNull(t809PlatForm.getPlatformParam())) {
            log.info("平台:{},未找到平台绑定关系", plateId);
            return info;
        }

        //如果是从链路，必须服务状态要正常
        if (linkType > 1) {
            // Only the exact value 0 rejects; a null or any other serverStatus lets the branch
            // link proceed.
            if (Objects.equals(info.getServerStatus(), 0)) {
                return null;
            }
            return info;
        }
        if (info.isStopMain()) {
            log.info("平台:{}|{}|{},主链路服务已暂停服务.", plateId, info.getPlatformName(), info.getCenterId());
            // Evicting the entry forces the next lookup to reload from the DB, so a restarted
            // platform becomes visible again.
            PLATFORM_INFO_CACHE.remove(plateId);
            return null;
        }

        // mainClient 2 rejects without evicting, so the cached entry stays in place.
        if (Objects.equals(info.getMainClient(), 2)) {
            log.info("平台:{}|{}|{},主链路服务正在暂停服务中.", plateId, info.getPlatformName(), info.getCenterId());
            return null;
        }
        return info;
    }

    /**
     * 获取主链路可用的平台信息
     */
    public T809PlatformParam getPlatformInfoByPlateId(String plateId) {
        // Main-link availability. A stopped main link evicts the cache entry, and mainClient 2 is
        // rejected, both with a log line.
        if (StringUtils.isBlank(plateId)) {
            return null;
        }
        T809PlatForm t809PlatForm = getT809PlatFormByPlatId(plateId);
        if (Objects.isNull(t809PlatForm)) {
            log.info("平台:{},未找到平台绑定关系", plateId);
            return null;
        }

        T809PlatformParam info = t809PlatForm.getPlatformParam();
        if (Objects.isNull(t809PlatForm.getPlatformParam())) {
            log.info("平台:{},未找到平台绑定关系", plateId);
            return info;
        }

        if (info.isStopMain()) {
            log.info("平台:{}|{}|{},主链路服务已暂停服务.", plateId, info.getPlatformName(), info.getCenterId());
            PLATFORM_INFO_CACHE.remove(plateId);
            return null;
        }

        if (Objects.equals(info.getMainClient(), 2)) {
            log.info("平台:{}|{}|{},主链路服务正在暂停服务中.", plateId, info.getPlatformName(), info.getCenterId());
            return null;
        }
        return info;
    }

    /**
     * 开启服务
     */
    public void startT809Server(String platId) {
        try {
            // The DB is updated first so the forced reload below (isRefreshDB true) reads the
            // opened state. That reload goes through putT809PlatformParam, which itself sends a
            // status message before the one sent here.
            t809SettingDao.updateOpenService(platId);
            T809PlatForm platForm = getT809PlatFormByPlatId(platId, true);
            if (Objects.isNull(platForm)) {
                return;
            }
            // serverStatus is set on the freshly loaded param so branch-link checks (linkType
            // above 1) pass at once. If the reload fails, the method returns without notifying
            // from here.
            platForm.getPlatformParam().setServerStatus(1);
            PLATFORM_INFO_CACHE.put(platId, platForm);
            feginClient.sendMessage(MsgUtil.getT809ToPlateStatusMsg(platId));
        } catch (Exception ex) {
            log.error("开启809异常:{}", ex.getMessage(), ex);
        }
    }

    public T809PlatForm getT809PlatFormByPlatId(String platId) {
        return getT809PlatFormByPlatId(platId, false);
    }


    public T809PlatForm getT809PlatFormByPlatId(String platId, Boolean isRefreshDB) {
        // A blank id returns null without touching the cache or the DB.
        if (StringUtils.isBlank(platId)) {
            return null;
        }
        // With isRefreshDB false, a cache hit returns immediately, and a placeholder entry
        // (isEmptyPlatform) returns null without querying the DB again.
        if (!isRefreshDB) {
            T809PlatForm t809PlatForm = PLATFORM_INFO_CACHE.get(platId);
            if (t809PlatForm != null) {
                if (t809PlatForm.isEmptyPlatform()) {
                    return null;
                }
                return t809PlatForm;
            }
        }

        try {
            List<T809PlatformParam> platformParamList = t809SettingDao.getPlatFrom(platId, null);
            if (CollectionUtils.isEmpty(platformParamList)) {
                // A T809PlatForm built with true is cached for ids the DB does not return, so
                // repeated lookups of an unknown id stay in memory.
                PLATFORM_INFO_CACHE.put(platId, new T809PlatForm(true));
                return null;
            }
            // Only the first row is used when the DAO returns several.
            putT809PlatformParam(platformParamList.get(0));
        } catch (Exception e) {
            log.error("{}-加载数据库数据异常", platId, e);
            // On a DB error nothing is cached, so the next call queries again.
            return null;
        }
        return PLATFORM_INFO_CACHE.get(platId);
    }

    /**
     * 关闭服务
     */
    public void closeT809Server(String platId) {
        try {
            // The order matters. Sending is switched off and both links are closed with close type
            // 1 while the cached param still exists, because those calls and
            // updateMainClientStatus read PLATFORM_INFO_CACHE.
            PublicVariable.closeT809SendStatus(platId);
            invalidateMainChannel(platId, 1);
            invalidateBranchChannel(platId, 1);
            t809SettingDao.updateAllStatus(platId);
            invalidateHostClientCache(platId);
            updateMainClientStatus(platId, 0);
            T809MessageQueue.invalidateMessageByPlatformId(platId);
        } catch (Exception ex) {
            log.error("关闭服务[{}]异常:{}", platId, ex.getMessage(), ex);
        } finally {
            // Runs even if an earlier step threw, so the platform always leaves the cache and a
            // status message is always sent.
            PLATFORM_INFO_CACHE.remove(platId);
            feginClient.sendMessage(MsgUtil.getT809ToPlateStatusMsg(platId));
        }

    }

    public String getPlatformIdByHostAndCenterId(String host, Integer centerId) {
        // The exact "host:centerId" key wins, then the bare centerId, then an empty string. For
        // host h and centerId 7, "h:7" is tried first and then "7".
        String key = host + ":" + centerId;
        return PLATFORM_HOST_CENTER_CACHE.getOrDefault(key, PLATFORM_HOST_CENTER_CACHE.getOrDefault(String.valueOf(centerId), ""));
    }

    public boolean createMainLinking(String plateId) {
        // Rejects platforms that fail the main-link rules. Otherwise it stamps linkTime and sets
        // status 11, which isAllowMainLink uses to time out a login that never completes.
        T809PlatformParam platformParam = getPlatformInfoByPlateId(plateId);
        if (Objects.isNull(platformParam)) {
            return false;
        }
        createMainChannel(plateId);
        updateMainStatus(plateId, 11, true);
        return true;
    }

    public boolean updateMainChannel(String plateId, Channel channel) {
        T809PlatformParam platformParam = getPlatformInfoByPlateId(plateId);
        if (Objects.isNull(platformParam)) {
            return false;
        }
        // Binding the channel also records its remote address, so getPlateIdByChannel can resolve
        // inbound traffic; the channel must have a non-null remote address.
        if (createMainChannel(plateId, channel)) {
            setPlateChannel(channel.remoteAddress().toString(), plateId);
            return true;
        }
        return false;
    }

    public void loginSuccess(String plateId, Channel channel, Integer verifyCode) {
        // An unavailable platform gets its channel closed. Otherwise the verify code and success
        // time are recorded, then status 1 is written with a notice.
        T809PlatformParam platformParam = getPlatformInfoByPlateId(plateId);
        if (Objects.isNull(platformParam)) {
            channel.close();
            return;
        }
        successMainChannel(plateId, channel, verifyCode);
        updateMainStatus(plateId, 1, true);
    }

    /**
     * Wraps a PlatformStatusInfoVto in a T808Message whose head and MsgDesc both carry message id
     * 49161, addressed TO_FLINK under a fixed monitor id. Within this class, linkType 1 means main
     * and 2 means branch, and linkStatus 1 means up and 0 means down.
     */
    public void noticPlatformStatusInfo(T809PlatformParam platformInfo, int linkType, int linkStatus) {
        PlatformStatusInfoVto statusVto = new PlatformStatusInfoVto();
        statusVto.setLinkStatus(linkStatus);
        statusVto.setLinkType(linkType);
        statusVto.setPlatformId(platformInfo.getId());
        statusVto.setPlatformName(platformInfo.getPlatformName());

        MsgDesc desc = new MsgDesc();
        desc.setMonitorId("jtt_809_link_status_temp_monitor_id");
        desc.setT809PlatId(platformInfo.getId());
        desc.setSendType(MessageSendTypeEnum.TO_FLINK.value);
        desc.setMsgID(49161);

        Message message = new Message();
        T808Message t808Message = new T808Message();

        t808Message.setMsgBody(statusVto);
        T808MsgHead msgHead = new T808MsgHead();
        msgHead.setMsgID(49161);
        t808Message.setMsgHead(msgHead);

        message.setDesc(desc);
        message.setData(t808Message);

        feginClient.sendMessage(message);
    }

    /**
     * 修改主链路状态
     */
    public void updateMainStatus(String platformId, Integer status, boolean isNoticStatus) {
        // The cached param is read before the DB write so its old mainStatus can be compared. The
        // DB is written on every call, but notices and the cache update happen only on a change:
        // cached 11 with new 1 sends (1,1) and caches 1, and a repeat with 1 writes the DB only.
        T809PlatformParam platformParam = getT809PlatformParamByPlateId(platformId);
        try {
            t809SettingDao.updateMainStatus(platformId, status);
            if (!Objects.isNull(platformParam) && !Objects.equals(status, platformParam.getMainStatus())) {
                switch (status) {
                    case 1:
                        noticPlatformStatusInfo(platformParam, 1, 1);
                        break;
                    // Status 10 updates the cache but sends no link notice.
                    case 10:
                        break;
                    default:
                        noticPlatformStatusInfo(platformParam, 1, 0);
                }
                // Updating the cached copy makes the next comparison see the new status.
                PLATFORM_INFO_CACHE.get(platformId).getPlatformParam().setMainStatus(status);
            }
        } catch (Exception e) {
            log.error("{}-{}:修改主链路信息异常:{}", platformId, status, e.getMessage(), e);
        } finally {
            // In finally, so the status message goes out even when the DB write throws.
            if (isNoticStatus) {
                feginClient.sendMessage(MsgUtil.getT809ToPlateStatusMsg(platformId));
            }
        }
    }

    /**
     * 设置主链路客户端模式
     */
    public void updateMainClientStatus(String platformId, int status) {
        try {
            // Acts only on an already cached entry and never loads one. If the platform is not
            // cached, neither the cache nor the DB is changed.
            T809PlatForm t809PlatForm = PLATFORM_INFO_CACHE.get(platformId);
            if (Objects.isNull(t809PlatForm) || Objects.isNull(t809PlatForm.getPlatformParam())) {
                return;
            }
            t809PlatForm.getPlatformParam().setMainClient(status);
            t809SettingDao.updateMainClientStatus(platformId, status);
        } catch (Exception e) {
            log.error("{}-修改主链路客户端状态异常", platformId, e);
        }
    }

    /**
     * 修改从链路状态
     */
    public void updateBranchStatus(String platformId, Integer status, boolean isNoticStatus) {
        // Unlike updateMainStatus, this has no change check: each call with a known platform sets
        // branchStatus and sends a notice, (2,1) for status 1 and (2,0) for anything else.
        T809PlatformParam platformParam = getT809PlatformParamByPlateId(platformId);
        try {
            t809SettingDao.updateBranchStatus(platformId, status);
            if (!Objects.nonNull(platformParam)) {
                return;
            }
            PLATFORM_INFO_CACHE.get(platformId).getPlatformParam().setBranchStatus(status);
            if (!Objects.equals(status, 1)) {
                noticPlatformStatusInfo(platformParam, 2, 0);
                return;
            }
            noticPlatformStatusInfo(platformParam, 2, 1);
        } catch (Exception e) {
            log.error("{}-{}:修改从链路信息异常:{}", platformId, status, e.getMessage(), e);
        } finally {
            if (isNoticStatus) {
                feginClient.sendMessage(MsgUtil.getT809ToPlateStatusMsg(platformId));
            }
        }
    }

    /**
     * 是否允许主链连接
     */
    public boolean isAllowMainLink(String plateId) {
        // Decides by cached mainStatus: 1 allows only when no main channel is recorded, 2 to 5
        // deny, 11 allows once the login has taken over 20 seconds (closing the stale channel),
        // and any other value allows.
        T809PlatformParam plate = getPlatformInfoByPlateId(plateId);
        if (Objects.isNull(plate)) {
            return false;
        }
        long interval;
        ChannelInfo info;
        switch (plate.getMainStatus()) {
            case 1:
                info = getMainChannelInfo(plateId);
                if (Objects.isNull(info) || Objects.isNull(info.getChannel())) {
                    return true;
                }
                return false;
            case 2:
            case 3:
            case 4:
            case 5:
                return false;
            case 11:
                info = getMainChannelInfo(plateId);
                // Example: linkTime 100 and now 125 gives 25, which is over 20, so the old channel
                // is closed and a new link is allowed. At now 115 it is denied.
                interval = SystemTimeClock.nowSecondTimestamp() - info.getLinkTime();
                if (interval > 20) {
                    if (Objects.nonNull(info.getChannel())) {
                        info.getChannel().close();
                    }
                    log.error("平台:{}|{}|{}-超过{}秒未能成功登录，断开连接。", plateId, plate.getPlatformName(), plate.getCenterId(), interval);
                    return true;
                }
                return false;
        }
        return true;
    }

    /**
     * Sends a MainBreak carrying errorCode as message 4103 over the branch link. If the branch is
     * unusable the notice is dropped, since the boolean result is ignored.
     */
    public void mainDisconnectInform(T809PlatformParam plate, Integer errorCode) {
        MainBreak mainBreak = new MainBreak();
        mainBreak.setErrorCode(errorCode);
        T809Message t809Message = MsgUtil.getT809Message(4103, plate.getCenterId(), mainBreak);
        sendToBranchByPlateId(t809Message, plate.getId());
    }


    public void putT809PlatformParam(T809PlatformParam platformParam) {
        String platformId = platformParam.getId();
        try {
            // Old host mappings for this id are removed first, so a changed IP or branch list
            // leaves no stale keys pointing at the platform.
            invalidateHostClientCache(platformParam.getId());
            T809PlatForm platForm = new T809PlatForm(false);
            platForm.setPlatformParam(platformParam);
            platForm.setCenterId(platformParam.getCenterId());
            PLATFORM_INFO_CACHE.put(platformParam.getId(), platForm);
            addHostClientCache(platformParam);
        } catch (Exception ex) {
            log.error("添加转发服务异常:{}", ex.getMessage(), ex);
        } finally {
            // In finally, so a status message is sent even if the host-cache update throws.
            feginClient.sendMessage(MsgUtil.getT809ToPlateStatusMsg(platformId));
        }
    }

    public void branchChannelSuccess(Channel branchChannel, String platformId) {
        // Uses branch rules (linkType 2), so only serverStatus 0 rejects. A rejected channel is
        // closed before anything is recorded.
        T809PlatformParam platform = getPlatformInfoByPlateId(platformId, 2);
        if (Objects.isNull(platform)) {
            branchChannel.close();
            return;
        }
        successBranchChannel(platformId, branchChannel);
        String nowAddress = branchChannel.remoteAddress().toString();
        setPlateChannel(nowAddress, platformId);
        updateBranchStatus(platformId, 1, true);
        log.error("平台:{}|{}|{},从链路链路:登录成功;{}", platformId, platform.getPlatformName(), platform.getCenterId(), nowAddress);
    }

    /**
     * Loader for CHANNEL_TO_PLATFORM_CACHE. An unknown address resolves to an empty string, and
     * the cache holds that value until it expires or setPlateChannel overwrites it.
     */
    private String loadPlatformId(String key) {
        return "";
    }

    @PostConstruct
    public void init() {
        // Built after injection, so any use of the address cache must come after Spring has
        // initialised the bean.
        CHANNEL_TO_PLATFORM_CACHE = Caffeine.newBuilder().maximumSize(200L).expireAfterAccess(30L, TimeUnit.MINUTES).recordStats().build(this::loadPlatformId);
    }

    public void setPlateChannel(String channelRemoteAddress, String plateId) {
        CHANNEL_TO_PLATFORM_CACHE.put(channelRemoteAddress, plateId);
    }

    public String getPlateIdByChannel(String channelRemoteAddress) {
        // A miss invokes loadPlatformId, so this returns an empty string rather than null for
        // unknown addresses.
        return CHANNEL_TO_PLATFORM_CACHE.get(channelRemoteAddress);
    }

    public boolean isSendMessageByMsgId(String platId, Integer msgId) {
        isSendMessageToMainChannel(platId);
        // Returns false only when the platform fails the main-link rules.
        T809PlatformParam platformParam = getPlatformInfoByPlateId(platId);
        if (Objects.isNull(platformParam)) {
            return false;
        }
        ChannelInfo info = getMainChannelInfo(platId);
        // With the main channel missing, inactive or not writable, every message id passes. For
        // example, 4608 returns true on a dead channel and false on a live one.
        if (Objects.isNull(info) || Objects.isNull(info.getChannel()) || !info.getChannel().isActive() || !info.getChannel().isWritable()) {
            return true;
        }
        // 链路可用时只放行这些链路管理消息
        switch (msgId) {
            case 4097:
            case 4099:
            case 4101:
            case 4103:
            case 36871:
            case 36872:
                return true;
            default:
                return false;
        }
    }

    public boolean sendMessageToMainChannel(Object message, String platformId) {
        // Returns true only when the message was handed to a writable main channel. A true result
        // does not mean it was delivered.
        if (Objects.isNull(message) || StringUtils.isBlank(platformId)) {
            return false;
        }
        // When the link is unusable, a T809Message is stamped with the platform id and queued for
        // a later send, and send status is switched off. Any other message type is dropped.
        if (!isSendMessageToMainChannel(platformId)) {
            if (message instanceof T809Message) {
                PublicVariable.closeT809SendStatus(platformId);
                ((T809Message) message).getMsgHead().setPlatId(platformId);
                T809MessageQueue.sendMsg((T809Message) message);
            }
            return false;
        }

        ChannelInfo info = getMainChannelInfo(platformId);

        if (message instanceof T809Message) {
            String mobile = ((T809Message) message).getMsgHead().getIdentification();
            // F3_SENT is recorded before the write, and the listener later adds F3_FORWARD_FAIL or
            // F3_FORWARD_SUCCESS, all keyed by the head's identification.
            f3StatusRecorder.record(mobile, platformId, new Date(), F3Status.F3_SENT, ForwardType.T809);
        }

        // lastSendTime feeds the congestion log in isSendMessageToMainChannel, which reports how
        // long the link has been stuck.
        getMainChannelInfo(platformId).setLastSendTime(SystemTimeClock.nowSecondTimestamp());
        info.getChannel().writeAndFlush(message).addListener(future -> {
            if (!(message instanceof T809Message)) {
                return;
            }
            String mobile = ((T809Message) message).getMsgHead().getIdentification();
            if (future.cause() != null) {
                f3StatusRecorder.record(mobile, platformId, new Date(), F3Status.F3_FORWARD_FAIL, ForwardType.T809);
                return;
            }
            f3StatusRecorder.record(mobile, platformId, new Date(), F3Status.F3_FORWARD_SUCCESS, ForwardType.T809);
        });
        return true;
    }

    /**
     * Platform id to the last time (in seconds) a congestion line was logged, used to throttle
     * that log.
     */
    private static final Map<String, Long> PLATFROM_BLOCKING_TIME = new ConcurrentHashMap<>();

    public boolean isSendMessageToMainChannel(String platformId) {
        // Fails when the platform is unavailable, when no main channel is recorded, or when
        // closeType is above 0, meaning a close is in progress.
        T809PlatformParam platform = getPlatformInfoByPlateId(platformId);
        if (Objects.isNull(platform)) {
            return false;
        }
        ChannelInfo info = getMainChannelInfo(platformId);
        if (Objects.isNull(info) || Objects.isNull(info.getChannel()) || info.getCloseType() > 0) {
            return false;
        }
        if (!info.getChannel().isActive() || !info.getChannel().isWritable()) {
            long nowTime = SystemTimeClock.nowSecondTimestamp();
            // The default of now-31 makes the first congestion log fire. After that it logs only
            // when more than 30 seconds have passed: logged at 100, silent at 130, logged again at
            // 131.
            if (nowTime - PLATFROM_BLOCKING_TIME.getOrDefault(platformId, nowTime - 31) > 30) {
                log.info("平台:{},主链路发送拥堵(拥堵时长:{} 秒)，正等待上级处理", platformId, nowTime - info.getLastSendTime());
                PLATFROM_BLOCKING_TIME.put(platformId, nowTime);
            }
            return false;
        }
        return true;
    }

    public boolean sendToBranchByPlateId(T809Message message, String platformId) {
        // Checks only the channel state. The platform and GNSS centre id in the header are
        // overwritten from the branch ChannelInfo, and the outcome of the write is not observed.
        ChannelInfo info = getBranchChannelInfo(platformId);
        if (Objects.isNull(info) || Objects.isNull(info.getChannel()) || info.getCloseType() > 0) {
            return false;
        }
        if (!info.getChannel().isActive() || !info.getChannel().isWritable()) {
            return false;
        }
        message.getMsgHead().setPlatId(info.getPlatformId());
        message.getMsgHead().setMsgGNSSCenterId(info.getCenterId());

        info.getChannel().writeAndFlush(message);
        return true;
    }


    public void saveEncodeInstruct(T809MsgHead head, int dataType, T809PlatformParam platform, String original) {
        // isUp 1 marks an instruction this side encoded and sent.
        saveInstruct(head, dataType, platform, original, 1);
    }


    public void saveDecodeInstruct(T809MsgHead head, int dataType, T809PlatformParam platform, String original) {
        // isUp 0 marks an instruction received and decoded.
        saveInstruct(head, dataType, platform, original, 0);
    }

    public void saveInstruct(T809MsgHead head, int dataType, T809PlatformParam platform, String original, int isUp) {
        try {
            DeviceInstruct instruct = new DeviceInstruct();
            instruct.setMsgId(head.getMsgID());
            // onlineNum starts as the header's GNSS centre id and is replaced by the platform's
            // centerId when a platform is given.
            instruct.setOnlineNum(String.valueOf(head.getMsgGNSSCenterId()));
            instruct.setMsgSn(head.getMsgSN());
            if (Objects.nonNull(platform)) {
                instruct.setProtocol(platform.getProtocolType());
                instruct.setPlatformName(platform.getPlatformName());
                instruct.setPlatformId(platform.getId());
                instruct.setOnlineNum(String.valueOf(platform.getCenterId()));
            }
            instruct.setSourceType(1);
            instruct.setDataType(dataType);
            instruct.setIsUp(isUp);
            instruct.setInstruct(original);

            // The record is handed to the Kafka producer queue, and any failure is only logged.
            producerQueue.sendToInstruct(instruct);
        } catch (Exception e) {
            log.error("保存指令记录异常:{}", e.getMessage(), e);
        }
    }

    /**
     * 通知从平台关闭服务
     */
    public void noticBranchClose(String platfomid) {
        // Sends a BranchClose with reason code 0 as message 4104 over the branch link. Nothing is
        // sent if the platform is unknown or the branch is unusable.
        T809PlatformParam param = getT809PlatformParamByPlateId(platfomid);
        if (param == null) {
            return;
        }
        BranchClose branchClose = new BranchClose();
        branchClose.setReasonCode(0);
        T809Message t809Message = MsgUtil.getT809Message(4104, param.getCenterId(), branchClose);
        sendToBranchByPlateId(t809Message, platfomid);
    }

    public boolean createReissueWork(String platformId) {
        // Returns true only when the platform was not already marked.
        if (isReissueWork(platformId)) {
            return false;
        }
        REISSUE_MESSAGE_STATUS.add(platformId);
        return true;
    }

    public boolean isReissueWork(String platformId) {
        return REISSUE_MESSAGE_STATUS.contains(platformId);
    }

    public boolean invalidateReissueWork(String platformId) {
        return REISSUE_MESSAGE_STATUS.remove(platformId);
    }


    /**
     * 移除服务与链接缓存信息
     */
    private void invalidateHostClientCache(String platformId) {
        // Drops every key, whether in "ip:centerId" or bare centerId form, that maps to this id.
        // Removing during iteration is allowed on a ConcurrentHashMap key set.
        PLATFORM_HOST_CENTER_CACHE.keySet().forEach(key -> {
            String platId = PLATFORM_HOST_CENTER_CACHE.getOrDefault(key, "");
            if (Objects.equals(platId, platformId)) {
                PLATFORM_HOST_CENTER_CACHE.remove(key);
            }
        });
    }

    /**
     * 添加服务与链接缓存信息
     */
    private void addHostClientCache(T809PlatformParam platformParam) {
        PLATFORM_HOST_CENTER_CACHE.put(platformParam.getIp() + ":" + platformParam.getCenterId(), platformParam.getId());
        if (!platformParam.isPranchIpParam()) {
            addCenterIdToPlatfromId(platformParam.getCenterId(), platformParam.getId());
            return;
        }
        if (platformParam.getIpBranch().contains("0.0.0.0")) {
            addCenterIdToPlatfromId(platformParam.getCenterId(), platformParam.getId());
            return;
        }
        Arrays.stream(platformParam.getIpBranch().split("#")).forEach(branchIp -> {
            PLATFORM_HOST_CENTER_CACHE.put(branchIp + ":" + platformParam.getCenterId(), platformParam.getId());
        });
    }

    /**
     * 将服务对应 ip 改为 在线号对应服务
     */
    private void addCenterIdToPlatfromId(Integer centerId, String platformId) {
        // The first platform to claim a centerId keeps it. If "7" already maps to P1, adding P2
        // with centerId 7 leaves it on P1 until P1's keys are invalidated.
        String tempPlatfromId = PLATFORM_HOST_CENTER_CACHE.getOrDefault(String.valueOf(centerId), platformId);
        if (!Objects.equals(tempPlatfromId, platformId)) {
            return;
        }
        PLATFORM_HOST_CENTER_CACHE.put(String.valueOf(centerId), platformId);
    }

    /**
     * 添加主链路连接信息
     */
    public synchronized boolean addMainChannelInfo(T809PlatformParam platformParam) {
        // Synchronized so two callers cannot both create an entry. It returns false without
        // changes when one already exists.
        if (PLATFORM_MAIN_CHANNEL_IFNO.containsKey(platformParam.getId())) {
            return false;
        }
        ChannelInfo info = new ChannelInfo(platformParam);
        PLATFORM_MAIN_CHANNEL_IFNO.put(info.getPlatformId(), info);
        return true;
    }

    /**
     * 添加从链路连接信息
     */
    public synchronized boolean addBranchChannelInfo(T809PlatformParam platformParam) {
        // Same rule as addMainChannelInfo, applied to the branch map.
        if (PLATFORM_BRANCH_CHANNEL_IFNO.containsKey(platformParam.getId())) {
            return false;
        }
        ChannelInfo info = new ChannelInfo(platformParam);
        PLATFORM_BRANCH_CHANNEL_IFNO.put(info.getPlatformId(), info);
        return true;
    }

    /**
     * 获取主链路连接
     */
    public ChannelInfo getMainChannelInfo(String platformId) {
        // Returns null for an unknown platform. Otherwise it returns the stored entry or a new
        // ChannelInfo that is not stored, so setters on that default are lost unless the caller
        // puts it back.
        T809PlatformParam platformParam = getT809PlatformParamByPlateId(platformId);
        if (Objects.isNull(platformParam)) {
            return null;
        }
        return PLATFORM_MAIN_CHANNEL_IFNO.getOrDefault(platformId, new ChannelInfo(platformParam));
    }

    /**
     * 创建主链路链接
     */
    public Boolean createMainChannel(String platformId, Channel channel) {
        ChannelInfo info = getMainChannelInfo(platformId);
        if (Objects.isNull(info)) {
            return false;
        }
        //链路地址不同时关闭原链路
        if (Objects.nonNull(info.getChannel())) {
            // A different remote address means a second connection replaced the first, so the old
            // entry is removed and its channel closed. The same address keeps the channel open.
            if (!Objects.equals(info.getChannel().remoteAddress().toString(), channel.remoteAddress().toString())) {
                PLATFORM_MAIN_CHANNEL_IFNO.remove(platformId);
                info.getChannel().close();
            }
        }
        // Clears the close mark, verify code and success time, leaving the link in the
        // connected-but-not-logged-in state. linkTime is not touched here.
        info.setChannel(channel);
        info.setCloseType(0);
        info.setVerifyCode(0);
        info.setSuccessTime(0l);
        PLATFORM_MAIN_CHANNEL_IFNO.put(platformId, info);
        return true;
    }

    public Boolean createMainChannel(String platformId) {
        ChannelInfo info = getMainChannelInfo(platformId);
        if (Objects.isNull(info)) {
            return false;
        }
        info.setCloseType(0);
        info.setVerifyCode(0);
        // Stamps linkTime without binding a channel. isAllowMainLink measures its 20-second login
        // limit from this value.
        info.setLinkTime(SystemTimeClock.nowSecondTimestamp());
        info.setSuccessTime(0l);

        PLATFORM_MAIN_CHANNEL_IFNO.put(platformId, info);
        return true;
    }

    /**
     * 主链路登录成功
     */
    public Boolean successMainChannel(String platformId, Channel channel, Integer verifyCode) {
        ChannelInfo info = getMainChannelInfo(platformId);
        if (Objects.isNull(info)) {
            return false;
        }
        //如果两次链路地址不一致，应该将原来的链路地址关闭
        if (Objects.nonNull(info.getChannel())) {
            String oldAddress = info.getChannel().remoteAddress().toString();
            String nowAddress = channel.remoteAddress().toString();
            if (!Objects.equals(oldAddress, nowAddress)) {
                log.error("{}-已存在主链路链路:{} 将自动关闭连接,保留新链路:{}", platformId, oldAddress, nowAddress);
                PLATFORM_MAIN_CHANNEL_IFNO.remove(platformId);
                // The old address mapping is also invalidated, so traffic from the replaced
                // connection no longer resolves to this platform.
                removeChannelToPlatformId(info.getChannel());
                info.getChannel().close();
            }
        }
        info.setChannel(channel);
        info.setCloseType(0);
        info.setVerifyCode(verifyCode);
        // Stores the verify code and the login time, and clears closeType so sends are allowed
        // again.
        info.setSuccessTime(SystemTimeClock.nowSecondTimestamp());
        PLATFORM_MAIN_CHANNEL_IFNO.put(platformId, info);
        return true;
    }

    /**
     * 从链路登录成功
     */
    public Boolean successBranchChannel(String platformId, Channel channel) {
        ChannelInfo info = getBranchChannelInfo(platformId);
        if (Objects.isNull(info)) {
            return false;
        }
        //如果两次链路地址不一致，应该将原来的链路地址关闭
        if (Objects.nonNull(info.getChannel())) {
            String oldAddress = info.getChannel().remoteAddress().toString();
            String nowAddress = channel.remoteAddress().toString();
            if (!Objects.equals(oldAddress, nowAddress)) {
                log.error("{}-已存在从链路链路:{} 将自动关闭连接,保留新链路:{}", platformId, oldAddress, nowAddress);
                PLATFORM_BRANCH_CHANNEL_IFNO.remove(platformId);
                removeChannelToPlatformId(info.getChannel());
                info.getChannel().close();
            }
        }
        info.setChannel(channel);
        info.setCloseType(0);
        // Same replacement rules as successMainChannel, but no verify code is kept for the branch
        // link.
        info.setSuccessTime(SystemTimeClock.nowSecondTimestamp());
        PLATFORM_BRANCH_CHANNEL_IFNO.put(platformId, info);
        return true;
    }

    /**
     * 获取从链路连接
     */
    public ChannelInfo getBranchChannelInfo(String platformId) {
        // Same lookup rules as getMainChannelInfo, applied to the branch map.
        T809PlatformParam platformParam = getT809PlatformParamByPlateId(platformId);
        if (Objects.isNull(platformParam)) {
            return null;
        }
        return PLATFORM_BRANCH_CHANNEL_IFNO.getOrDefault(platformId, new ChannelInfo(platformParam));
    }

    /**
     * 关闭从链路
     */
    public boolean invalidateBranchChannel(String platformId, int type) {
        // The close notice and status 0 are sent first, while the branch channel may still be open
        // to carry the notice.
        noticBranchClose(platformId);
        updateBranchStatus(platformId, 0, true);
        ChannelInfo info = getBranchChannelInfo(platformId);
        if (Objects.isNull(info)) {
            return false;
        }
        // With type below 9 and a live channel, the close is only marked and the channel closed,
        // and the entry remains until a call with type 9 or above or until selfCheck removes it
        // after 30 seconds. Without a channel it falls through to full removal.
        if (type < 9) {
            getBranchChannelInfo(platformId).setCloseTime(SystemTimeClock.nowSecondTimestamp());
            getBranchChannelInfo(platformId).setCloseType(type);
            if (Objects.nonNull(info.getChannel())) {
                info.getChannel().close();
                return true;
            }
        }
        removeChannelToPlatformId(info.getChannel());
        PLATFORM_BRANCH_CHANNEL_IFNO.remove(platformId);
        T809PlatformParam platform = getT809PlatformParamByPlateId(platformId);
        if (Objects.nonNull(platform)) {
            String reasion = "异常链路关闭。";
            // The reason comes from the closeType held on the ChannelInfo: 1 gives the
            // stop-forwarding text, 2 to 4 give theirs, and any other value keeps the default.
            switch (info.getCloseType()) {
                case 1:
                    reasion = "平台停用转发服务";
                    break;
                case 2:
                    reasion = "平台通知断开从链路";
                    break;
                case 3:
                    reasion = "平台转发服务已停止，断开链路";
                    break;
                case 4:
                    reasion = "上级平台注销从链路请求，断开链路";
                    break;
            }
            String channelAddress = "";
            if (Objects.nonNull(info.getChannel())) {
                channelAddress = info.getChannel().remoteAddress().toString();
            }
            int waitCount = T809MessageQueue.getQueueNewCount(platformId);
            log.error("{}-从链路关闭连接:{},{}|{};待发送数据:{};reason:{}",
                    platform.getPlatformName(), channelAddress, platformId, info.getCenterId(), waitCount, reasion);
        }
        return true;
    }


    /**
     * 状态自检
     */
    @Scheduled(fixedDelay = 30000)
    private void selfCheck() {
        // Runs 30000 ms after the previous run finishes. Entries are removed while iterating,
        // which ConcurrentHashMap permits.
        long nowTime = SystemTimeClock.nowSecondTimestamp();
        //检查主链路
        PLATFORM_MAIN_CHANNEL_IFNO.values().forEach(info -> {
            // Main entries use the main-link rules, so a stopped or paused platform has its entry
            // dropped and its channel closed.
            T809PlatformParam platformParam = getPlatformInfoByPlateId(info.getPlatformId());
            if (Objects.isNull(platformParam)) {
                PLATFORM_MAIN_CHANNEL_IFNO.remove(info.getPlatformId());
                if (Objects.nonNull(info.getChannel())) {
                    info.getChannel().close();
                }
                return;
            }
            //状态已是关闭连接30秒时未成功关闭，直接移除
            if (info.getCloseType() > 0) {
                // Example: closeTime 100 and a check at 131 gives 31, which is over 30, so the
                // entry is removed and the channel closed again.
                if ((nowTime - info.getCloseTime()) > 30) {
                    PLATFORM_MAIN_CHANNEL_IFNO.remove(info.getPlatformId());
                    if (Objects.nonNull(info.getChannel())) {
                        info.getChannel().close();
                    }
                }
            }
        });

        //检查从链路
        PLATFORM_BRANCH_CHANNEL_IFNO.values().forEach(info -> {
            // Branch entries use linkType 2, so only an unknown platform or serverStatus 0 drops
            // them here.
            T809PlatformParam platformParam = getPlatformInfoByPlateId(info.getPlatformId(), 2);
            if (Objects.isNull(platformParam)) {
                PLATFORM_BRANCH_CHANNEL_IFNO.remove(info.getPlatformId());
                if (Objects.nonNull(info.getChannel())) {
                    info.getChannel().close();
                }
                return;
            }
            //状态已是关闭连接30秒时未成功关闭，直接移除
            if (info.getCloseType() > 0) {
                if ((nowTime - info.getCloseTime()) > 30) {
                    PLATFORM_BRANCH_CHANNEL_IFNO.remove(info.getPlatformId());
                    if (Objects.nonNull(info.getChannel())) {
                        info.getChannel().close();
                    }
                }
            }
        });
    }

    public boolean invalidateMainChannel(String platformId, int type) {
        // Sending is switched off first so new messages are queued rather than written while the
        // link closes.
        PublicVariable.closeT809SendStatus(platformId);
        T809PlatformParam platform = getT809PlatformParamByPlateId(platformId);
        // For an unknown platform, the entry is dropped and status 0 recorded, and the result is
        // true.
        if (Objects.isNull(platform)) {
            PLATFORM_MAIN_CHANNEL_IFNO.remove(platformId);
            updateMainStatus(platformId, 0, true);
            return true;
        }
        // Status 0 is written for any mainStatus except 2 to 5, which are left as they are.
        switch (platform.getMainStatus()) {
            case 2:
            case 3:
            case 4:
            case 5:
                break;
            default:
                updateMainStatus(platformId, 0, true);
        }
        ChannelInfo info = getMainChannelInfo(platformId);
        if (Objects.isNull(info)) {
            return false;
        }
        Channel channel = info.getChannel();
        // With type below 9 and a live channel, the close is only marked and the channel closed.
        // selfCheck or a later call with type 9 or above removes the entry.
        if (type < 9) {
            getMainChannelInfo(platformId).setCloseTime(SystemTimeClock.nowSecondTimestamp());
            getMainChannelInfo(platformId).setCloseType(type);
            if (channel != null) {
                channel.close();
                return true;
            }
        }
        removeChannelToPlatformId(channel);
        PLATFORM_MAIN_CHANNEL_IFNO.remove(platformId);
        String reasion = "异常链路关闭，稍后自动连接。";
        // A close type of 1 or 2 also sets mainClient to 0, so getAllPlatformList drops the
        // platform. Type 3 and other values only change the logged reason.
        switch (info.getCloseType()) {
            case 1:
                reasion = "平台停用转发服务";
                updateMainClientStatus(platformId, 0);
                updateMainStatus(platformId, 0, true);
                break;
            case 2:
                reasion = "平台注销主链路";
                updateMainClientStatus(platformId, 0);
                updateMainStatus(platformId, 0, true);
                break;
            case 3:
                reasion = "程序内部自动关闭链路";
                break;
        }
        String channelAddress = "";
        if (channel != null) {
            channelAddress = channel.remoteAddress().toString();
        }
        int waitCount = T809MessageQueue.getQueueNewCount(platformId);
        log.error("{}-主链路关闭连接:{},{}|{};待发送数据:{};reason:{}",
                platform.getPlatformName(), channelAddress, platformId, info.getCenterId(), waitCount, reasion);
        return true;
    }

    /***
     * 检查从链路状态，当从链路存在且未关闭时为false
     */
    public boolean checkBranchStatus(String platformId) {
        // Returns true when the platform is unknown, the branch is marked closing (closeType above
        // 0), or no branch channel is recorded.
        ChannelInfo channelInfo = getBranchChannelInfo(platformId);
        if (channelInfo != null && channelInfo.getCloseType() <= 0 && !Objects.isNull(channelInfo.getChannel())) {
            return false;
        }
        return true;
    }
}
