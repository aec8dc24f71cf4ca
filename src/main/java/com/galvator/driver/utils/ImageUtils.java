package com.galvator.driver.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the profile picture the driver takes or picks, scaled down to about 100 px, and turns the
 * shown picture back into a Bitmap for upload.
 */
public class ImageUtils {

	static final int REQUIRED_SIZE = 100;

	/**
	 * Draws any Drawable into a Bitmap. A drawable without its own size (a colour or shape
	 * placeholder) gives a 1x1 bitmap.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		// Returns the drawable's own bitmap, not a copy, so recycling it affects the view that
		// shows it.
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null)
			return ((BitmapDrawable) drawable).getBitmap();
		// Colour and shape drawables report -1 for their size, and 1 keeps createBitmap from
		// failing.
		int width = Math.max(drawable.getIntrinsicWidth(), 1);
		int height = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	public static Bitmap decodeFile(File f) {
		try {
			// Two streams, because reading the bounds uses up the first.
			return decode(new FileInputStream(f), new FileInputStream(f));
		} catch (FileNotFoundException e) {
			// A missing file gives null rather than an exception.
			return null;
		}
	}

	/**
	 * Throws FileNotFoundException when the Uri cannot be opened.
	 */
	public static Bitmap decodeUri(Uri uri, Context context) throws FileNotFoundException {
		return decode(context.getContentResolver().openInputStream(uri),
				context.getContentResolver().openInputStream(uri));
	}

	/**
	 * Reads the size from the first stream, then decodes the second at the largest power-of-two
	 * reduction that keeps both sides at least REQUIRED_SIZE.
	 */
	private static Bitmap decode(InputStream bounds, InputStream image) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(bounds, null, o);
		int scale = 1;
		// Example: a 1000x800 picture gives scale 8 (1000/4/2 = 125 and 800/4/2 = 100 still pass,
		// 1000/8/2 = 62 stops), decoded at about 125x100. An unreadable size gives scale 1.
		while (o.outWidth / scale / 2 >= REQUIRED_SIZE && o.outHeight / scale / 2 >= REQUIRED_SIZE)
			scale *= 2;
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		// null when the data is not a picture BitmapFactory can decode.
		Bitmap bitmap = BitmapFactory.decodeStream(image, null, o2);
		try {
			bounds.close();
			// A failed close is ignored and the bitmap is returned anyway.
			image.close();
		} catch (IOException e) {
		}
		return bitmap;
	}

	/**
	 * The rotation in degrees that the photo's EXIF orientation asks for; 0 when there is no
	 * path (a picked picture without a file), no orientation, or the file cannot be read.
	 */
	public static int getAngle(String path) {
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			// Other orientations, mirrored ones included, fall through to 0.
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * The file path behind a picked picture: a file: Uri gives its path, a media Uri the path
	 * the media store records for it (null when it has none).
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equals(uri.getScheme()))
			return uri.getPath();
		String path = null;
		// Asks the media store for the DATA column, the recorded file path.
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst())
				path = cursor.getString(0);
			// Closed whether or not a row was found.
			cursor.close();
		}
		return path;
	}
}
