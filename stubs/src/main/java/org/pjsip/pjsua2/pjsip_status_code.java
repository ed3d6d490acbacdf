/* Stand-in for pjsua2's pjsip_status_code: swigValue() is the SIP status code. */
package org.pjsip.pjsua2;

public final class pjsip_status_code {
	public static final pjsip_status_code PJSIP_SC_RINGING = new pjsip_status_code(180);
	public static final pjsip_status_code PJSIP_SC_OK = new pjsip_status_code(200);
	public static final pjsip_status_code PJSIP_SC_DECLINE = new pjsip_status_code(603);
	private final int value;

	private pjsip_status_code(int value) {
		this.value = value;
	}

	public static pjsip_status_code swigToEnum(int value) {
		// Always new, so == fails; pjsua2 reuses the constant.
		return new pjsip_status_code(value);
	}

	public int swigValue() {
		return value;
	}
}
