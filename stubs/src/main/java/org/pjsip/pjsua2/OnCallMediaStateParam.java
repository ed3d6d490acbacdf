/* Stand-in for pjsua2's OnCallMediaStateParam. */
package org.pjsip.pjsua2;

public class OnCallMediaStateParam {
}
