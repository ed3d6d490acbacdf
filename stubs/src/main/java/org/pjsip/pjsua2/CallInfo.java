/* Stand-in for pjsua2's CallInfo: a snapshot of a Call. */
package org.pjsip.pjsua2;

public class CallInfo {
	private final String remoteUri, lastReason;
	private final pjsip_inv_state state;
	private final int media;

	CallInfo(String remoteUri, pjsip_inv_state state, String lastReason, int media) {
		this.remoteUri = remoteUri;
		this.state = state;
		this.lastReason = lastReason;
		this.media = media;
	}

	public String getRemoteUri() {
		return remoteUri;
	}

	public pjsip_inv_state getState() {
		return state;
	}

	public String getStateText() {
		return state.name().substring("PJSIP_INV_STATE_".length());
	}

	/**
	 * Always a fresh default CallSetting in this stub, unlike pjsua2, which reports the call's
	 * setting.
	 */
	public CallSetting getSetting() {
		return new CallSetting();
	}

	public CallMediaInfoVector getMedia() {
		return new CallMediaInfoVector(media);
	}

	public String getLastReason() {
		return lastReason;
	}
}
