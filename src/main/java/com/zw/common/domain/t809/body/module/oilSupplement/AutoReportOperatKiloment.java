/*
 * Automatic operating-mileage report, with start and end times, start and end coordinates as
 * integers, and the mileage.
 */
package com.zw.common.domain.t809.body.module.oilSupplement;

import lombok.Data;

/**
 * 自动上报运营里程 (4619)
 */
@Data
public class AutoReportOperatKiloment {
    private Long startTime;
    private Long endTime;
    private Integer startLon;
    private Integer startLat;
    private Integer endLon;
    private Integer endLat;
    private Integer oreratemil;
}
