package com.bokecc.sdk.mobile.live.replay.local.webserver;

import android.text.TextUtils;

import com.bokecc.sdk.mobile.live.logging.ELog;
import com.bokecc.sdk.mobile.live.nanohttpd.protocols.http.NanoHTTPD;

import java.io.File;

public class LocalServerLoader {
    private static final String TAG = "LocalServerLoader";
    private static NanoHTTPD server;

    public static void startServer(String dir) {
        // 如果服务已经开启则要先关闭
        if (server != null && server.isAlive()) {
            stopServer();
        }
        // 当前目录不存在时仅记录错误，仍继续启动服务
        if (TextUtils.isEmpty(dir) || !new File(dir).exists()) {
            ELog.e(TAG, "dir is not exists");
        }

        String dash = "--";
        String host = "host";
        String onlyHost = "127.0.0.1";

        String port = "port";
        String onlyPort = "3176";

        String directory = "dir";

        String cors = "cors";

        // Each flag is followed by its value, except --cors, which is passed alone as the last
        // entry.
        String [] args = {
                dash + host, onlyHost,
                dash + port, onlyPort,
                dash + directory, dir,
                dash + cors
        };

        try {
            // If this throws, server keeps its earlier value, which is null when a live server was
            // stopped above.
            server = SimpleWebServer.startServer(args);
            ELog.i(TAG, "local server start success");
        } catch (Exception e) {
            e.printStackTrace();
            ELog.e(TAG, "local server start failed by exception:" + e.getMessage());
        }
    }

    /**
     * 关闭本地服务
     */
    public static void stopServer() {
        if (server != null) {
            try {
                server.stop();
                ELog.i(TAG, "local server stop success");
            } catch (Exception e) {
                e.printStackTrace();
                ELog.e(TAG, "local server stop failed by exception:" + e.getMessage());
            }
        }
        // Cleared even when stop throws, so a later start never stops this instance again.
        server = null;
    }
}
