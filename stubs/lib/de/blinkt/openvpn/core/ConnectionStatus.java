// Stand-in for the OpenVPN library's ConnectionStatus (not served by any registry): the connection levels that
// the main screen compares with.
package de.blinkt.openvpn.core;

public enum ConnectionStatus {
    LEVEL_NOTCONNECTED,
    LEVEL_AUTH_FAILED,
}
