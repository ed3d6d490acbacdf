/* Stand-in for pjsua2's CallMediaInfoVector: one audio stream once a codec is agreed. */
package org.pjsip.pjsua2;

public class CallMediaInfoVector {
	private final int size;

	CallMediaInfoVector(int size) {
		this.size = size;
	}

	public int size() {
		return size;
	}
}
