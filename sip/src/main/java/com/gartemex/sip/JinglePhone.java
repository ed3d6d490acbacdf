/*
 * Wraps a PJSUA2 stack behind IJingLePhone. register builds or updates a single SIP account, and
 * the call-control methods look up MyCall objects in a static map keyed by the remote user part of
 * the URI. Stack callbacks (the notify methods) package their data into Messages for a Handler.
 * handleMessage then runs on that Handler's Looper thread, maps PJSIP invite states to SipConst
 * call states and forwards them to the ISipCallBack. The stack, account, configs and call map are
 * static, so every instance shares them. register must run first, because makeCall builds the
 * destination from the registered IP and creates calls on mAccount.
 */
package com.gartemex.sip;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.SimpleAdapter;

import java.util.HashMap;

import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AccountRegConfig;
import org.pjsip.pjsua2.AuthCredInfo;
import org.pjsip.pjsua2.AuthCredInfoVector;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallMediaInfoVector;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.CallSetting;
import org.pjsip.pjsua2.MediaConfig;
import org.pjsip.pjsua2.StreamInfo;
import org.pjsip.pjsua2.app.JinglePhoneDef;
import org.pjsip.pjsua2.app.MyAccount;
import org.pjsip.pjsua2.app.MyAppObserver;
import org.pjsip.pjsua2.app.MyBuddy;
import org.pjsip.pjsua2.app.MyCall;
import org.pjsip.pjsua2.app.PjSua2;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_status_code;

public class JinglePhone implements IJingLePhone, Handler.Callback, MyAppObserver {
	private static String TAG = "JingLePhone";
	/**
	 * Used to build URIs of the form sip:user@ip and sip:ip.
	 */
	private static String SIP = "sip:";
	private static String AT = "@";

	private Context mContext = null;
	private ISipCallBack mCallBack = null;
	private RegisterParam mRegisterParam = null;
	private SipOption mSipOption = null;
	private SimpleAdapter mBuddyListAdapter;

	/**
	 * Created on the first register and reused afterwards; being static, they outlive any single
	 * JinglePhone.
	 */
	private static PjSua2 mPjSua2 = null;
	private static MyAccount mAccount = null;
	private static AccountConfig mAccCfg = null;
	private static MediaConfig mMeCfg = null;
	private static CallSetting mCs = null;
	private static java.util.ArrayList<java.util.Map<String, String>> mBuddyList = null;
	/**
	 * Holds an entry from a successful makeCall or a tracked incoming call until a REMOTE_HANG
	 * report removes it. While an entry exists, makeCall and a new incoming call for the same
	 * number are refused.
	 */
	private static HashMap<String, MyCall> mCallMap = new HashMap<String, MyCall>();
	/**
	 * Handler(Callback) binds to the Looper of the thread that constructs this object, so
	 * handleMessage runs there.
	 */
	private final Handler handler = new Handler(this);
	/**
	 * Last registration state seen by notifyRegState; an unchanged state is not reported again.
	 */
	private String mRegisterStates = "";
	/**
	 * Set to START by register and END by unregister; it decides whether a failed report also
	 * sends REG_STATE_START.
	 */
	private String mRegisterSequential = "";

