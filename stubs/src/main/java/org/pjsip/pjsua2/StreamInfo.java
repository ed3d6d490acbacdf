/* Stand-in for pjsua2's StreamInfo. */
package org.pjsip.pjsua2;

public class StreamInfo {
	private final String codecName;

	/**
	 * Package-private, unlike pjsua2's public no-argument constructor.
	 */
	StreamInfo(String codecName) {
		this.codecName = codecName;
	}

	public String getCodecName() {
		return codecName;
	}
}
