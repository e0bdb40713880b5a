// Stand-in for the OpenVPN library's OpenVPNThread (not served by any registry): the process that the thread
// runs, which the main screen's stopVpn() destroys.
package de.blinkt.openvpn.core;

public class OpenVPNThread {
    public static Process mProcess;
}
