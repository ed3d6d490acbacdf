/* Stand-in for pjsua2's Endpoint, the real one being pjsip's native library behind SWIG: SIP
 * signalling through JAIN-SIP on this machine's loopback, no audio. It hands responses to the
 * account or call that sent the request, and requests to the call of their dialog. */
package org.pjsip.pjsua2;

import gov.nist.javax.sip.SipStackImpl;
import gov.nist.javax.sip.address.AddressFactoryImpl;
import gov.nist.javax.sip.clientauthutils.AuthenticationHelper;
import gov.nist.javax.sip.header.HeaderFactoryImpl;
import gov.nist.javax.sip.message.MessageFactoryImpl;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.sip.*;
import javax.sip.address.Address;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.header.ContactHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

public class Endpoint implements SipListener {
	static final String HOST = "127.0.0.1";
	static final Timer timer = new Timer(true);
	static Endpoint ep;
	SipProvider provider;
	AddressFactory af;
	HeaderFactory hf;
	MessageFactory mf;
	AuthenticationHelper auth;
	final List<Account> accounts = new CopyOnWriteArrayList<>();
	final Map<Integer, ServerTransaction> incoming = new ConcurrentHashMap<>();
	private SipStackImpl stack;
	private long port;
	private int lastCallId;

	public void libCreate() throws Exception {
		Properties properties = new Properties();
		properties.setProperty("javax.sip.STACK_NAME", "pjsua2");
		// One thread reads the socket, so messages are handled in the order they arrive.
		properties.setProperty("gov.nist.javax.sip.THREAD_POOL_SIZE", "1");
		// Made directly: SipFactory would load them through another class loader than Robolectric's.
		stack = new SipStackImpl(properties);
		af = new AddressFactoryImpl();
		hf = new HeaderFactoryImpl();
		mf = new MessageFactoryImpl();
		auth = stack.getAuthenticationHelper(
				(challenged, realm) -> ((Account.Registration) challenged.getApplicationData()).credentials(realm), hf);
		ep = this;
	}

	/**
	 * cfg is ignored here, while pjsua2's libInit applies its user-agent, media and log settings.
	 */
	public void libInit(EpConfig cfg) {
	}

	/**
	 * type is ignored, so the transport is always UDP on loopback, and 0 is returned for every
	 * call. pjsua2 creates the transport type it is asked for and returns the new transport's id.
	 */
	public int transportCreate(pjsip_transport_type_e type, TransportConfig cfg) throws Exception {
		port = cfg.getPort();
		provider = stack.createSipProvider(stack.createListeningPoint(HOST, (int) port, "udp"));
		provider.addSipListener(this);
		return 0;
	}

	public void libStart() throws Exception {
		stack.start();
	}

	public void libDestroy() {
		stack.stop();
	}

	static String tag() {
		return Long.toHexString(System.nanoTime());
	}

	Request request(String method, String target, String from, String to) throws Exception {
		Address source = af.createAddress(from);
		Request request = mf.createRequest(af.createURI(target), method, provider.getNewCallId(),
				hf.createCSeqHeader(1L, method), hf.createFromHeader(source, tag()),
				hf.createToHeader(af.createAddress(to), null),
				List.of(hf.createViaHeader(HOST, (int) port, "udp", null)), hf.createMaxForwardsHeader(70));
		request.addHeader(contact(from));
		return request;
	}

	ContactHeader contact(String id) throws Exception {
		String user = ((SipURI) af.createAddress(id).getURI()).getUser();
		return hf.createContactHeader(af.createAddress("sip:" + user + "@" + HOST + ":" + port));
	}

	void send(Request request, Object sender, Dialog dialog) throws Exception {
		ClientTransaction transaction = provider.getNewClientTransaction(request);
		transaction.setApplicationData(sender);
		if (dialog == null)
			transaction.sendRequest();
		else
			dialog.sendRequest(transaction);
	}

	void reply(RequestEvent event, int code) throws Exception {
		ServerTransaction transaction = event.getServerTransaction();
		if (transaction == null)
			transaction = provider.getNewServerTransaction(event.getRequest());
		transaction.sendResponse(mf.createResponse(code, event.getRequest()));
	}

	public void processRequest(RequestEvent event) {
		Request request = event.getRequest();
		Dialog dialog = event.getDialog();
		Call call = dialog == null ? null : (Call) dialog.getApplicationData();
		try {
			if (call != null) {
				call.onRequest(event);
			} else if (request.getMethod().equals(Request.INVITE) && !accounts.isEmpty()) {
				incoming.put(++lastCallId, provider.getNewServerTransaction(request));
				// Every incoming INVITE goes to the first account created, whereas pjsua2 picks
				// the account that matches the request.
				accounts.get(0).onIncomingCall(new OnIncomingCallParam(lastCallId));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void processResponse(ResponseEvent event) {
		answered(event.getResponse(), event.getClientTransaction());
	}

	public void processTimeout(TimeoutEvent event) {
		ClientTransaction transaction = event.getClientTransaction();
		try {
			if (transaction != null)
				answered(mf.createResponse(Response.REQUEST_TIMEOUT, transaction.getRequest()), transaction);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void answered(Response response, ClientTransaction transaction) {
		Object sender = transaction == null ? null : transaction.getApplicationData();
		try {
			if (sender instanceof Account.Registration)
				((Account.Registration) sender).onResponse(response, transaction);
			else if (sender instanceof Call)
				((Call) sender).onResponse(response, transaction);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void processIOException(IOExceptionEvent event) {
	}

	public void processTransactionTerminated(TransactionTerminatedEvent event) {
	}

	public void processDialogTerminated(DialogTerminatedEvent event) {
	}
}
