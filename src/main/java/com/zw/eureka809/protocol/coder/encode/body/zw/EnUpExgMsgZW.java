/*
 * Encodes the body of an upward vehicle-exchange message as plate bytes, one plate-colour byte
 * mapped by the platform's protocol type, the two-byte sub-type, a four-byte length and a sub-type
 * payload. toBody stores the message data in the module field before calling setModule, which
 * reads that field. The payload goes into its own buffer so that its size is known before the
 * length is written.
 */
package com.zw.eureka809.protocol.coder.encode.body.zw;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.domain.t809.body.MainVehicleInfo;
import com.zw.common.domain.t809.body.module.SafetyTerminal;
import com.zw.common.domain.t809.body.module.UpInfo;
import com.zw.common.utils.CoderUtil;
import com.zw.common.utils.JsonUtil;
import com.zw.eureka809.cache.VehicleColorUtil;
import com.zw.eureka809.protocol.coder.encode.T809EnCodeMsg;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("unchecked")
public class EnUpExgMsgZW extends T809EnCodeMsg {

	private static final Logger logger = LoggerFactory.getLogger(EnUpExgMsgZW.class);

	private final MainVehicleInfo mainVehicleInfo;
	private final T809PlatformParam platformParam;
	private Object module;

	public EnUpExgMsgZW(T809Message message, T809PlatformParam platformParam) {

		super(message.getMsgHead());
		this.platformParam = platformParam;
		this.mainVehicleInfo = JsonUtil.cast(message.getMsgBody(), MainVehicleInfo.class);
	}

	@Override
	public ByteBuf toBody() {
		ByteBuf body = Unpooled.buffer();

		module = mainVehicleInfo.getData();
		Integer dataType = mainVehicleInfo.getDataType();

		body.writeBytes(CoderUtil.GBKVehicleNoToBytes(mainVehicleInfo.getVehicleNo()));	// 车牌号
		body.writeByte(
				VehicleColorUtil.platColorToT809Color(platformParam.getProtocolType(), mainVehicleInfo.getVehicleColor()));	// 车牌颜色
		body.writeShort(dataType);	// 子业务类型标识

		ByteBuf moduleBuf = Unpooled.buffer();
		setModule(moduleBuf);
		// readableBytes counts only what setModule wrote. A null module or an unlisted sub-type
		// gives a length of 0 and no payload.
		body.writeInt(moduleBuf.readableBytes());//消息长度记录
		body.writeBytes(moduleBuf);
		// The payload bytes have already been copied into body, so the temporary buffer can be
		// released here.
		moduleBuf.release();

		return body;
	}

	private void setModule(ByteBuf buf) {
		if (module == null) return;
		switch (mainVehicleInfo.getDataType()) {
			case 0x1240:	// 安防终端管理
				// A JSON round trip turns a map or any bean with matching properties into a
				// SafetyTerminal. The fixed-width fields below total 11+50+30+30+8+50+20+20+1 =
				// 220 bytes.
				SafetyTerminal safetyTerminal = JSON.parseObject(
						JSONObject.toJSONString(module), SafetyTerminal.class);
				buf.writeBytes(CoderUtil.ASCIIToBytesByLen(platformParam.getPlatformId(), 11));	// 平台唯一编码
				buf.writeBytes(CoderUtil.GBKStringToBytesByLen(safetyTerminal.getProducer(), 50));	// 生产厂商名称
				buf.writeBytes(CoderUtil.GBKStringToBytesByLen(safetyTerminal.getTerminalModel(), 30));	// 终端型号
				buf.writeBytes(CoderUtil.GBKStringToBytesByLen(safetyTerminal.getTerminalId(), 30));	// 安防模块 ID
				// With no install time, the current epoch seconds minus 5000 is written; for
				// example, 1000000 becomes 995000.
				buf.writeLong(safetyTerminal.getInstallTime() == null ? (System.currentTimeMillis() / 1000) - 5000
						: safetyTerminal.getInstallTime());	// 安装日期
				buf.writeBytes(CoderUtil.GBKStringToBytesByLen(safetyTerminal.getInstallCompany(), 50));	// 安装单位
				buf.writeBytes(CoderUtil.GBKStringToBytesByLen(safetyTerminal.getContacts(), 20));	// 安装接管人
				buf.writeBytes(CoderUtil.GBKStringToBytesByLen(safetyTerminal.getTelephone(), 20));	// 安装接管人电话
				// A missing compliance flag is sent as 1.
				buf.writeByte(safetyTerminal.getComplianceRequirements() == null ? 1
						: safetyTerminal.getComplianceRequirements());	// 是否符合主动安全要求
				break;
			case 0x1607:
				// 0x1607 puts the source sub-type (2 bytes) and the source serial number (4 bytes)
				// in front of the same raw static-info bytes that 0x1608 writes on their own.
				buf.writeShort(mainVehicleInfo.getSourceDataType());
				buf.writeInt(mainVehicleInfo.getSourceMsgSn());
				// 无 break：继续写入静态信息
			case 0x1608:
				UpInfo upInfo = JsonUtil.cast(module, UpInfo.class);
				logger.info("静态信息同步：{}", CoderUtil.getStringByBytes(upInfo.getBytes()));
				buf.writeBytes(upInfo.getBytes());
		default:
		}

	}
}
