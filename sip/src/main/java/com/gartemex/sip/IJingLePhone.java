/*
 * Contract for placing and managing SIP calls keyed by the remote number once an account is
 * registered; the int results are SipError codes.
 */
package com.gartemex.sip;

import android.content.Context;

public interface IJingLePhone {
	void register(Context appcontext, RegisterParam param, ISipCallBack callback, SipOption sipOption);
	void unregister();
	int makeCall(String number);
	int answer(String number);
	int hangup(String number);
	int hold(String number);
	int unhold(String number);
	void echoCancel(boolean flag);
}
