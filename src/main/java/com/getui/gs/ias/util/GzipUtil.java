/*
 * Compresses and decompresses whole byte arrays in memory with GZIP. Either call logs and returns
 * null when the stream work throws, while close failures are logged but leave the result
 * unchanged.
 */
package com.getui.gs.ias.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtil {


    public static byte[] compress(byte[] data) {
        byte[] output;

        ByteArrayOutputStream out = null;

        GZIPOutputStream gzip = null;

        try {
            out = new ByteArrayOutputStream();
            gzip = new GZIPOutputStream(out);
            // Null data throws NullPointerException, which is caught and returns null.
            gzip.write(data);
            // finish writes the GZIP trailer into out; without it toByteArray would return a
            // truncated stream.
            gzip.finish();
            output = out.toByteArray();
        } catch (Exception e) {
            Logger.error(e);
            return null;
        } finally {
            try {
                if (gzip != null) {
                    gzip.close();
                }
            } catch (Exception e) {
                Logger.error(e);
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        return output;
    }


    public static byte[] decompress(byte[] data) {
        byte[] output;

        ByteArrayInputStream in = null;

        ByteArrayOutputStream out = null;

        GZIPInputStream ungzip = null;

        try {
            in = new ByteArrayInputStream(data);
            // The constructor reads and checks the GZIP header at once, so empty or non-GZIP input
            // throws here and the method returns null.
            ungzip = new GZIPInputStream(in);
            out = new ByteArrayOutputStream();
            int b;
            // Reads one byte per call until end of stream; a truncated stream throws EOFException
            // and yields null rather than partial data.
            while ((b = ungzip.read()) != -1) {
                out.write(b);
            }
            output = out.toByteArray();
        } catch (Exception e) {
            Logger.error(e);
            return null;
        } finally {
            try {
                if (ungzip != null) {
                    ungzip.close();
                }
            } catch (Exception e) {
                Logger.error(e);
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                Logger.error(e);
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }

        return output;
    }
}
