/*
 * Ends the app by killing its own process, then exiting the JVM.
 */
package app.util;

/**
 * 杀死app进程
 */
public class AppKiller {
    public static void killApp(){
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
