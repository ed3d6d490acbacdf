/*
 * Receives registration states as SipConst strings, call changes as CallState objects, and
 * received DTMF digits.
 */
package com.gartemex.sip;

public interface ISipCallBack {
	void onRegisterState(String regState);
	void onCallState(CallState callState);
    void onReceiveDTMF(String dtmf);
}
