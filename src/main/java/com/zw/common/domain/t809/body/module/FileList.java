/*
 * One audio-video resource entry: channel, start and end time, alarm type as a long, media, stream
 * and storage types, and file size.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/**
 * 音视频资源目录项
 */
@Data
public class FileList {
    private Integer channelId;
    private Long startTime;
    private Long endTime;
    private Long alarmType;
    private Integer avitemType;
    private Integer streamType;
    private Integer memType;
    private Integer fileSize;
}
