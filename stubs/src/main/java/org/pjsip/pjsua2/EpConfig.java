/* Stand-in for pjsua2's EpConfig; this build has no endpoint settings. */
package org.pjsip.pjsua2;

public class EpConfig {
}
