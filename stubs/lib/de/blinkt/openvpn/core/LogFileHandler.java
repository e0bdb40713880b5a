// Stand-in for the OpenVPN library's LogFileHandler (not served by any registry): a Handler on the log writer's
// thread; message 102 with a folder as its object opens the VPN log file in that folder.
package de.blinkt.openvpn.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class LogFileHandler extends Handler {
    static final int LOG_INIT = 102;
    OutputStream logFile;

    public LogFileHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == LOG_INIT && msg.obj instanceof File) {
            try {
                logFile = new FileOutputStream(new File((File) msg.obj, "vpnlog.txt"), true);
            } catch (IOException e) {
                Log.w("LogFileHandler", "cannot open the log file", e);
            }
        }
    }
}
