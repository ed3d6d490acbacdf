/* Stand-in for pjsua2's Call: an INVITE session through Endpoint's JAIN-SIP stack, with the SDP
 * offer/answer that agrees on PCMU or PCMA, hold and unhold by re-INVITE, and DTMF from SIP INFO.
 * No audio flows. */
package org.pjsip.pjsua2;

import static org.pjsip.pjsua2.Endpoint.ep;
import static org.pjsip.pjsua2.pjsip_inv_state.*;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.RequestEvent;
import javax.sip.ServerTransaction;
import javax.sip.header.CSeqHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.ToHeader;
import javax.sip.message.Message;
import javax.sip.message.Request;
import javax.sip.message.Response;

public class Call {
	private static final Pattern MEDIA = Pattern.compile("m=audio \\d+ \\S+ ([\\d ]+)");
	private static final Pattern SIGNAL = Pattern.compile("Signal=\\s*(\\S)");
	private final Account account;
	private final String tag = Endpoint.tag();
	private Dialog dialog;
	private ClientTransaction invite;
	private ServerTransaction pending;
	private String remoteUri = "", codec, lastReason = "";
	private pjsip_inv_state state = PJSIP_INV_STATE_NULL;
	private boolean held, deleted;

	/** A callId from Account.onIncomingCall takes over that incoming INVITE; -1 makes a new call. */
	public Call(Account account, int callId) {
		this.account = account;
		pending = ep.incoming.remove(callId);
		if (pending != null) {
			remoteUri = ((FromHeader) pending.getRequest().getHeader(FromHeader.NAME)).getAddress().getURI().toString();
			codec = codec(pending.getRequest());
			state = PJSIP_INV_STATE_INCOMING;
			bind(pending.getDialog());
		}
	}

	/**
	 * prm is ignored here, whereas pjsua2 applies its call settings and message options to the
	 * INVITE.
	 */
	public void makeCall(String dstUri, CallOpParam prm) throws Exception {
		Request request = ep.request(Request.INVITE, dstUri, account.idUri(), dstUri);
		sdp(request, "sendrecv", "PCMU", "PCMA");
		remoteUri = dstUri;
		state(PJSIP_INV_STATE_CALLING, null);
		invite = ep.provider.getNewClientTransaction(request);
		invite.setApplicationData(this);
		bind(invite.getDialog());
		invite.sendRequest();
	}

	public void answer(CallOpParam prm) throws Exception {
		int code = prm.statusCode.swigValue();
		Response response = ep.mf.createResponse(code, pending.getRequest());
		((ToHeader) response.getHeader(ToHeader.NAME)).setTag(tag);
		response.addHeader(ep.contact(account.idUri()));
		if (code / 100 == 2) {
			sdp(response, "sendrecv", codec);
			// Before the 200 goes out, so that its ACK finds the call CONNECTING.
			state(PJSIP_INV_STATE_CONNECTING, null);
		}
		pending.sendResponse(response);
		if (code < 200)
			return;
		pending = null;
		if (code / 100 == 2)
			mediaState();
		else
			state(PJSIP_INV_STATE_DISCONNECTED, response.getReasonPhrase());
	}

	/** BYE once answered; else refuses an incoming call (603 unless prm says) or cancels an outgoing one. */
	public void hangup(CallOpParam prm) throws Exception {
		if (state.swigValue() >= PJSIP_INV_STATE_CONNECTING.swigValue()) {
			ep.send(dialog.createRequest(Request.BYE), this, dialog);
			state(PJSIP_INV_STATE_DISCONNECTED, "Normal call clearing");
		} else if (pending != null) {
			if (prm.statusCode == null)
				prm.setStatusCode(pjsip_status_code.PJSIP_SC_DECLINE);
			answer(prm);
		} else {
			ep.send(invite.createCancel(), this, null);
		}
	}

	/**
	 * prm is ignored here, whereas pjsua2 passes its options and message headers to the hold
	 * re-INVITE.
	 */
	public void setHold(CallOpParam prm) throws Exception {
		held = true;
		reinvite();
	}

	/**
	 * Only flag 1, unhold, has an effect here. pjsua2 also honours the other CallSetting flags and
	 * the message options.
	 */
	public void reinvite(CallOpParam prm) throws Exception {
		if ((prm.opt.flag & 1) != 0)
			held = false;
		reinvite();
	}

	private void reinvite() throws Exception {
		Request request = dialog.createRequest(Request.INVITE);
		request.addHeader(ep.contact(account.idUri()));
		sdp(request, held ? "sendonly" : "sendrecv", codec);
		ep.send(request, this, dialog);
	}

