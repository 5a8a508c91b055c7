/*
 * MyBatis mapper over table t809_platform, keyed by the row id passed as platId. One query reads a
 * platform's connection and login settings, and the updates write the service, main-link,
 * main-client and branch-link status columns. updateAllStatus zeroes three of them in one
 * statement, while each single-column update writes whatever status the caller passes.
 */
package com.zw.eureka809.dao;

import com.zw.common.domain.t809.T809PlatformParam;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

/**
 * 809平台配置(表 t809_platform, 见 schema.sql)
 */
@Mapper
public interface T809SettingDao {

    /**
     * Rows of platform platId; platformCode (the 11-byte platform code) narrows them only when given.
     */
    @Select("<script>"
            + "SELECT id, platform_name, platform_id, center_id, ip, port, ip_branch, user_name, password,"
            + " protocol_type, version_flag, m, ia, ic, server_status, main_status, branch_status,"
            + " main_client, stop_main, authorize_code1, authorize_code2"
            + " FROM t809_platform WHERE id = #{platId}"
            + "<if test='platformCode != null'> AND platform_id = #{platformCode}</if>"
            + "</script>")
    List<T809PlatformParam> getPlatFrom(@Param("platId") String platId, @Param("platformCode") String platformCode);

    /**
     * 开启转发服务
     */
    @Update("UPDATE t809_platform SET server_status = 1 WHERE id = #{platId}")
    void updateOpenService(@Param("platId") String platId);

    /**
     * 关闭服务时重置服务、主链路、从链路状态
     */
    @Update("UPDATE t809_platform SET server_status = 0, main_status = 0, branch_status = 0 WHERE id = #{platId}")
    void updateAllStatus(@Param("platId") String platId);

    /**
     * The status is written unchecked, so its meaning and range are the caller's responsibility.
     */
    @Update("UPDATE t809_platform SET main_status = #{status} WHERE id = #{platId}")
    void updateMainStatus(@Param("platId") String platId, @Param("status") Integer status);

    /**
     * Unlike the two link-status updates beside it, this takes a primitive int, so a status must
     * always be given.
     */
    @Update("UPDATE t809_platform SET main_client = #{status} WHERE id = #{platId}")
    void updateMainClientStatus(@Param("platId") String platId, @Param("status") int status);

    @Update("UPDATE t809_platform SET branch_status = #{status} WHERE id = #{platId}")
    void updateBranchStatus(@Param("platId") String platId, @Param("status") Integer status);
}