	/**
	 * Message codes posted to the handler; handleMessage also treats what == 0 as a shutdown
	 * request.
	 */
	private class MSG_TYPE
	{
		public final static int INCOMING_CALL       = 1;
		public final static int CALL_STATE          = 2;
		public final static int REG_STATE           = 3;
		public final static int BUDDY_STATE         = 4;
		public final static int CALL_MEDIA_STATE    = 5;
		public final static int REGISTER_START      = 6;
		public final static int DTMF_STATE			= 7;
	}
	/**
	 * The digit string arrives at ISipCallBack.onReceiveDTMF through the handler.
	 */
	public void notifyDTMFState(String code)
	{
		Message m = Message.obtain(handler, MSG_TYPE.DTMF_STATE, code);
		m.sendToTarget();
	}
	/**
	 * Derives the state from the status class and the expiration. For example, 200 with expiration
	 * 3600 gives COMPLETE, 200 with expiration 0 gives END, and 403 gives END whatever the
	 * expiration.
	 */
	public void notifyRegState(pjsip_status_code code, String reason,
							   int expiration) {
		String msg_str = "";
		String registerState = "";
		if (expiration == 0)
			msg_str += "Unregistration";
		else
			msg_str += "Registration";
		// Any 2xx counts as success: 200 / 100 = 2, while 401 / 100 = 4. A successful
		// unregistration ends the registration.
		if (code.swigValue() / 100 == 2)
		{
			msg_str += " successful";
			registerState = expiration == 0 ? SipConst.REG_STATE_END : SipConst.REG_STATE_COMPLETE;
		}
		else
		{
			msg_str += " failed: " + reason;
			registerState = SipConst.REG_STATE_END;
		}
		Log.d(TAG, "msg_str = " + msg_str);
		if(!mRegisterStates.equals(registerState)) {
			mRegisterStates = registerState;

			// COMPLETE is posted even with no callback set, whereas END below is posted only when
			// mCallBack is non-null.
			if(mRegisterStates.equals(SipConst.REG_STATE_COMPLETE))
			{
				Message m = Message.obtain(handler, MSG_TYPE.REG_STATE,
						registerState);
				m.sendToTarget();
			}

			if(registerState.equals(SipConst.REG_STATE_END)){
				Log.d(TAG, "mCallBack.onRegisterState start");
				if(mCallBack != null)
				{
					Log.d(TAG, "mCallBack != null");

					Message m = Message.obtain(handler, MSG_TYPE.REG_STATE,
							registerState);
					m.sendToTarget();
					Log.d(TAG, "mCallBack.onRegisterState end");
				}
			}
		}

		// Until unregister sets END, every report that ends the registration also tells the callback
		// REG_STATE_START, even when the state did not change.
		if(registerState.equals(SipConst.REG_STATE_END) && mRegisterSequential != SipConst.REG_STATE_END){
			Log.d(TAG, "retry after " + mAccCfg.getRegConfig().getRetryIntervalSec() + " seconds");
			Message m = Message.obtain(handler, MSG_TYPE.REG_STATE, SipConst.REG_STATE_START);
			m.sendToTarget();

		}
	}

	public void notifyIncomingCall(MyCall myCall) {
		Log.d(TAG, "notifyIncomingCall");
		Message m = Message.obtain(handler, MSG_TYPE.INCOMING_CALL, myCall);
    	m.sendToTarget();
	}

	/**
	 * The CallInfo snapshot is taken here, inside the stack callback, and travels in the message,
	 * so handleMessage never queries the call itself.
	 */
	public void notifyCallState(MyCall myCall) {
		CallInfo ci;
		try {
			ci = myCall.getInfo();
		} catch (Exception e) {
			// The CALL_STATE message then carries a null obj, which handleMessage skips.
			ci = null;
		}
        Message m = Message.obtain(handler, MSG_TYPE.CALL_STATE, ci);
        m.sendToTarget();
	}

	/**
	 * Carries no data; handleMessage only logs this message.
	 */
	public void notifyCallMediaState(MyCall myCall) {
		 Message m = Message.obtain(handler, MSG_TYPE.CALL_MEDIA_STATE, null);
		 m.sendToTarget();
	} 

	public void notifyBuddyState(MyBuddy buddy) {
        Message m = Message.obtain(handler, MSG_TYPE.BUDDY_STATE, buddy);
        m.sendToTarget();
	}

