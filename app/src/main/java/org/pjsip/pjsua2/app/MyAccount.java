/*
 * Passes the registration result (code, reason, expiry) and each incoming call, wrapped in a
 * MyCall, on to the static observer in PjSua2. PjSua2.init must have set that observer before
 * pjsua2 calls back.
 */
package org.pjsip.pjsua2.app;

import java.util.ArrayList;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.pjsip.pjsua2.OnRegStateParam;

public class MyAccount extends Account {
    public ArrayList<MyBuddy> buddyList = new ArrayList<MyBuddy>();
    public AccountConfig cfg;

    public MyAccount(AccountConfig config) {
        cfg = config;
    }

    @Override
    public void onRegState(OnRegStateParam prm) {
        PjSua2.observer.notifyRegState(prm.getCode(), prm.getReason(), prm.getExpiration());
    }

    @Override
    public void onIncomingCall(OnIncomingCallParam prm) {
        // The call id lets MyCall take over the incoming call that pjsua2 reported.
        PjSua2.observer.notifyIncomingCall(new MyCall(this, prm.getCallId()));
    }
}
