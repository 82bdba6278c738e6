/*
 * Shows a three-column grid of device photos, newest first, with an optional camera cell before
 * them, and returns the chosen file paths. Options are read from the intent once in onCreate;
 * images holds the grid's paths and selected the chosen ones in tap order, and the adapter reads
 * both on every redraw. Taps on photos go through toggle, which either returns at once or updates
 * the marks and the done counter; a camera shot is saved to the cache, put first in the grid and
 * then passed to toggle like a tap.
 */
package com.prisavan.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user choose photos from the device's image store, as PhotoPickerIntent asks:
 * "show_camera" puts a camera cell first, "max_select_count" caps the choice, "default_result"
 * starts with those paths chosen, "select_count_mode" 0 returns on the first tap, 1 lets the user
 * choose several and confirm. The chosen paths come back as "select_result".
 */
public class PhotoPickerActivity extends Activity {

    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_result";
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_RESULT = "select_result";
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;
    private static final int REQUEST_CAMERA = 100;

    /**
     * These three are read once in onCreate; without extras there is no camera cell, up to 9 may
     * be chosen and the mode is multi.
     */
    private boolean showCamera;
    private int maxCount;
    private int mode;
    /**
     * Grid paths in display order; with the camera cell shown, grid position p holds images[p -
     * 1].
     */
    private final List<String> images = new ArrayList<>();
    /**
     * Tap order is kept, since each mark is numbered by its index here and the result lists paths
     * in this order.
     */
    private final ArrayList<String> selected = new ArrayList<>();
    private ImageGridAdapter adapter;
    private TextView doneView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        showCamera = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, false);
        maxCount = intent.getIntExtra(EXTRA_SELECT_COUNT, 9);
        mode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
        ArrayList<String> defaults = intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
        if (defaults != null) {
            // Only real files count as chosen; callers may pass other entries in the same list.
            for (String path : defaults) {
                // Duplicates are dropped, so a list naming one file twice counts it once in the
                // done counter.
                if (path != null && new File(path).isFile() && !selected.contains(path)) {
                    selected.add(path);
                }
            }
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        bar.setPadding(pad, pad, pad, pad);
        TextView back = new TextView(this);
        back.setText("返回");
        back.setTextSize(16);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        TextView title = new TextView(this);
        title.setText("图片");
        title.setTextSize(16);
        title.setGravity(Gravity.CENTER);
        doneView = new TextView(this);
        doneView.setTextSize(16);
        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deliver();
            }
        });
        bar.addView(back);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(doneView);
        root.addView(bar);

        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setHorizontalSpacing(pad / 4);
        grid.setVerticalSpacing(pad / 4);
        adapter = new ImageGridAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (showCamera && position == 0) {
                    openCamera();
                } else {
                    // Position 0 is the camera cell when shown, so position 4 maps to images[3];
                    // without it, position 4 maps to images[4].
                    toggle(images.get(showCamera ? position - 1 : position));
                }
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // Single mode hides the done button because its first tap already returns.
        doneView.setVisibility(mode == MODE_MULTI ? View.VISIBLE : View.GONE);
        // Loading comes after the adapter exists, since loadImages ends by notifying it.
        loadImages();
        // Shows the starting count, defaults included, such as "完成(2/9)" for two chosen of nine.
        updateDone();
    }

    /**
     * Newest first, as the image store lists them; a store that cannot be read leaves the grid
     * empty.
     */
    private void loadImages() {
        // Cleared first so a repeated load does not list files twice.
        images.clear();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    // Rows whose file no longer exists on disk are left out.
                    if (path != null && new File(path).exists()) {
                        images.add(path);
                    }
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Single mode returns the tapped photo at once. Multi mode adds or removes it, refusing a new
     * one once maxCount are chosen.
     */
    public void toggle(String path) {
        if (mode == MODE_SINGLE) {
            // Single mode delivers just this path, even if defaults were passed.
            selected.clear();
            selected.add(path);
            deliver();
            return;
        }
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() < maxCount) {
            selected.add(path);
        }
        // The redraw renumbers every mark, since removing one shifts the indexes of those chosen
        // after it.
        adapter.notifyDataSetChanged();
        updateDone();
    }

    private void updateDone() {
        doneView.setText("完成(" + selected.size() + "/" + maxCount + ")");
    }

    private void deliver() {
        Intent data = new Intent();
        // The list is returned as is, so multi mode delivers an empty list with RESULT_OK when
        // nothing is chosen.
        data.putStringArrayListExtra(EXTRA_RESULT, selected);
        setResult(RESULT_OK, data);
        finish();
    }

    private void openCamera() {
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without an app to handle the capture intent the tap does nothing.
        if (capture.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(capture, REQUEST_CAMERA);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled shots and results from other requests leave the grid unchanged.
        if (requestCode != REQUEST_CAMERA || resultCode != RESULT_OK || data == null || data.getExtras() == null) {
            return;
        }
        // With no output location given, the capture app returns only a small bitmap under "data";
        // anything else is ignored.
        Object shot = data.getExtras().get("data");
        if (!(shot instanceof Bitmap)) {
            return;
        }
        // Falls back to the internal cache when no external cache is available; the time in the
        // name keeps shots apart.
        File file = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(),
                "photo_" + System.currentTimeMillis() + ".jpg");
        // JPEG at quality 90; the stream closes whether or not the write succeeds, and a failed
        // write drops the shot.
        try (FileOutputStream out = new FileOutputStream(file)) {
            ((Bitmap) shot).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // Put first to match the newest-first order, then chosen like a tap: single mode returns
        // it at once, multi mode adds it if under the cap.
        images.add(0, file.getAbsolutePath());
        toggle(file.getAbsolutePath());
    }

    private class ImageGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size() + (showCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            // Null marks the camera cell; getView relies on it to tell the cells apart.
            return showCamera ? (position == 0 ? null : images.get(position - 1)) : images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A third of the grid width gives square cells, so a 1080 px grid gives 360 px cells;
            // before the grid has a width, the height wraps its content.
            int size = parent.getWidth() > 0 ? parent.getWidth() / 3 : ViewGroup.LayoutParams.WRAP_CONTENT;
            FrameLayout cell = new FrameLayout(PhotoPickerActivity.this);
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            String path = (String) getItem(position);
            if (path == null) {
                TextView camera = new TextView(PhotoPickerActivity.this);
                camera.setText("拍照");
                camera.setGravity(Gravity.CENTER);
                camera.setBackgroundColor(Color.LTGRAY);
                cell.addView(camera, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return cell;
            }
            ImageView image = new ImageView(PhotoPickerActivity.this);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            Glide.with(PhotoPickerActivity.this).load(new File(path)).centerCrop().into(image);
            if (mode == MODE_MULTI) {
                TextView mark = new TextView(PhotoPickerActivity.this);
                int index = selected.indexOf(path);
                // The mark shows the 1-based place in selected, so the second photo chosen reads
                // "2"; unchosen photos get an empty mark with a different background.
                mark.setText(index >= 0 ? String.valueOf(index + 1) : "");
                mark.setGravity(Gravity.CENTER);
                mark.setTextColor(Color.WHITE);
                mark.setBackgroundColor(index >= 0 ? 0xCC0288CE : 0x66000000);
                int markSize = (int) (24 * getResources().getDisplayMetrics().density);
                cell.addView(mark, new FrameLayout.LayoutParams(markSize, markSize, Gravity.TOP | Gravity.END));
            }
            return cell;
        }
    }
}
