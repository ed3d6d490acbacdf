package com.gartemex.sip;

/**
 * Registers username@ip with the registrar at ip, which may carry a port.
 */
public class RegisterParam {
	private String username;
	private String password;
	private String ip;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}
}
