/*
 * Forwards each call state change, media change and received DTMF digit to PjSua2's static
 * observer. The observer must be set by PjSua2.init before any call event arrives, because nothing
 * here checks for null.
 */
package org.pjsip.pjsua2.app;

import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.OnCallMediaStateParam;
import org.pjsip.pjsua2.OnCallStateParam;
import org.pjsip.pjsua2.OnDtmfDigitParam;

public class MyCall extends Call {
    public MyCall(MyAccount acc, int call_id) {
        super(acc, call_id);
    }

    @Override
    public void onCallState(OnCallStateParam prm) {
        PjSua2.observer.notifyCallState(this);
    }

    @Override
    public void onCallMediaState(OnCallMediaStateParam prm) {
        PjSua2.observer.notifyCallMediaState(this);
    }

    @Override
    public void onDtmfDigit(OnDtmfDigitParam prm) {
        PjSua2.observer.notifyDTMFState(prm.getDigit());
    }
}