	public CallInfo getInfo() {
		return new CallInfo(remoteUri, state, lastReason, codec == null ? 0 : 1);
	}

	public StreamInfo getStreamInfo(long medIdx) throws Exception {
		if (codec == null || medIdx != 0)
			throw new Exception("no stream " + medIdx);
		return new StreamInfo(codec);
	}

	/** Ends the call if it is still up; no event reaches it after this. */
	public void delete() {
		if (deleted)
			return;
		deleted = true;
		try {
			if (state != PJSIP_INV_STATE_NULL && state != PJSIP_INV_STATE_DISCONNECTED)
				hangup(new CallOpParam());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onCallState(OnCallStateParam prm) {
	}

	public void onCallMediaState(OnCallMediaStateParam prm) {
	}

	public void onDtmfDigit(OnDtmfDigitParam prm) {
	}

	void onRequest(RequestEvent event) throws Exception {
		Request request = event.getRequest();
		switch (request.getMethod()) {
		case Request.ACK:
			state(PJSIP_INV_STATE_CONFIRMED, null);
			break;
		case Request.BYE:
			ep.reply(event, Response.OK);
			state(PJSIP_INV_STATE_DISCONNECTED, "Normal call clearing");
			break;
		case Request.INFO:
			ep.reply(event, Response.OK);
			Matcher digit = SIGNAL.matcher(new String(request.getRawContent()));
			if (digit.find() && !deleted)
				onDtmfDigit(new OnDtmfDigitParam(digit.group(1)));
		}
	}

	void onResponse(Response response, ClientTransaction transaction) throws Exception {
		int code = response.getStatusCode();
		CSeqHeader cseq = (CSeqHeader) response.getHeader(CSeqHeader.NAME);
		if (!cseq.getMethod().equals(Request.INVITE) || code == 100)
			return;
		if (code / 100 == 2) {
			dialog.sendAck(dialog.createAck(cseq.getSeqNumber()));
			if (transaction == invite) {
				codec = codec(response);
				state(PJSIP_INV_STATE_CONNECTING, null);
				state(PJSIP_INV_STATE_CONFIRMED, null);
			}
			mediaState();
		} else if (transaction == invite) {
			if (code < 200)
				state(PJSIP_INV_STATE_EARLY, null);
			else
				state(PJSIP_INV_STATE_DISCONNECTED, response.getReasonPhrase());
		}
	}

	private void bind(Dialog dialog) {
		this.dialog = dialog;
		dialog.setApplicationData(this);
	}

	private synchronized void state(pjsip_inv_state next, String reason) {
		if (next == state)
			return;
		state = next;
		if (reason != null)
			lastReason = reason;
		if (next == PJSIP_INV_STATE_DISCONNECTED && dialog != null)
			dialog.setApplicationData(null);
		if (!deleted)
			onCallState(new OnCallStateParam());
	}

	private void mediaState() {
		if (!deleted)
			onCallMediaState(new OnCallMediaStateParam());
	}

	private static void sdp(Message message, String direction, String... codecs) throws Exception {
		String formats = "", maps = "";
		for (String name : codecs) {
			String format = name.equals("PCMU") ? "0" : "8";
			formats += " " + format;
			maps += "a=rtpmap:" + format + " " + name + "/8000\r\n";
		}
		String body = "v=0\r\no=- 1 1 IN IP4 " + Endpoint.HOST + "\r\ns=pjsua2\r\nc=IN IP4 " + Endpoint.HOST
				+ "\r\nt=0 0\r\nm=audio 4000 RTP/AVP" + formats + "\r\n" + maps + "a=" + direction + "\r\n";
		message.setContent(body, ep.hf.createContentTypeHeader("application", "sdp"));
	}

	/** The first format of the audio offer or answer that is PCMU or PCMA, or null. */
	private static String codec(Message message) {
		String sdp = message.getRawContent() == null ? "" : new String(message.getRawContent());
		Matcher media = MEDIA.matcher(sdp);
		for (String format : media.find() ? media.group(1).trim().split(" +") : new String[0]) {
			Matcher map = Pattern.compile("a=rtpmap:" + format + " ([^/\\s]+)").matcher(sdp);
			String name = map.find() ? map.group(1) : format.equals("0") ? "PCMU" : format.equals("8") ? "PCMA" : "";
			if (name.equals("PCMU") || name.equals("PCMA"))
				return name;
		}
		return null;
	}
}
