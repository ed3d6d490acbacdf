/* Stand-in for pjsua2's TransportConfig. */
package org.pjsip.pjsua2;

public class TransportConfig {
	private long port;

	public void setPort(long port) {
		this.port = port;
	}

	public long getPort() {
		return port;
	}
}
