package com.gartemex.sip;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library's start, as an app writes it: registers at -Dsip.server as -Dsip.user with
 * -Dsip.password, calls -Dsip.number if one is given and hangs up once the call is answered, then
 * unregisters. Robolectric is the Android host here, so it runs as a test (see the README).
 */
@RunWith(RobolectricTestRunner.class)
public class Example implements ISipCallBack {
	private final JinglePhone phone = new JinglePhone();
	private final String number = System.getProperty("sip.number");
	private boolean done;

	@Test
	public void run() throws Exception {
		RegisterParam param = new RegisterParam();
		param.setIp(System.getProperty("sip.server"));
		param.setUsername(System.getProperty("sip.user"));
		param.setPassword(System.getProperty("sip.password"));
		SipOption option = new SipOption();
		option.setRegRetryInterval(30000);
		phone.register(RuntimeEnvironment.getApplication(), param, this, option);
		for (long end = System.currentTimeMillis() + 60000; !done && System.currentTimeMillis() < end; Thread.sleep(20))
			shadowOf(Looper.getMainLooper()).idle();
	}

	public void onRegisterState(String regState) {
		System.out.println("register: " + regState);
		if (regState.equals(SipConst.REG_STATE_COMPLETE) && number == null)
			finish();
		else if (regState.equals(SipConst.REG_STATE_COMPLETE))
			System.out.println("makeCall: " + phone.makeCall(number));
	}

	public void onCallState(CallState callState) {
		System.out.println("call: " + callState.getState() + " " + callState.getNumber() + " " + callState.getCodec());
		if (callState.getState().equals(SipConst.CALL_STATE_REMOTE_ANSWER))
			phone.hangup(callState.getNumber());
		else if (callState.getState().equals(SipConst.CALL_STATE_REMOTE_HANG))
			finish();
	}

	public void onReceiveDTMF(String dtmf) {
		System.out.println("dtmf: " + dtmf);
	}

	private void finish() {
		phone.unregister();
		done = true;
	}
}
