/*
 * String constants naming call states, which are upper-case words, and call end reasons, which are
 * mixed-case phrases.
 */
package org.pjsip.pjsua2.app;

public class JinglePhoneDef {
    public static String STATE_CALLING = "CALLING"; //new outgoing call(client)
    public static String STATE_CONFIRMED = "CONFIRMED";
    /**
     * Unlike the upper-case states, this, STATE_NORMALCALLCLEARING and STATE_TIMEOUT contain
     * spaces and mixed case.
     */
    public static String STATE_DECLINE = "Decline";
    public static String STATE_NORMALCALLCLEARING = "Normal call clearing";
    public static String STATE_RINGING = "RINGING";
    public static String STATE_TIMEOUT = "Request Timeout";
    public static String STATE_DISCONNECTED = "DISCONNECTED";
    public static String STATE_EARLY = "EARLY"; //when new incoming call (destination)
    public static String STATE_CONNECTING = "CONNECTING";

}
