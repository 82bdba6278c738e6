package harness;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the Application, then the manifest's launcher activity, with the backend stand-in up; then the steps of
 * -Dsteps (see {@link Device}), printing each screen and writing its PNG under target/screens/start. Without steps it lets
 * the first screens pass as a user who waits would see them.
 * <pre>mvn -q test -Dtest=StartRunner -Dsteps="tap:text=登录;type:id/phone=13800000000;back"</pre>
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {
    @Test
    public void start() {
        String launcher = Device.launcherClass();
        Assume.assumeTrue("the launcher activity is not in the build yet: " + launcher,
                launcher != null && Device.inBuild(launcher));
        Device device = new Device("start");
        device.launch();
        device.steps(System.getProperty("steps", "wait:6000"));
    }
}
