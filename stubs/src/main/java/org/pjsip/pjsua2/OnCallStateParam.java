/* Stand-in for pjsua2's OnCallStateParam; Call.getInfo() tells the state. */
package org.pjsip.pjsua2;

public class OnCallStateParam {
}
