/*
 * Helpers for building ad image views. They convert dip and sp to pixels, and create a GIF or
 * bitmap view from a cached file or from a resource name loaded through JarBitmapLoader. They also
 * wrap bitmaps as plain or nine-patch drawables and parse colors with a fallback. createImageView
 * relies on isGif to sniff file content. bitmapToDrawable relies on getNinePatchPadding and
 * readIntLE to read padding from a nine-patch chunk.
 */
package com.baidu.appx.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.baidu.appx.widget.GifView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class ViewUtil{

	public static float dipToPx(float dip, Context context) {
		float px;
		Resources resources;
		// Without a context, the system resources supply the display metrics, which reflect the
		// default display rather than an app's configuration.
		if (context != null) {
			resources = context.getResources();
		} else {
			resources = Resources.getSystem();
		}

		px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				resources.getDisplayMetrics());

		return px;
	}

	public static float spToPx(float sp, Context context) {
		float px;
		Resources resources;
		if (context != null) {
			resources = context.getResources();
		} else {
			resources = Resources.getSystem();
		}

		px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
				resources.getDisplayMetrics());

		return px;
	}

	/**
	 * Returns null for a null or empty name, a null context, a missing file, or a bitmap that
	 * fails to load.
	 */
	public static View createImageView(String jarImgNameOrCachedPath,
			Context context, Object loaderContext) {
		View view = null;

		if (jarImgNameOrCachedPath != null
				&& jarImgNameOrCachedPath.length() > 0 && context != null) {
			if (jarImgNameOrCachedPath.startsWith("/")) // Addressed by an
															// absolute file
															// path
			{
				InputStream inputStream = null;
				Bitmap bmp = null;

				File file = new File(jarImgNameOrCachedPath);
				if (file.exists() && !file.isDirectory()) {
					try {
						// buffered, so isGif can mark and reset it
						inputStream = new BufferedInputStream(new FileInputStream(file));
					} catch (Exception e) {
						Logger.error(e);
					}
				}

				if (inputStream != null) {
					// The GIF view takes over the open stream, so the stream is not closed on this
					// branch.
					if (jarImgNameOrCachedPath.endsWith(".gif") || isGif(inputStream)) {
						GifView gifView = new GifView(context);
						gifView.setScaleMode(GifView.ScaleMode.COVER);
						gifView.setStream(inputStream);
						view = gifView;
					} else {
						int dstDensityDpi = context.getResources().getDisplayMetrics().densityDpi;
						BitmapFactory.Options options = new BitmapFactory.Options();
						// Setting source and target density to the device's dpi keeps the decoded
						// bitmap at its pixel size with no density scaling.
						options.inDensity = dstDensityDpi;
						options.inTargetDensity = dstDensityDpi;
						// The bitmap is decoded from the file path itself, so the stream opened
						// above serves only the GIF check and is then closed.
						bmp = BitmapFactory.decodeFile(file.getAbsolutePath(),
								options);

						view = bitmapToView(bmp,context);
						FileUtil.closeQuietly(inputStream);
					}
				}
			} else // Addressed by the resources in jar
			{
				// When no loader context is given, a new ViewUtil instance is passed in its place.
				Bitmap bmp = JarBitmapLoader.loadBitmap(jarImgNameOrCachedPath ,
						loaderContext == null ? new ViewUtil() : loaderContext,
						context.getResources());

				view = bitmapToView(bmp,context);
			}
		}

		return view;
	}

	public static void setScaleType(View view, ImageView.ScaleType scaleType) {
		if (view != null) {
			if (ImageView.class.isInstance(view)) {
				((ImageView) view).setScaleType(scaleType);
			} else if (GifView.class.isInstance(view)) {
				((GifView) view).setScaleType(scaleType);
			}
		}

	}

	public static ImageView bitmapToView(Bitmap bmp, Context context) {
		ImageView imgv = null;
		if (bmp != null && context != null) {
			imgv = new ImageView(context);

			imgv.setImageBitmap(bmp);
			imgv.setScaleType(ImageView.ScaleType.CENTER);
			// A freshly created view has zero size, so it is laid out at the bitmap's pixel size
			// and reports real dimensions before it is attached.
			if (!(imgv.getWidth() > 0 && imgv.getHeight() > 0)) {
				imgv.layout(0, 0, bmp.getWidth(), bmp.getHeight());
			}
		} else {
			Logger.debug("ViewUtil", "not found bmp or context");
		}
		return imgv;
	}

	/**
	 * Reads the six header bytes and matches the two GIF signatures; a short read or error yields
	 * false. A stream that supports mark is reset to its start, so a GIF reader still gets the
	 * header.
	 */
	public static boolean isGif(InputStream inputStream) {
		boolean isGif = false;

		if (inputStream != null) {
			byte[] gifPrefix = new byte[6];
			int length = 0;
			try {
				inputStream.mark(gifPrefix.length);
				length = inputStream.read(gifPrefix, 0, gifPrefix.length);
				if (length >= gifPrefix.length) {
					String stringPrefix = new String(gifPrefix);
					if (stringPrefix.compareTo("GIF89a") == 0
							|| stringPrefix.compareTo("GIF87a") == 0) {
						isGif = true;
					}
				}
				// back to the start; a stream without mark support throws here, after the check
				inputStream.reset();
			} catch (Exception e) {
				length = 0;
			}
		}

		return isGif;
	}

	public static Drawable bitmapToDrawable(Bitmap bmp, Resources res) {
		Drawable drawable = null;
		if (bmp != null && res != null) {
			byte[] chunk = bmp.getNinePatchChunk();
			// A bitmap with a nine-patch chunk becomes a NinePatchDrawable with padding read from
			// that chunk. Any other bitmap becomes a plain BitmapDrawable.
			if (chunk == null) {
				drawable = new BitmapDrawable(res, bmp);
			} else {
				Rect padding = getNinePatchPadding(chunk);
				drawable = new NinePatchDrawable(res, bmp, chunk, padding, null);
			}
		}

		return drawable;
	}

	/**
	 * Reads the left, right, top and bottom padding stored at byte offsets
	 * 12, 16, 20 and 24 of a nine-patch chunk.
	 */
	public static Rect getNinePatchPadding(byte[] chunk) {
		// A chunk shorter than 28 bytes yields 0 for each padding value that does not fit, because
		// readIntLE returns 0 when out of range.
		Rect paddingRect = new Rect();
		paddingRect.left = readIntLE(chunk, 12);
		paddingRect.right = readIntLE(chunk, 16);
		paddingRect.top = readIntLE(chunk, 20);
		paddingRect.bottom = readIntLE(chunk, 24);
		return paddingRect;
	}

	/**
	 * Assembles four bytes with the lowest-addressed byte as least significant. For example, the
	 * bytes 0x10, 0x20, 0x00, 0x00 give 0x2010, or 8208. A null array or an out-of-range offset
	 * returns 0.
	 */
	public static int readIntLE(byte[] bs, int from) {
		int value = 0;
		if (bs != null && bs.length >= from + 4 && from >= 0) {
			for (int i = from + 3; i >= from; i--) {
				value <<= 8;
				// Masking with 0xff stops a negative byte from sign-extending into the higher
				// bits.
				value = value | (bs[i] & 0xff);
			}
		}
		return value;
	}

	/**
	 * Returns clrDefault for a null or empty string, and also when Color.parseColor rejects the
	 * format, after logging the error.
	 */
	public static int parseColor(String str, int clrDefault) {
		if (str != null && str.length() > 0) {
			try {
				clrDefault = Color.parseColor(str);
			} catch (Exception ex) {
				Logger.error(ex);
			}
		}
		return clrDefault;
	}
}
