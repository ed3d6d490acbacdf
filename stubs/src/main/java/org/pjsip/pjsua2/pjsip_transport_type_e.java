/* Stand-in for pjsua2's pjsip_transport_type_e; Endpoint listens on UDP only. */
package org.pjsip.pjsua2;

public enum pjsip_transport_type_e {
	PJSIP_TRANSPORT_UDP
}
