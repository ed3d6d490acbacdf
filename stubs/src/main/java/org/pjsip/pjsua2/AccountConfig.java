/* Stand-in for pjsua2's AccountConfig; the getters hand back the live objects. */
package org.pjsip.pjsua2;

public class AccountConfig {
	String idUri = "";
	private AccountRegConfig regConfig = new AccountRegConfig();
	private final AccountSipConfig sipConfig = new AccountSipConfig();

	public void setIdUri(String idUri) {
		this.idUri = idUri;
	}

	public AccountRegConfig getRegConfig() {
		return regConfig;
	}

	public void setRegConfig(AccountRegConfig regConfig) {
		this.regConfig = regConfig;
	}

	public AccountSipConfig getSipConfig() {
		return sipConfig;
	}
}
