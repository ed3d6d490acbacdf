/*
 * Callback contract for reporting account registration, call, call media, buddy and DTMF events to
 * one observer.
 */
package org.pjsip.pjsua2.app;

import org.pjsip.pjsua2.pjsip_status_code;

public interface MyAppObserver {
    public void notifyRegState(pjsip_status_code code, String reason,
				       int expiration);

    public void notifyIncomingCall(MyCall call);

    public void notifyCallState(MyCall call);

    public void notifyCallMediaState(MyCall call);

    public void notifyBuddyState(MyBuddy buddy);

    /**
     * Only the digit text is passed here, not the MyCall it belongs to.
     */
    public void notifyDTMFState(String dtmf);
}
