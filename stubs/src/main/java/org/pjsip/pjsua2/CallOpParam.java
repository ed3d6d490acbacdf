/* Stand-in for pjsua2's CallOpParam. */
package org.pjsip.pjsua2;

public class CallOpParam {
	pjsip_status_code statusCode;
	CallSetting opt = new CallSetting();

	public CallOpParam() {
	}

	public CallOpParam(boolean useDefaultCallSetting) {
	}

	public void setStatusCode(pjsip_status_code statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * Ignored here, unlike pjsua2, which stores the options.
	 */
	public void setOptions(long options) {
	}

	public void setOpt(CallSetting opt) {
		this.opt = opt;
	}
}
