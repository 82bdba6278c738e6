/*
 * Makes inline images in rendered HTML text clickable and opens a full-screen viewer for them.
 * When handleTag gets an img tag, it takes the ImageSpan on the last character of the output and
 * puts an ImageClickSpan over that same character, keeping the image URL. A click rebuilds the
 * local cache path the same way RichTextLoader.getDrawable does and, if that file exists, starts
 * ImageViewActivityNew.
 */
package cn.talnono.pic;

import app.html.Md5Util;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;

import cn.talnono.main.MainAct;
import cn.talnono.questionnew.ImageViewActivityNew;

import java.io.File;

import org.xml.sax.XMLReader;

public class ImgTagHandler implements Html.TagHandler {

	/**
	 * Set just before each startActivity in onClick. The Intent carries no extras, so this shared
	 * field is the only place the clicked file's path is left.
	 */
	public static String currentImagePath;
	private Context context;

	public ImgTagHandler(Context context) {
		this.context = context;
	}

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		if (tag.toLowerCase().equals("img")) {
			int len = output.length();
			ImageSpan[] images = output.getSpans(len - 1, len, ImageSpan.class);
			String imgURL = images[0].getSource();
			output.setSpan(new ImageClickSpan(this.context, imgURL), len - 1, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	private class ImageClickSpan extends ClickableSpan {

		private String source;

		private Context context;

		public ImageClickSpan(Context context, String imgURL) {
			this.context = context;
			this.source = imgURL;
		}

		@Override
		public void onClick(View widget) {
			String filename = Md5Util.md5(this.source);
			String path = Environment.getExternalStorageDirectory().toString();
			String[] types = this.source.split("\\.");
			String type = types[types.length - 1];
			// A source ending in ".png" maps to <external storage>/.<package name>/<Md5Util.md5 of
			// source>.png, the file RichTextLoader downloads into.
			String filepath = path + "/." + this.context.getPackageName() + "/" + filename + "." + type;
			File localFile = new File(filepath);
			// Images not yet downloaded do nothing when clicked.
			if (localFile.exists()) {
				if (MainAct.showGuide) {
					Intent intent = new Intent(this.context, ImageViewActivityNew.class);
					ImgTagHandler.currentImagePath = filepath;
					this.context.startActivity(intent);
				} else {
					Intent intent = new Intent(this.context, ImageViewActivityNew.class);
					ImgTagHandler.currentImagePath = filepath;
					context.startActivity(intent);
				}
			}
		}
	}

}
