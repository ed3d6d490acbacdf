/*
 * Each test starts sipp on its own port as a registrar, callee or caller and drives JinglePhone
 * through its public calls. It pumps the main looper until the expected callback events or log
 * lines appear. It then checks sipp's exit code and the exact order of recorded events. The phone
 * is static and created by the first register, so the call tests go through registered before
 * making or taking calls.
 */
package com.gartemex.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.app.PjSua2;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Drives one JinglePhone, as an app does, against sipp on loopback. Each test has a port of its own
 * for its registrar and SIP peer, so that nothing one test sends reaches another's peer.
 */
@RunWith(RobolectricTestRunner.class)
public class JinglePhoneTest {
	/**
	 * Relative to the working directory, so the tests must run from the module directory.
	 */
	private static final String SCENARIOS = "src/test/resources/";
	/**
	 * Created only on the first register call and reused after that. echoCancelSetsTheTail and
	 * callsBeforeRegisterOrToUnknownNumbersFail build their own phones instead.
	 */
	private static JinglePhone phone;
	/**
	 * An instance field, so each test starts with an empty list; the assertions compare its exact
	 * order.
	 */
	private final List<String> events = new ArrayList<>();
	private final ISipCallBack callback = new ISipCallBack() {
		public void onRegisterState(String regState) {
			events.add(regState);
		}

		public void onCallState(CallState callState) {
			// Yields strings such as "csrAnswer bob PCMU". When there is no codec, the expected
			// lists show either an empty string ("csCalling bob ") or "null" ("csConnecting sipp
			// null").
			events.add(callState.getState() + " " + callState.getNumber() + " " + callState.getCodec());
		}

		public void onReceiveDTMF(String dtmf) {
			events.add("dtmf " + dtmf);
		}
	};

	/**
	 * -timeout 30s with -timeout_error makes a stuck scenario exit with an error instead of
	 * hanging. Output is discarded so that the child never blocks on a full pipe.
	 */
	static Process sipp(int port, String... args) throws Exception {
		List<String> command = new ArrayList<>(Arrays.asList("sipp", "-i", "127.0.0.1", "-p", "" + port,
				"-nostdin", "-timeout", "30s", "-timeout_error"));
		command.addAll(Arrays.asList(args));
		return new ProcessBuilder(command).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
	}

	/**
	 * -m stops sipp after that many scenario runs. registersAndUnregisters passes 2, one for the
	 * REGISTER and one for the unregister.
	 */
	static Process registrar(int port, int registrations) throws Exception {
		return sipp(port, "-sf", SCENARIOS + "registrar.xml", "-set", "user", "alice", "-set", "pass", "secret",
				"-m", "" + registrations);
	}

	/**
	 * Waits 40 s, longer than sipp's own 30 s timeout, so a sipp that timed out still ends and
	 * reports its exit code. A code of 0 means every run passed.
	 */
	static int exit(Process sipp) throws Exception {
		assertTrue("sipp did not end", sipp.waitFor(40, TimeUnit.SECONDS));
		return sipp.exitValue();
	}

	void register(int port, String password) {
		if (phone == null)
			phone = new JinglePhone();
		RegisterParam param = new RegisterParam();
		param.setUsername("alice");
		param.setPassword(password);
		param.setIp("127.0.0.1:" + port);
		SipOption option = new SipOption();
		// Short enough that the retry after a rejected registration appears within await's 30 s
		// deadline, which the re-register tests depend on.
		option.setRegRetryInterval(1000);
		phone.register(RuntimeEnvironment.getApplication(), param, callback, option);
	}

	/** Registers at a registrar on port that then leaves the port to the peer that the test starts. */
	void registered(int port) throws Exception {
		Process registrar = registrar(port, 1);
		register(port, "secret");
		await(() -> events.contains(SipConst.REG_STATE_COMPLETE));
		// Exit code 0 confirms the registrar has ended before the test binds its peer to the same
		// port.
		assertEquals(0, exit(registrar));
	}

