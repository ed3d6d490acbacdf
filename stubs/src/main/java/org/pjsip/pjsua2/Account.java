/* Stand-in for pjsua2's Account: REGISTER through Endpoint's JAIN-SIP stack, a digest answer to
 * the registrar's challenge, a retry after a failure and a refresh before the binding expires. */
package org.pjsip.pjsua2;

import static org.pjsip.pjsua2.Endpoint.ep;

import gov.nist.javax.sip.clientauthutils.UserCredentials;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import javax.sip.ClientTransaction;
import javax.sip.header.AuthorizationHeader;
import javax.sip.header.ExpiresHeader;
import javax.sip.header.ProxyAuthorizationHeader;
import javax.sip.message.Request;
import javax.sip.message.Response;

public class Account {
	private Registration current;

	public void create(AccountConfig cfg) throws Exception {
		ep.accounts.add(this);
		modify(cfg);
	}

	/**
	 * Registers the new config, if it names a registrar. The old binding is dropped first unless the
	 * new REGISTER renews it, same identity at the same registrar.
	 */
	public synchronized void modify(AccountConfig cfg) throws Exception {
		Registration old = current;
		current = new Registration(cfg);
		if (old != null && old.registered && !(old.id.equals(current.id) && old.registrar.equals(current.registrar)))
			old.send(0);
		if (!current.registrar.isEmpty())
			current.send(current.timeout);
	}

	String idUri() {
		return current.id;
	}

	public void onRegState(OnRegStateParam prm) {
	}

	public void onIncomingCall(OnIncomingCallParam prm) {
	}

	/** One config's binding; only the one in force reports and keeps itself alive. */
	class Registration {
		final String id, registrar;
		final long timeout, retry, refresh;
		final List<AuthCredInfo> creds;
		boolean registered;

		Registration(AccountConfig cfg) {
			AccountRegConfig reg = cfg.getRegConfig();
			id = cfg.idUri;
			registrar = reg.registrarUri;
			timeout = reg.getTimeoutSec();
			retry = reg.retryIntervalSec;
			refresh = reg.getDelayBeforeRefreshSec();
			creds = new ArrayList<>(cfg.getSipConfig().getAuthCreds());
		}

		void send(long expires) throws Exception {
			Request request = ep.request(Request.REGISTER, registrar, id, id);
			request.addHeader(ep.hf.createExpiresHeader((int) expires));
			ep.send(request, this, null);
		}

		UserCredentials credentials(String realm) {
			for (AuthCredInfo cred : creds) {
				if (cred.realm.equals("*") || cred.realm.equals(realm)) {
					return new UserCredentials() {
						public String getUserName() {
							return cred.username;
						}

						public String getPassword() {
							return cred.data;
						}

						public String getSipDomain() {
							return realm;
						}
					};
				}
			}
			return null;
		}

		void onResponse(Response response, ClientTransaction transaction) throws Exception {
			int code = response.getStatusCode();
			Request request = transaction.getRequest();
			if (code < 200)
				return;
			if ((code == 401 || code == 407) && request.getHeader(AuthorizationHeader.NAME) == null
					&& request.getHeader(ProxyAuthorizationHeader.NAME) == null) {
				try {
					ClientTransaction answer = ep.auth.handleChallenge(response, transaction, ep.provider, 5);
					answer.setApplicationData(this);
					answer.sendRequest();
					return;
				} catch (Exception e) {
					// No credential for that realm: the challenge stands as the failure.
				}
			}
			ExpiresHeader granted = response.getExpires() != null ? response.getExpires() : request.getExpires();
			int expires = granted.getExpires();
			synchronized (Account.this) {
				if (this != current)
					return;
				registered = code / 100 == 2;
				if (registered)
					later(Math.max(1, expires - refresh));
				else if (retry > 0)
					later(retry);
			}
			onRegState(new OnRegStateParam(code, response.getReasonPhrase(), registered ? expires : 0));
		}

		private void later(long seconds) {
			Endpoint.timer.schedule(new TimerTask() {
				public void run() {
					synchronized (Account.this) {
						try {
							if (Registration.this == current)
								send(timeout);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}, seconds * 1000);
		}
	}
}