    /**
     * Stores the arguments, reports START synchronously, creates and initialises PjSua2 once, then
     * takes one of three branches. With no config and no stack account, it builds a new config and
     * adds it. With no config but an existing account, it adopts the first account and that
     * account's config. With a config already present, it rewrites the identity and credentials
     * and calls modify. callback and param must be non-null, because both are dereferenced without
     * checks.
     */
    @Override
	public void register(Context appcontext, RegisterParam param,
			ISipCallBack callback, SipOption sipOption) {
		this.mCallBack = callback;
		this.mRegisterParam = param;
		this.mSipOption = sipOption;
		this.mContext = appcontext;
		this.mRegisterSequential = SipConst.REG_STATE_START;

		//开始注册
		Log.d(TAG, "1");
		mCallBack.onRegisterState(SipConst.REG_STATE_START);

		Log.d(TAG, "2");
		if (mPjSua2 == null)
		{
			Log.d(TAG, "3");
			mPjSua2 = new PjSua2();
			//初始化配置
			Log.d(TAG, "4");
			// The stack gets this object as its observer and the app's files directory as its
			// working path.
			mPjSua2.init(this, mContext.getFilesDir().getAbsolutePath());
		}

		String username = mRegisterParam.getUsername();
		String ip = mRegisterParam.getIp();
		String password = mRegisterParam.getPassword();

		Log.d(TAG, "5");
		if (mAccCfg == null) {
			if (mPjSua2.accList.size() == 0) {
				Log.d(TAG, "6");
				if(mAccCfg == null)
				{
					mAccCfg = new AccountConfig();
				}

				Log.d(TAG, "6-1");
				// If any of the three values is null, the account is still added, but with no
				// identity URI, registrar or credentials set here.
				if(username != null && ip != null && password != null)
				{
					mAccCfg.setIdUri(SIP + username + AT + ip);
					mAccCfg.getRegConfig().setRegistrarUri(SIP + ip);
					if (mSipOption != null) {
						AccountRegConfig accountRegConfig = mAccCfg.getRegConfig();
						Log.d(TAG, "getTimeoutSec = " + accountRegConfig.getTimeoutSec());
						Log.d(TAG, "getRandomRetryIntervalSec = " + accountRegConfig.getRandomRetryIntervalSec());
						Log.d(TAG, "getRetryIntervalSec = " + accountRegConfig.getRetryIntervalSec());
						Log.d(TAG, "getFirstRetryIntervalSec = " + accountRegConfig.getFirstRetryIntervalSec());
						Log.d(TAG, "getUnregWaitMsec = " + accountRegConfig.getUnregWaitMsec());
						Log.d(TAG, "getDelayBeforeRefreshSec = " + accountRegConfig.getDelayBeforeRefreshSec());

						// Converts milliseconds to whole seconds by integer division: 30000 gives
						// 30 and 1500 gives 1, while anything under 1000 gives 0.
						accountRegConfig.setRetryIntervalSec(mSipOption.getRegRetryInterval() / 1000);
						mAccCfg.setRegConfig(accountRegConfig);
					}
					AuthCredInfoVector creds = mAccCfg.getSipConfig().getAuthCreds();
			       	creds.clear();
			        // An empty username registers no credential, so no authentication is offered.
			        if (username.length() != 0)
			        {
			            // Digest scheme with realm "*" so the credential answers a challenge from
			            // any realm, and data type 0 so the password is given as plain text.
			            AuthCredInfo authCredInfo = new AuthCredInfo("Digest", "*", username, 0, password);
						creds.add(authCredInfo);
			        }
				}

				Log.d(TAG, "6-2");
				mAccount = mPjSua2.addAcc(mAccCfg);
				Log.d(TAG, "6-3");
			}else {
				Log.d(TAG, "7");
				mAccount = mPjSua2.accList.get(0);
				mAccCfg = mAccount.cfg;
			}

			Log.d(TAG, "8");

			if (mMeCfg == null) {
				Log.d(TAG, "9");
				mMeCfg = new MediaConfig();
			}

			Log.d(TAG, "10");
			//监听buddy change
			mBuddyList = new java.util.ArrayList<java.util.Map<String, String>>();
			for (int i = 0; i < mAccount.buddyList.size(); i++) {
				mBuddyList.add(putData(
						mAccount.buddyList.get(i).cfg.getUri(),
						mAccount.buddyList.get(i).getStatusText()));
			}
			Log.d(TAG, "11");
		} else {
			Log.d(TAG, "11-1");
			mAccCfg.setIdUri(SIP + username + AT + ip);
			mAccCfg.getRegConfig().setRegistrarUri(SIP + ip);

			AuthCredInfoVector creds = mAccCfg.getSipConfig().getAuthCreds();
			creds.clear();

			Log.d(TAG, "11-2");
			if (username != null && username.length() != 0){
	            creds.add(new AuthCredInfo("Digest", "*", username, 0, password));
			}

			Log.d(TAG, "mPjSua2.accList.size = " + mPjSua2.accList.size());
			try {
				Log.d(TAG, "11-3");
				// On failure the END state is recorded and reported synchronously, so no later
				// duplicate END goes out through notifyRegState.
				mAccount.modify(mAccCfg);
			} catch (Exception e) {
				// A modify failure ends the registration.
				mRegisterStates = SipConst.REG_STATE_END;
				mCallBack.onRegisterState(SipConst.REG_STATE_END);
			}
		}
	}

