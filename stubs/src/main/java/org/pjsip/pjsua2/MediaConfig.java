/* Stand-in for pjsua2's MediaConfig; there is no audio to cancel echo on. */
package org.pjsip.pjsua2;

public class MediaConfig {
	private long ecTailLen = 200;

	public void setEcTailLen(long ecTailLen) {
		this.ecTailLen = ecTailLen;
	}

	public long getEcTailLen() {
		return ecTailLen;
	}
}
