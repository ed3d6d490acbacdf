package org.pjsip.pjsua2.app;

import org.pjsip.pjsua2.Buddy;
import org.pjsip.pjsua2.BuddyConfig;

public class MyBuddy extends Buddy {
    public BuddyConfig cfg;

    public MyBuddy(BuddyConfig config) {
        cfg = config;
    }

    /** No presence subscription is made, so the status is unknown. */
    public String getStatusText() {
        return "?";
    }

    @Override
    public void onBuddyState() {
        PjSua2.observer.notifyBuddyState(this);
    }
}