    /**
     * Blanks the identity, registrar and credentials and applies them with modify, ignoring any
     * exception. Afterwards END is always recorded and reported directly, so mCallBack must be
     * non-null. Setting mRegisterSequential to END stops notifyRegState from following later END
     * reports with REG_STATE_START.
     */
    @Override
	public void unregister() {
    	if(mPjSua2 != null && mAccount != null)
    	{
    		Log.d(TAG, "mPjSua2.accList.size = " + mPjSua2.accList.size());
    		mAccCfg.setIdUri("");
    		mAccCfg.getRegConfig().setRegistrarUri("");
    		AuthCredInfoVector creds = mAccCfg.getSipConfig().getAuthCreds();
    		creds.clear();
    		try {
    			mAccount.modify(mAccCfg);
    		} catch (Exception e) {}
    	}

    	mRegisterSequential = SipConst.REG_STATE_END;
    	mRegisterStates = SipConst.REG_STATE_END;
		mCallBack.onRegisterState(SipConst.REG_STATE_END);
	}

    /**
     * Returns SE_ERR if the number already has a tracked call or register has not stored
     * parameters. Otherwise it dials sip:number@registered-ip on the shared account.
     */
    @Override
	public int makeCall(String number) {
    	MyCall currentCall = null, call;

		if(mCallMap.get(number) != null)
		{
			currentCall = mCallMap.get(number);
			if (currentCall != null)
			{
				return SipError.SE_ERR;
			}
		}

    	if(mRegisterParam != null){
    		String buddy_uri = SIP + number + AT + mRegisterParam.getIp();
    		call = new MyCall(mAccount, -1);

            // true asks for the default call settings.
            CallOpParam prm = new CallOpParam(true);
            try {
            	Log.d(TAG, "buddy_uri = " + buddy_uri);
				call.makeCall(buddy_uri, prm);
			} catch (Exception e) {
				// The native call object is released on failure, and only a call that was placed
				// successfully enters mCallMap.
				call.delete();
				return SipError.SE_ERR;
			}

            currentCall = call;
            mCallMap.put(number, currentCall);

			return SipError.SE_OK;
    	}

		return SipError.SE_ERR;
	}

    /**
     * Accepts with 200 OK and reports CONNECTING to the callback synchronously, ahead of any state
     * message from the stack; a number with no tracked call gives SE_ERR.
     */
    @Override
	public int answer(String number) {
    	Log.d(TAG, "answer");
        MyCall currentCall = null;
		CallOpParam prm = new CallOpParam();

		if(mCallMap.get(number) != null)
		{
			currentCall = mCallMap.get(number);
			if (currentCall != null)
			{
				Log.d(TAG, "currentCall != null");
		        prm.setStatusCode(pjsip_status_code.PJSIP_SC_OK);
				try {
					currentCall.answer(prm);
				} catch (Exception e) {
					System.out.println(e);
					return SipError.SE_ERR;
				}

				CallState callState = new CallState();
	            callState.setState(SipConst.CALL_STATE_CONNECTING);
	            callState.setNumber(number);
	            mCallBack.onCallState(callState);

				return SipError.SE_OK;
			}
			return SipError.SE_ERR;
		}

        return SipError.SE_ERR;
	}

