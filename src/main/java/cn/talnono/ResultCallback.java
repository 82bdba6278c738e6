/*
 * Callback contract that reports a result as text, a file, or an index.
 */
package cn.talnono;

import java.io.File;

public interface ResultCallback {
    public void onText(String text);
    public void onFile(File file);
    public void onIndex(int index);
}
