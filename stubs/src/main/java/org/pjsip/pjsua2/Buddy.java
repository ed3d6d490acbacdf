/* Stand-in for pjsua2's Buddy; nothing here subscribes to presence. */
package org.pjsip.pjsua2;

public class Buddy {
	public void onBuddyState() {
	}
}
