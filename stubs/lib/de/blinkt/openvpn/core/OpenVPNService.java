// Stand-in for the OpenVPN library's OpenVPNService (not served by any registry): the library's VPN service,
// which the main screen only constructs.
package de.blinkt.openvpn.core;

import android.net.VpnService;

public class OpenVPNService extends VpnService {
}
