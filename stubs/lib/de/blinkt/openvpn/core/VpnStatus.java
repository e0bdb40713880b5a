// Stand-in for the OpenVPN library's VpnStatus (not served by any registry): the log writer's thread and handler
// that the main screen sets up, and the last connection level, not connected until a connection reports.
package de.blinkt.openvpn.core;

import android.os.HandlerThread;

public class VpnStatus {
    public static HandlerThread mHandlerThread;
    public static LogFileHandler mLogFileHandler;
    public static ConnectionStatus mLastLevel = ConnectionStatus.LEVEL_NOTCONNECTED;
}
