/*
 * init creates, configures and starts the library. addAcc then creates accounts on it, and deinit
 * drops them and destroys the library. Because the endpoint and observer are static, every
 * instance shares one library and one observer.
 */
package org.pjsip.pjsua2.app;

import java.util.ArrayList;

import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.EpConfig;
import org.pjsip.pjsua2.TransportConfig;
import org.pjsip.pjsua2.pjsip_transport_type_e;

/**
 * Owns the endpoint, its one UDP transport on SIP_PORT and the accounts. The observer is static
 * so that accounts and calls can reach it.
 */
public class PjSua2 {
    public static final int SIP_PORT = 5080;
    public static Endpoint ep = new Endpoint();
    public static MyAppObserver observer;
    public ArrayList<MyAccount> accList = new ArrayList<MyAccount>();

    public void init(MyAppObserver obs, String app_dir) {
        // Set first so that account and call callbacks, which may fire once libStart has run, find
        // the observer.
        observer = obs;
        try {
            ep.libCreate();
            ep.libInit(new EpConfig());
            TransportConfig sipTpConfig = new TransportConfig();
            sipTpConfig.setPort(SIP_PORT);
            ep.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_UDP, sipTpConfig);
            ep.libStart();
        } catch (Exception e) {
            // An exception from any step is printed and swallowed. The caller is not told, and the
            // remaining steps are skipped.
            System.out.println(e);
        }
    }

    /**
     * Returns null when acc.create throws, so accList holds only accounts that pjsua2 accepted.
     */
    public MyAccount addAcc(AccountConfig cfg) {
        MyAccount acc = new MyAccount(cfg);
        try {
            acc.create(cfg);
        } catch (Exception e) {
            System.out.println(e);
            return null;
        }
        accList.add(acc);
        return acc;
    }

    public void deinit() {
        // This only empties the list; libDestroy then shuts down the static endpoint that every
        // instance shares.
        accList.clear();
        ep.libDestroy();
    }
}
