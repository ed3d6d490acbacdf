package com.gartemex.sip;

/**
 * What ISipCallBack.onCallState receives: a SipConst call state, the remote user part and the codec.
 */
public class CallState {
	private String state;
	private String number;
	private String codec;

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getCodec() {
		return codec;
	}

	public void setCodec(String codec) {
		this.codec = codec;
	}
}
