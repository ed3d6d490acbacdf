/* Stand-in for pjsua2's CallSetting; flag 1 is UNHOLD. */
package org.pjsip.pjsua2;

public class CallSetting {
	long flag;

	public void setFlag(long flag) {
		this.flag = flag;
	}
}
