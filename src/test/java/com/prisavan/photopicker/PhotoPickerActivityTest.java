/*
 * Each test builds an intent with the picker's mode, maximum and starting paths, starts the
 * activity through Robolectric's setup(), calls toggle directly instead of tapping grid items, and
 * reads the finish state and result intent from the activity's shadow. The helpers feed that path:
 * realFile makes paths that exist on disk, and findText locates the done button by its label.
 */
package com.prisavan.photopicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The picker's choice rules: single mode returns the tapped photo at once; multi mode stops at the
 * maximum, and of the paths it is handed only real files start out chosen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhotoPickerActivityTest {

    /**
     * A null defaults list is put as it stands, which is how the single-mode test starts with
     * nothing chosen.
     */
    private static Intent intent(int mode, int max, ArrayList<String> defaults) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoPickerActivity.class);
        intent.putExtra("select_count_mode", mode);
        intent.putExtra("max_select_count", max);
        intent.putStringArrayListExtra("default_result", defaults);
        return intent;
    }

    /**
     * A depth-first walk that returns the first TextView whose text starts with the prefix, or
     * null if none does. It matches on a prefix because the done button's label carries the
     * changing count.
     */
    private static TextView findText(View view, String prefix) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(prefix)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The file is empty and sits in the app's cache folder, so its path exists. createNewFile
     * returns false without failing when the file is already there.
     */
    private static String realFile(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        file.createNewFile();
        return file.getAbsolutePath();
    }

    @Test
    public void singleModeReturnsTheTappedPhoto() {
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class,
                intent(PhotoPickerActivity.MODE_SINGLE, 9, null)).setup().get();
        picker.toggle("/sdcard/a.jpg");
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(Arrays.asList("/sdcard/a.jpg"),
                shadowOf(picker).getResultIntent().getStringArrayListExtra("select_result"));
    }

    @Test
    public void multiModeStopsAtTheMaximumAndKeepsOnlyRealFiles() throws IOException {
        String kept = realFile("kept.jpg");
        ArrayList<String> defaults = new ArrayList<>(Arrays.asList(kept, "paizhao", "/no/such/file.jpg"));
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class,
                intent(PhotoPickerActivity.MODE_MULTI, 2, defaults)).setup().get();
        // Worked case: kept is the only default that exists, so one photo starts chosen; b makes 2
        // of 2; c is refused, leaving the result as kept then b.
        picker.toggle("/sdcard/b.jpg");
        picker.toggle("/sdcard/c.jpg");
        TextView done = findText(picker.getWindow().getDecorView(), "完成(");
        assertNotNull(done);
        assertEquals("完成(2/2)", done.getText().toString());
        done.performClick();
        assertEquals(Arrays.asList(kept, "/sdcard/b.jpg"),
                shadowOf(picker).getResultIntent().getStringArrayListExtra("select_result"));
    }
}
