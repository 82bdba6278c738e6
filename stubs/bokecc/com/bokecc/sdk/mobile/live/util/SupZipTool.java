/*
 * Stand-in for the CC live SDK's offline-replay archive tool (com.bokecc.sdk.mobile.live.util.SupZipTool): unpacks a
 * downloaded replay archive into a folder. The stand-in's archives are plain zip files (no encryption, no split parts).
 * Result codes: 0 done, 1 archive missing or unreadable, 2 target folder not writable, 3 damaged archive.
 */
package com.bokecc.sdk.mobile.live.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class SupZipTool {
    private SupZipTool() {
    }

    public static int decompressZipDecAndSplitFile(String zipPath, String targetDir) {
        File zip = new File(zipPath);
        if (!zip.isFile() || !zip.canRead()) {
            return 1;
        }
        File dir = new File(targetDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return 2;
        }
        int entries = 0;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                File out = new File(dir, e.getName());
                if (!out.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                    return 3;
                }
                entries++;
                if (e.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    copy(in, os);
                }
            }
        } catch (IOException ex) {
            return 3;
        }
        return entries == 0 ? 3 : 0;
    }

    public static String getResultMessage(int result) {
        switch (result) {
            case 0:
                return "解压成功";
            case 1:
                return "压缩包不存在或无法读取";
            case 2:
                return "无法创建解压目录";
            default:
                return "压缩包已损坏";
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
    }
}
