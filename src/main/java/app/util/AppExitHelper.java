package app.util;

/** 退出应用（调用方先关闭所有页面） */
public class AppExitHelper {

    public static void exit() {
        AppKiller.killApp();
    }

    public static void exitApp() {
        exit();
    }
}
