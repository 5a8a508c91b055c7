package com.zw.common.domain.t809.body.module;

/**
 * 消息模块基类；无法识别的子业务类型以空模块保存
 */
public class MainModule {
}