    /**
     * Sends 603 Decline. The map entry stays until the DISCONNECTED state reaches handleMessage
     * and removes it.
     */
    @Override
	public int hangup(String number) {
    	MyCall currentCall = null;
		CallOpParam prm = new CallOpParam();

		if(mCallMap.get(number) != null)
		{
			currentCall = mCallMap.get(number);
			if (currentCall != null)
			{
				prm.setStatusCode(pjsip_status_code.PJSIP_SC_DECLINE);
				try {
					currentCall.hangup(prm);
				} catch (Exception e) {
					System.out.println(e);
					return SipError.SE_ERR;
				}

				return SipError.SE_OK;
			}
			return SipError.SE_ERR;
		}

        return SipError.SE_ERR;

	}

    @Override
	public int hold(String number) {
    	MyCall currentCall = null;
		CallOpParam prm = new CallOpParam();

		if(mCallMap.get(number) != null)
		{
			currentCall = mCallMap.get(number);
			if (currentCall != null)
			{
				prm.setOptions(2);
				try {
					currentCall.setHold(prm);
				} catch (Exception e) {
					System.out.println(e);
					return SipError.SE_ERR;
				}

				return SipError.SE_OK;
			}
			return SipError.SE_ERR;
		}

        return SipError.SE_ERR;
	}

    /**
     * Reads the call's current settings into the shared mCs, sets flag 1 on them and sends a
     * re-INVITE carrying them. Any failure, including getInfo, returns SE_ERR.
     */
    @Override
	public int unhold(String number){
    	MyCall currentCall = null;
		CallOpParam prm = new CallOpParam();

		if(mCallMap.get(number) != null)
		{
			currentCall = mCallMap.get(number);
			if (currentCall != null)
			{
				Log.d(TAG, "currentCall != null");

				try {
					mCs = currentCall.getInfo().getSetting();
					if(mCs != null) {
						Log.d(TAG, "mCs != null");
						mCs.setFlag(1);
						prm.setOpt(mCs);
					}
					currentCall.reinvite(prm);
				} catch (Exception e) {
					System.out.println(e);
					return SipError.SE_ERR;
				}

				return SipError.SE_OK;
			}
			return SipError.SE_ERR;
		}

        return SipError.SE_ERR;
	}

    /**
     * Only updates the stored MediaConfig's echo-canceller tail length: 200 when enabled and 0
     * otherwise.
     */
    @Override
    public void echoCancel(boolean echoMode) {
    	if(mMeCfg == null)
			mMeCfg = new MediaConfig();

		if(echoMode)
		{
			mMeCfg.setEcTailLen(200);
		}else {
			mMeCfg.setEcTailLen(0);
		}
		Log.d(TAG, "mMeCfg.getEcTailLen() = " + mMeCfg.getEcTailLen());
    }