	static Process caller(int port, int calls) throws Exception {
		// The target is the phone's fixed SIP_PORT, while sipp itself listens on the test's own
		// port.
		return sipp(port, "-sf", SCENARIOS + "caller.xml", "127.0.0.1:" + PjSua2.SIP_PORT, "-m", "" + calls);
	}

	static long logged(String tag, String message) {
		// Counts only lines that start with the prefix, so later text in the same line, such as a
		// URI, doesn't matter.
		return ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.startsWith(message)).count();
	}

	/** Runs JinglePhone's handler messages until the condition holds. */
	static void await(BooleanSupplier condition) throws Exception {
		// Shorter than exit's 40 s wait, so a stuck test fails here with "timed out" first.
		long deadline = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idle();
			// The pause gives the SIP stack's thread time to post more messages before the next
			// idle.
			Thread.sleep(20);
		}
	}

	@Test
	public void registersAndUnregisters() throws Exception {
		Process registrar = registrar(5071, 2);
		register(5071, "secret");
		await(() -> events.contains(SipConst.REG_STATE_COMPLETE));
		phone.unregister();
		assertEquals(0, exit(registrar));
		// The unregister adds rsEnd. The exact list proves that no other event was reported.
		assertEquals(Arrays.asList("rsStart", "rsComplete", "rsEnd"), events);
	}

	@Test
	public void reRegisterWithWrongPasswordEndsAndRetries() throws Exception {
		Process registrar = registrar(5072, 3);
		register(5072, "secret");
		await(() -> events.contains(SipConst.REG_STATE_COMPLETE));
		// A second register on the same phone, this time with a rejected password.
		register(5072, "wrong");
		// Six events include the start of the retry after the rejection; unregister then adds the
		// seventh, rsEnd.
		await(() -> events.size() == 6);
		phone.unregister();
		assertEquals(0, exit(registrar));
		assertEquals(Arrays.asList("rsStart", "rsComplete", "rsStart", "rsEnd", "rsStart", "rsStart", "rsEnd"), events);
	}

	@Test
	public void reRegisterWithoutUsernameOrOptionEndsAndRetries() throws Exception {
		Process registrar = registrar(5078, 3);
		register(5078, "secret");
		await(() -> events.contains(SipConst.REG_STATE_COMPLETE));
		RegisterParam param = new RegisterParam();
		param.setIp("127.0.0.1:5078");
		// No username, password or SipOption, so the phone must cope with null fields and a null
		// option.
		phone.register(RuntimeEnvironment.getApplication(), param, callback, null);
		// At least five, because retries may keep adding events. Only the first five are compared.
		await(() -> events.size() >= 5);
		phone.unregister();
		// The registrar is destroyed rather than checked through exit.
		registrar.destroy();
		assertEquals(Arrays.asList("rsStart", "rsComplete", "rsStart", "rsEnd", "rsStart"), events.subList(0, 5));
	}

	@Test
	public void echoCancelSetsTheTail() {
		new JinglePhone().echoCancel(true);
		// No earlier line in this test has that tag, so index 0 and index 1 are the two calls in
		// order.
		assertEquals("mMeCfg.getEcTailLen() = 200", ShadowLog.getLogsForTag("JingLePhone").get(0).msg);
		new JinglePhone().echoCancel(false);
		assertEquals("mMeCfg.getEcTailLen() = 0", ShadowLog.getLogsForTag("JingLePhone").get(1).msg);
	}

	@Test
	public void callIsAnsweredAndHungUp() throws Exception {
		registered(5073);
		Process callee = sipp(5073, "-sn", "uas", "-m", "1");
		assertEquals(SipError.SE_OK, phone.makeCall("bob"));
		await(() -> events.contains("csrAnswer bob PCMU"));
		// A second call to a number that already has a call up is refused.
		assertEquals(SipError.SE_ERR, phone.makeCall("bob"));
		assertEquals(SipError.SE_OK, phone.hangup("bob"));
		await(() -> events.contains("csrHang bob "));
		assertEquals(0, exit(callee));
		phone.unregister();
		assertEquals(Arrays.asList("rsStart", "rsComplete", "csCalling bob ", "csrRinging bob ", "csrAnswer bob PCMU",
				"csrHang bob ", "rsEnd"), events);
	}

	@Test
	public void holdAndUnholdReachThePeerWhoseByeHangsUp() throws Exception {
		registered(5074);
		Process callee = sipp(5074, "-sf", SCENARIOS + "hold.xml", "-m", "1");
		phone.makeCall("carol");
		await(() -> events.contains("csrAnswer carol PCMU"));
		assertEquals(SipError.SE_OK, phone.hold("carol"));
		// Two media-state lines: Call.onResponse reports media once for the answer's 200 and once
		// for the 200 to the hold re-INVITE.
		await(() -> logged("call", "m.what == MSG_TYPE.CALL_MEDIA_STATE") == 2);
		assertEquals(SipError.SE_OK, phone.unhold("carol"));
		// No hangup here: the hold scenario's peer sends the BYE after the unhold.
		await(() -> events.contains("csrHang carol "));
		assertEquals(0, exit(callee));
		phone.unregister();
	}

	@Test
	public void hangupCancelsARingingCallWhichTheCalleeEnds() throws Exception {
		registered(5077);
		Process callee = sipp(5077, "-sf", SCENARIOS + "cancel.xml", "-m", "1");
		phone.makeCall("dave");
		await(() -> events.contains("csrRinging dave "));
		// The call is ringing, so its state is below CONNECTING and no incoming INVITE is pending;
		// Call.hangup therefore sends a CANCEL.
		assertEquals(SipError.SE_OK, phone.hangup("dave"));
		await(() -> events.contains("csrHang dave "));
		assertEquals(0, exit(callee));
		phone.unregister();
	}

	@Test
	public void incomingCallIsAnsweredGetsDigitsAndEnds() throws Exception {
		registered(5075);
		// The second call from the same number is refused while the first goes on.
		Process caller = caller(5075, 2);
		// Waits until both incoming INVITEs have been logged before the first one is answered.
		await(() -> logged("JingLePhone", "uri = ") == 2);
		assertEquals(SipError.SE_OK, phone.answer("sipp"));
		await(() -> events.contains("csrHang sipp "));
		assertEquals(0, exit(caller));
		phone.unregister();
		// csConnecting comes from Call.answer, which sets CONNECTING before the 200 goes out and
		// has no codec to report yet. The digits arrive as SIP INFO from the caller.
		assertEquals(Arrays.asList("rsStart", "rsComplete", "csIncoming sipp PCMU", "csConnecting sipp null",
				"csrAnswer sipp PCMU", "dtmf 1", "dtmf 2", "csrHang sipp ", "rsEnd"), events);
	}

	@Test
	public void hangupDeclinesAnIncomingCall() throws Exception {
		registered(5076);
		Process caller = caller(5076, 1);
		await(() -> events.contains("csIncoming sipp PCMU"));
		// hangup before answer refuses the pending INVITE, with 603 by default as Call.hangup sets
		// it.
		assertEquals(SipError.SE_OK, phone.hangup("sipp"));
		await(() -> events.contains("csrHang sipp "));
		assertEquals(0, exit(caller));
		phone.unregister();
	}

	@Test
	public void callsBeforeRegisterOrToUnknownNumbersFail() {
		// This phone never registers, so every operation must return SE_ERR rather than throw.
		JinglePhone unregistered = new JinglePhone();
		assertEquals(SipError.SE_ERR, unregistered.makeCall("bob"));
		assertEquals(SipError.SE_ERR, unregistered.answer("nobody"));
		assertEquals(SipError.SE_ERR, unregistered.hangup("nobody"));
		assertEquals(SipError.SE_ERR, unregistered.hold("nobody"));
		assertEquals(SipError.SE_ERR, unregistered.unhold("nobody"));
	}
}
