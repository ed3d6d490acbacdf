/*
 * String codes delivered to ISipCallBack for call and registration states, together with codec
 * names and hang-up reason codes. JinglePhone reports REG_STATE_END both for a failed registration
 * and for a successful unregistration. It sends CALL_STATE_CONNECTING only from answer, right
 * after a successful answer call.
 */
package com.gartemex.sip;

public class SipConst {

	//呼叫状态
	//来电
	public static final String CALL_STATE_INCOMING                 = "csIncoming";
	//正在连接
	public static final String CALL_STATE_CONNECTING               = "csConnecting";
    //自己呼叫出去了
	public static final String CALL_STATE_CALLING                  = "csCalling";
    //对方振铃
	public static final String CALL_STATE_REMOTE_RINGING           = "csrRinging";
    //对方接听
	public static final String CALL_STATE_REMOTE_ANSWER            = "csrAnswer";
    //对方挂断
	public static final String CALL_STATE_REMOTE_HANG              = "csrHang";
    //注册开始
	public static final String REG_STATE_START                     = "rsStart";
	//注册成功
	public static final String REG_STATE_COMPLETE                  = "rsComplete";
	//注册出错
	public static final String REG_STATE_END                       = "rsEnd";

    //音频编码
	public static final String SIP_CODEC_G729                      = "G729";
	public static final String SIP_CODEC_PCMU                      = "PCMU";
	public static final String SIP_CODEC_iLBC                      = "iLBC";

	//挂断原因
	public static final String HANG_REASON_NORMAL                  = "hrNormal";
	public static final String HANG_REASON_NO_NETWORK              = "hrNoNetwork";//服务器不可远，可以进行弱网重连
	public static final String HANG_REASON_SIP_SERVER_HANG         = "hrSipServerHang";//服务器踢人
}
