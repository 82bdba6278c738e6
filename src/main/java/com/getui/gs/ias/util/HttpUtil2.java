/*
 * Sends POST requests to a host looked up in ServerManager by key and returns the body of a 200
 * response, or null. The URL argument is a format string whose %s receives the current server. On
 * success that server is confirmed. On an I/O failure ServerManager is asked to switch servers,
 * and if it agrees the whole request is sent again with the same arguments. Timeouts, content type
 * and extra headers are set before the body is written.
 */
package com.getui.gs.ias.util;

import com.getui.gtc.server.ServerManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpUtil2 {

    private static void addHeaders(HttpURLConnection conn, Map<String, String> headersProperty) {
        if (conn != null && headersProperty != null) {
            // addRequestProperty appends rather than replaces, so a Content-Type entry in the map
            // adds a second value to the one set by post.
            for (String name : headersProperty.keySet()) {
                String value = headersProperty.get(name);
                conn.addRequestProperty(name, value);
            }
        }
    }

    /**
     * Reads in 1024-byte chunks and closes the given stream itself; any read error is logged and
     * gives null.
     */
    public static byte[] readStream(InputStream in)
    {
        ByteArrayOutputStream bo = null;
        try
        {
            bo = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length = -1;
            while ((length = in.read(buffer)) != -1)
            {
                bo.write(buffer, 0, length);
            }
            return bo.toByteArray();
        }
        catch (Throwable e)
        {
            Logger.error(e);
        }
        finally {
            try
            {
                if (in != null)
                {
                    in.close();
                }
                if (bo != null)
                {
                    bo.close();
                }
            }
            catch (Throwable e)
            {
                Logger.error(e);
            }
        }
        // Reached only after an exception, so callers treat null as a failed read.
        return null;
    }

    public static byte[] postJson(String url, String serverKey, byte[] input, Map<String, String> headers) {

        return post(url, serverKey, input, headers, "application/json");
    }

    public static byte[] post(String urlWithServer, String serverKey, byte[] request, Map<String, String> headers,
                              String contentType) {

        String server = ServerManager.getServer(serverKey);
        // For example, the template "%s/api.php?format=json&t=1" with server S becomes
        // "S/api.php?format=json&t=1".
        String url = String.format(urlWithServer, server);

        // For this one endpoint the request bytes are decrypted only for the debug log; the bytes
        // sent are still the request as given.
        if (urlWithServer.equals("%s/api.php?format=json&t=1")) {
            Logger.debug("【http request】" + url + "\n" + new String(CipherUtil.decrypt(request)));
        } else {
            Logger.debug("【http request】" + url + "\n" + new String(request));
        }

        HttpURLConnection httpConn = null;
        DataOutputStream out = null;
        InputStream in = null;

        try {

            URL reqUrl = new URL(url);
            httpConn = (HttpURLConnection) reqUrl.openConnection();
            httpConn.setReadTimeout(30000); // 30s
            httpConn.setConnectTimeout(30000); // 30s
            httpConn.setRequestMethod("POST");
            httpConn.setDoInput(true); // Allow Inputs
            httpConn.setDoOutput(true); // Allow Outputs
            httpConn.setUseCaches(false); // Don't use a Cached copy
            // Redirects are not followed, so a 3xx answer fails the 200 check and triggers a
            // server switch.
            httpConn.setInstanceFollowRedirects(false);
            httpConn.setRequestProperty("Content-Type", contentType);
            addHeaders(httpConn, headers);

            // A null request sends no body.
            if (request != null) {
                out = new DataOutputStream(httpConn.getOutputStream());
                out.write(request, 0, request.length);
                out.flush();
            }

            // Only exactly 200 is accepted; any other code, including other 2xx codes, is raised
            // as an IOException so that it takes the retry path.
            if (httpConn.getResponseCode() != 200) {
                throw new IOException("http response code is " + httpConn.getResponseCode());
            }

            in = httpConn.getInputStream();
            byte[] response = readStream(in);
            if (response == null) {
                throw new IOException("failed to read response body");
            }
            // The server is confirmed only after a full body has been read.
            ServerManager.confirmServer(serverKey, server);
            return response;

        } catch (Throwable e) {
            Logger.error(e);

            boolean canTryAgain = false;
            // IOException covers a malformed URL, connect and read timeouts, and the non-200 and
            // unreadable-body cases thrown above; any other Throwable returns null with no retry.
            if (e instanceof IOException) {
                canTryAgain = ServerManager.switchServer(serverKey, server);
            } else {
                return null;
            }

            if (!canTryAgain) {
                return null;
            } else {
                Logger.debug("gtc url change :: canTryAgain");
                // Each retry formats the template again with whatever server ServerManager now
                // returns, and the recursion ends once switchServer returns false.
                return post(urlWithServer, serverKey, request, headers, contentType);
            }
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Throwable e) {
                    Logger.error(e);
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Throwable e) {
                    Logger.error(e);
                }
            }
            if (httpConn != null) {
                // Disconnecting releases the connection after each attempt, including one that is
                // retried.
                httpConn.disconnect();
            }
        }
    }
}
