package base;

import android.app.Application;

/**
 * The Application base of {@link com.prisavan.App}.
 */
public class OrientationListener extends Application {
}
