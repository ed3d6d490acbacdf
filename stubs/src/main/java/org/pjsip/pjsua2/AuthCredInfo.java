/* Stand-in for pjsua2's AuthCredInfo; Account answers digest challenges with it. */
package org.pjsip.pjsua2;

public class AuthCredInfo {
	final String realm, username, data;

	public AuthCredInfo(String scheme, String realm, String username, int dataType, String data) {
		this.realm = realm;
		this.username = username;
		this.data = data;
	}
}
