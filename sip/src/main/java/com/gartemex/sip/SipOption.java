/*
 * Options passed to register, which reads only regRetryInterval and converts it from milliseconds
 * to whole seconds for the account's retry interval.
 */
package com.gartemex.sip;

import java.util.List;

public class SipOption {
	//单位是毫秒
	private int regRetryInterval;
	private int heartBeatInterval;
	private List<String> codecList;

	/**
	 * register divides this by 1000, so any value under 1000 gives a zero retry interval.
	 */
	public int getRegRetryInterval() {
		return regRetryInterval;
	}

	public void setRegRetryInterval(int regRetryInterval) {
		this.regRetryInterval = regRetryInterval;
	}

	public List<String> getCodecList() {
		return codecList;
	}

	public void setCodecList(List<String> codecList) {
		this.codecList = codecList;
	}

	public int getHeartBeatInterval() {
		return heartBeatInterval;
	}

	public void setHeartBeatInterval(int heartBeatInterval) {
		this.heartBeatInterval = heartBeatInterval;
	}
}