	/**
	 * Returns true for each recognised code and false otherwise, so the Handler can fall back to
	 * its own handleMessage.
	 */
	@Override
	public boolean handleMessage(Message m) {

		// Deinitialises the stack and then kills the app's own process, so nothing after this
		// runs.
		if (m.what == 0)
		{
			mPjSua2.deinit();
			Runtime.getRuntime().gc();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		else if (m.what == MSG_TYPE.CALL_STATE)
		{
			Log.d(TAG, "m.what == MSG_TYPE.CALL_STATE");

			CallInfo ci = (CallInfo) m.obj;
        	String call_state = "";

			// A null CallInfo from a failed getInfo and a URI without "sip:" are both dropped
			// without a report.
			if (mCallBack!= null && ci != null) {
				String phonename = remoteUserName(ci.getRemoteUri());
				if (phonename == null) {
					Log.d(TAG, "unexpected remote uri = " + ci.getRemoteUri());
					return true;
				}
				String callCodec = "";

				// Early states are mapped by their text: CALLING becomes csCalling and EARLY
				// becomes csrRinging. Any other early state leaves call_state empty, so nothing is
				// reported.
				if (ci.getState().swigValue() < pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED.swigValue()) {
					Log.d("call", "ci.getState().swigValue() < pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED.swigValue()");
					Log.d("call", "ci.getStateText() = " + ci.getStateText());

					if (ci.getStateText().equals(JinglePhoneDef.STATE_CALLING)) {
						call_state = SipConst.CALL_STATE_CALLING;
					}else if (ci.getStateText().equals(JinglePhoneDef.STATE_EARLY)) {
						 call_state = SipConst.CALL_STATE_REMOTE_RINGING;
					}
				}
				else if (ci.getState().swigValue() >= pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED.swigValue()) {
					Log.d("call", "ci.getStateText() = " + ci.getStateText());

					if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
						Log.d("call", "ci.getRole() == pjsip_role_e.PJSIP_INV_STATE_CONFIRMED");
						// mCs is only refreshed once unhold has set it, so it follows the settings
						// of the last confirmed call.
						if (mCs != null) {mCs = ci.getSetting(); }

						CallMediaInfoVector cmiv = ci.getMedia();
						if (cmiv != null) {
							// callCodec ends up as the codec of the last stream whose info could
							// be read. If the number has no map entry, the resulting
							// NullPointerException is caught here and the codec stays empty.
							for (long i = 0; i < cmiv.size(); i++) {
								try {
									StreamInfo strinfo = mCallMap.get(phonename).getStreamInfo(i);
									Log.d(TAG, "strinfo.getCodecName = " + strinfo.getCodecName());
									callCodec = strinfo.getCodecName();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						//2.对方接听了电话
						call_state = SipConst.CALL_STATE_REMOTE_ANSWER;
					} else if(ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED){
						Log.d("call", "ci.getRole() == pjsip_role_e.PJSIP_INV_STATE_DISCONNECTED");
						//3.对方挂断了电话
						//对方拒接
						if (ci.getLastReason().equals(JinglePhoneDef.STATE_DECLINE)) {

						}
						//正常呼叫释放
						else if (ci.getLastReason().equals(JinglePhoneDef.STATE_NORMALCALLCLEARING)) {

						}
						//呼叫停留超时
						else if (ci.getLastReason().equals(JinglePhoneDef.STATE_TIMEOUT)) {
						}

						// Reported as a remote hang-up whatever the last reason was, including a
						// local hangup.
						call_state = SipConst.CALL_STATE_REMOTE_HANG;
					}
				}

				if (!call_state.equals("")) {
					Log.d("call", "call_state = " + call_state);

					// Each state this branch can set passes this check.
					if (call_state.equals(SipConst.CALL_STATE_CALLING)
							|| call_state.equals(SipConst.CALL_STATE_CONNECTING)
							|| call_state.equals(SipConst.CALL_STATE_REMOTE_RINGING)
							|| call_state.equals(SipConst.CALL_STATE_REMOTE_HANG)
							|| call_state.equals(SipConst.CALL_STATE_REMOTE_ANSWER)){
						CallState callState = new CallState();
			            callState.setState(call_state);
			            callState.setNumber(phonename);
			            callState.setCodec(callCodec);
			            mCallBack.onCallState(callState);

						if (call_state.equals(SipConst.CALL_STATE_REMOTE_HANG)) {
							// Removing the entry frees the number for a new makeCall or incoming
							// call.
							mCallMap.remove(phonename);
						}
					}
				}
			}

		}
        else if (m.what == MSG_TYPE.CALL_MEDIA_STATE)
		{
			Log.d("call", "m.what == MSG_TYPE.CALL_MEDIA_STATE");
		}
        else if (m.what == MSG_TYPE.BUDDY_STATE)
		{
			Log.d("call", "m.what == MSG_TYPE.BUDDY_STATE");

			MyBuddy buddy = (MyBuddy) m.obj;
			int idx = mAccount.buddyList.indexOf(buddy);
			// The equal-size check guards the index, so an update is only applied while mBuddyList
			// still mirrors the account's buddy list.
			if (idx >= 0 && (mAccount.buddyList.size() == mBuddyList.size()))
			{
				mBuddyList.get(idx).put("status", buddy.getStatusText());
				if (mBuddyListAdapter != null)
					mBuddyListAdapter.notifyDataSetChanged();
			}
		}
        else if (m.what == MSG_TYPE.REG_STATE)
		{
			//注册过程中
			String msg = (String) m.obj;
			// Runs on the handler thread with no null check on mCallBack.
			mCallBack.onRegisterState(msg);
		}
		else if (m.what == MSG_TYPE.INCOMING_CALL)
		{
			MyCall call = (MyCall) m.obj;
			MyCall currentCall = null;
			CallOpParam prm = new CallOpParam();
			String phonename = "";
			try {
				Log.d(TAG, "uri = " + call.getInfo().getRemoteUri());
				// A URI without "sip:" makes schemeParts[1] throw, and the outer catch then leaves
				// the call neither answered nor tracked.
				String[] schemeParts = call.getInfo().getRemoteUri().split("sip:");
				String [] userHostParts = schemeParts[1].split("@");
				Log.d(TAG, "schemeParts[1] = " + schemeParts[1]);
				phonename = userHostParts[0];
				// A second incoming call from a number that already has a tracked call is dropped
				// by deleting its native object.
				if(mCallMap.get(phonename) != null)
				{
					currentCall = mCallMap.get(phonename);
					if (currentCall != null)
					{
						call.delete();
						return true;
					}
				}

				// Replies 180 Ringing; a failure here is ignored and the call is still reported.
				prm.setStatusCode(pjsip_status_code.PJSIP_SC_RINGING);
				try {
					call.answer(prm);
				} catch (Exception e) {
				}

				currentCall = call;

				// The call enters mCallMap only when a callback is set, so with no callback,
				// answer and hangup cannot find it.
				if (mCallBack != null) {
					CallMediaInfoVector cmiv = call.getInfo().getMedia();
            		String callCodec = "";

					if (cmiv != null) {
						for (long i = 0; i < cmiv.size(); i++) {
							try {
								StreamInfo strinfo = call.getStreamInfo(i);
								Log.d(TAG, "strinfo.getCodecName = " + strinfo.getCodecName());
								callCodec = strinfo.getCodecName();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					//回调
					CallState callState = new CallState();
		            callState.setNumber(phonename);
		            callState.setState(SipConst.CALL_STATE_INCOMING);
		            callState.setCodec(callCodec);
		            mCallMap.put(phonename, currentCall);
		            mCallBack.onCallState(callState);

				}
			} catch (Exception e) {
                System.out.println(e);
			}
		}
        else if (m.what == MSG_TYPE.REGISTER_START)
		{
			Log.d(TAG, "MSG_TYPE.REGISTER_START");
			register(mContext, mRegisterParam, mCallBack, mSipOption);
		}
		else if (m.what == MSG_TYPE.DTMF_STATE)
        {
            mCallBack.onReceiveDTMF((String) m.obj);
        }

        else
		{
			return false;
		}

		return true;
	}

	/**
	 * Takes the text after the first "sip:" and the part before the first "@": "sip:1001@host"
	 * gives "1001", and "\"Bob\" <sip:1001@host>" gives "1001" as well. Text without "sip:" gives
	 * null.
	 */
	private static String remoteUserName(String remoteUri) {
		if (remoteUri == null) {
			return null;
		}
		String[] schemeParts = remoteUri.split("sip:");
		if (schemeParts.length < 2) {
			return null;
		}
		String[] userHostParts = schemeParts[1].split("@");
		if (userHostParts.length < 1) {
			return null;
		}
		return userHostParts[0];
	}

	/**
	 * Builds one buddy row; BUDDY_STATE later overwrites its "status" key.
	 */
	private HashMap<String, String> putData(String uri, String status) {
		HashMap<String, String> item = new HashMap<String, String>();
		item.put("uri", uri);
		item.put("status", status);
		return item;
	}
}
