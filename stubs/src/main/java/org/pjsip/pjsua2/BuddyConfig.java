/* Stand-in for pjsua2's BuddyConfig. */
package org.pjsip.pjsua2;

public class BuddyConfig {
	private String uri = "";

	public String getUri() {
		return uri;
	}
}
