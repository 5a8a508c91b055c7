/*
 * Active-safety alarm parameters: alarm id and level, volume, voice broadcast, video and photo
 * capture settings, and inhibit, speed and duration thresholds.
 */
package com.zw.common.domain.t808.body.version19.beijing;

import lombok.Data;

/**
 * @description: 主动安全报警参数
 */
@Data
public class AlarmParamSafe {
    private Integer id;
    private Integer level;
    private Integer alarmVolume;
    private Integer voiceBroadcast;
    private Integer videoTime;
    private Integer videoResolution;
    private Integer cameraNum;
    private Integer cameraResolution;
    private Integer cameraTime;
    private Integer inhibitThreshold;
    private Integer speedThreshold;
    private Integer durationThreshold;
}
