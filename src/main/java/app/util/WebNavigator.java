package app.util;

/** Another name the screens use for {@link MiniProgramLauncher}. */
public class WebNavigator extends MiniProgramLauncher {
}
