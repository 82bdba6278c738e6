package base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The base of the app's screens ({@link com.prisavan.activities.BaseApiActivity} extends it).
 */
public class BaseActivity extends AppCompatActivity {
    /** The WeChat app id; {@link com.prisavan.App#initWechat()} sets it. */
    public static String appId;
    /** The tag of this screen's requests. */
    public String requestTag = getClass().getSimpleName();
}
