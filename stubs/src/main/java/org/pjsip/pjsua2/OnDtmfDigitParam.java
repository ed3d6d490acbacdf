/* Stand-in for pjsua2's OnDtmfDigitParam. */
package org.pjsip.pjsua2;

public class OnDtmfDigitParam {
	private final String digit;

	/**
	 * Package-private, unlike pjsua2's public no-argument constructor.
	 */
	OnDtmfDigitParam(String digit) {
		this.digit = digit;
	}

	public String getDigit() {
		return digit;
	}
}
