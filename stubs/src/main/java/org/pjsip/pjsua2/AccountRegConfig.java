/* Stand-in for pjsua2's AccountRegConfig, with pjsua2's defaults. */
package org.pjsip.pjsua2;

public class AccountRegConfig {
	String registrarUri = "";
	long retryIntervalSec = 300;

	public void setRegistrarUri(String registrarUri) {
		this.registrarUri = registrarUri;
	}

	public void setRetryIntervalSec(long retryIntervalSec) {
		this.retryIntervalSec = retryIntervalSec;
	}

	public long getRetryIntervalSec() {
		return retryIntervalSec;
	}

	/**
	 * Fixed at 300 in this stub, while pjsua2 returns whatever timeoutSec was set to.
	 */
	public long getTimeoutSec() {
		return 300;
	}

	public long getRandomRetryIntervalSec() {
		return 10;
	}

	public long getFirstRetryIntervalSec() {
		return 0;
	}

	public long getUnregWaitMsec() {
		return 4000;
	}

	public long getDelayBeforeRefreshSec() {
		return 5;
	}
}
