/*
 * Result codes for the call-control methods; JinglePhone returns only SE_OK or SE_ERR.
 */
package com.gartemex.sip;

public class SipError {
	//成功
	public static final int SE_OK = 0;
	//出错
	public static final int SE_ERR = -1;
	//未注册
	public static final int SE_NOT_REGISTER = -2;
	//编码不对
	public static final int SE_CODEC_NOT_SUPPORTED = -3;
}
