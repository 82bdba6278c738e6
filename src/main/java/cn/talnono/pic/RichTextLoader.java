/*
 * Renders an HTML string into a TextView and loads its img sources from a disk cache, or downloads
 * them in the background. The constructor calls render at once, which escapes stray "<"
 * characters, keeps the result in htmlSource, and parses it with this object as image getter and
 * an ImgTagHandler as tag handler. getDrawable returns a scaled cached image, or a placeholder
 * while an ImageDownloadTask fetches the file. Each finished download re-parses htmlSource, so
 * getDrawable now finds the file on disk. The static imageStatusCache, shared by all instances,
 * lets one task fetch a URL while others wait for it.
 */
package cn.talnono.pic;

import app.html.Md5Util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import cn.talnono.R;
import cn.talnono.main.MainAct;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class RichTextLoader implements Html.ImageGetter {

	private ImgTagHandler tagHandler;
	private Context context;
	private TextView textView;
	private String rawHtml;
	private String htmlSource;
	private boolean wrapTags;
	/**
	 * Maps an image URL to "loading", "error" or "complete". A URL with no entry has not been
	 * requested by any loader in this process.
	 */
	private static final Map<String, String> imageStatusCache = new HashMap<String, String>();

	public RichTextLoader(Context context, TextView view, String html, boolean wrap) {
		this.context = context;
		this.textView = view;
		this.rawHtml = html;
		this.wrapTags = wrap;
		this.render();
	}

	public void render() {
		tagHandler = new ImgTagHandler(this.context);
		if (!TextUtils.isEmpty(this.rawHtml)) {
			// The first of these that does not occur in the HTML becomes the marker, so a match in
			// the replaced text can only come from the replacement.
			String[] placeholders = new String[] { "TEST", "TEST1", "TEST2" };
			String placeholder = placeholders[0];
			for (String str : placeholders) {
				if (!this.rawHtml.contains(str)) {
					placeholder = str;
					break;
				}
			}

			if (!this.wrapTags) {
				// Finds the first "<" followed by digits. Up to that point both strings have equal
				// length, so index also locates it in rawHtml. Example: "a<3b" gives index 1 and
				// becomes "a< 3b", so the parser no longer reads a tag start there.
				String html = this.rawHtml.replaceAll("\\<[0-9]+", placeholder);
				int index = html.indexOf(placeholder);
				if (index != -1)
					this.rawHtml = this.rawHtml.substring(0, index + 1) + " " + this.rawHtml.substring(index + 1);
			}

			if (this.wrapTags) {
				int start = this.rawHtml.indexOf("<");
				int end = this.rawHtml.indexOf(">");
				int nextstart;
				boolean changed = false;
				if (start == -1 && end == -1) {
					changed = false;

				} else if (start != -1) {
					nextstart = this.rawHtml.indexOf("<", start + 1);
					if (end == -1) {
						changed = true;
					}
				}
				// an unclosed "<" gets a space after every "<" so it is not read as a tag
				if (changed) {
					StringBuffer buffer = new StringBuffer();
					while (start != -1) {
						buffer.append(this.rawHtml.substring(0, start + 1) + " ");
						this.rawHtml = this.rawHtml.substring(start + 1, this.rawHtml.length());
						start = this.rawHtml.indexOf("<");
					}
					buffer.append(this.rawHtml);
					this.rawHtml = buffer.toString();
				}
			}

			// Kept so refreshText can re-parse the adjusted HTML after a download.
			htmlSource = this.rawHtml;
			Spanned span = Html.fromHtml(this.rawHtml, this, this.getTagHandler());
			textView.setText(span);
			// LinkMovementMethod is what delivers taps to the ClickableSpans added by
			// ImgTagHandler.
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	public ImgTagHandler getTagHandler() {
		return this.tagHandler;
	}

	@Override
	public Drawable getDrawable(String source) {
		String filename = Md5Util.md5(source);
		String path = Environment.getExternalStorageDirectory().toString();
		String[] types = source.split("\\.");
		String type = types[types.length - 1];
		String filepath = path + "/." + this.context.getPackageName() + "/" + filename + "." + type;
		File file = new File(filepath);
		if (file.exists()) {
			return this.loadDrawable(filepath);
		} else {
			Resources res = this.context.getResources();
			Drawable drawable = res.getDrawable(R.drawable.defualt_image);
			DefaultImageDrawable dd = new DefaultImageDrawable(drawable);
			ImageDownloadTask task = new ImageDownloadTask(dd);
			task.execute(filepath, source);
			return dd;
		}
	}

	/**
	 * Reads only the image size first, scales it by MainAct.density, then decodes the file. If the
	 * scaled width reaches the screen width minus 30 pixels, the image is fitted to 90% of the
	 * screen width with its aspect ratio kept. Example: a 400x200 file at density 2 is 800x400; on
	 * a 720-pixel screen 800 >= 690, so its bounds become 648x324. The context must be an Activity
	 * for the cast below.
	 */
	public Drawable loadDrawable(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_4444;
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int width = options.outWidth;
		int height = options.outHeight;
		width = (int) (options.outWidth * MainAct.density);
		height = (int) (options.outHeight * MainAct.density);
		Drawable drawable = Drawable.createFromPath(path);

		if (null != drawable) {
			int maxWidth = ((Activity) this.context).getWindowManager().getDefaultDisplay().getWidth();
			if (width >= maxWidth - 30) {
				int newHeight = height * maxWidth * 9 / (width * 10);// 屏幕宽度的0.9
				int newwidth = maxWidth * 9 / 10;
				drawable.setBounds(0, 0, newwidth, newHeight);
			} else {
				drawable.setBounds(0, 0, width, height);
			}
		}
		return drawable;
	}

	public class DefaultImageDrawable extends BitmapDrawable {

		private Drawable drawable;

		/**
		 * Takes the resource's intrinsic size as its own bounds, so the parser reserves that much
		 * space. Drawing is delegated to the wrapped drawable.
		 */
		public DefaultImageDrawable(Drawable dab) {
			this.initDrawable(dab);
		}

		private void initDrawable(Drawable dab) {
			this.drawable = dab;
			int width = dab.getIntrinsicWidth();
			int height = dab.getIntrinsicHeight();
			this.drawable.setBounds(0, 0, width, height);
			this.setBounds(0, 0, width, height);
		}

		@Override
		public void draw(Canvas canvas) {
			this.drawable.draw(canvas);
		}

	}// DefaultImageDrawable (end)

	private class ImageDownloadTask extends AsyncTask<String, Object, Drawable> {

		private DefaultImageDrawable placeholder;

		public ImageDownloadTask(DefaultImageDrawable dd) {
			this.placeholder = dd;
		}

		@Override
		protected Drawable doInBackground(String... params) {
			return downloadImage(params);
		}

		@Override
		protected void onPostExecute(Drawable result) {
			refreshText(result);
		}

		/**
		 * params are the target file path, then the source URL, as passed from getDrawable.
		 * Returning the placeholder signals failure, and refreshText skips re-rendering for it.
		 */
		protected Drawable downloadImage(String... params) {
			String filepath = params[0];
			String source = params[1];
			if (imageStatusCache.containsKey(source)) {
				// 进行中
				while (TextUtils.equals(imageStatusCache.get(source), "loading")) {
					try {
						Thread.sleep(500);
					} catch (Exception e) {
						continue;
					}
				}
				// 失败
				if (TextUtils.equals(imageStatusCache.get(source), "error")) {
					return this.placeholder;
				}
				return loadDrawable(filepath);
			}
			imageStatusCache.put(source, "loading");

			// 删除状态为complete的资源:
			for (String key : imageStatusCache.keySet()) {
				if (TextUtils.equals(imageStatusCache.get(key), "complete")) {
					imageStatusCache.remove(key);
					break;
				}
			}

			InputStream is = null;
			try {
				HttpGet httpRequest = new HttpGet(source);
				HttpClient httpclient = new DefaultHttpClient();
				httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15 * 1000);
				HttpResponse response = httpclient.execute(httpRequest);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					// Buffering reads the whole body into memory, so the stream stays readable
					// after the connection manager is shut down below.
					BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
					is = bufHttpEntity.getContent();
				}
				httpclient.getConnectionManager().shutdown();
			} catch (Exception e) {
			}
			if (is == null) {
				imageStatusCache.put(source, "error");
				return this.placeholder;
			}
			// Marked complete before the file is written. A write failure below deletes the
			// partial file and overwrites this status with "error".
			imageStatusCache.put(source, "complete");
			File file = new File(filepath);
			OutputStream outputStream = null;
			try {
				String path = file.getParent();
				File file2 = new File(path);
				if (!file2.exists()) {
					file2.mkdirs();
				}
				file.createNewFile();
				outputStream = new FileOutputStream(file);
				byte[] buf = new byte[4096];
				int ch = -1;
				while ((ch = is.read(buf)) != -1) {
					outputStream.write(buf, 0, ch);
				}
				outputStream.flush();
			} catch (Exception e) {
				file.delete();
				imageStatusCache.put(source, "error");
				return this.placeholder;
			} finally {
				try {
					if (outputStream != null)
						outputStream.close();
				} catch (Exception e) {
				}
				try {
					is.close();
				} catch (Exception e) {
				}
			}
			return loadDrawable(filepath);
		}

		protected void refreshText(Drawable drawable) {
			super.onPostExecute(drawable);
			// Only a real image triggers a re-render. Re-parsing htmlSource calls getDrawable
			// again for every image, and the downloaded one now loads from disk.
			if (!(drawable instanceof DefaultImageDrawable)) {
				textView.setText("");
				Spanned span = Html.fromHtml(htmlSource, RichTextLoader.this, getTagHandler());
				textView.setText(span);
			}
		}

	}// AsyncTask

}
