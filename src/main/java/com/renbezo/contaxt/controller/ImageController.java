package com.renbezo.contaxt.controller;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Static image helpers. Every method that returns a Bitmap returns a new one, never its argument,
 * because callers recycle the source right after.
 */
public class ImageController {
	
	/**
	 * JPEG, quality 90, as one Base64 line without a data-URI prefix.
	 */
	public static String encodeTobase64(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 90, baos);
		return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
	}
	
	/**
	 * Scales to exactly width x height.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
		// createScaledBitmap hands back the source itself when the size does not change.
		if (scaled == bitmap) {
			scaled = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		}
		return scaled;
	}
	
	/**
	 * Scales up or down to the largest size that fits in maxWidth x maxHeight and keeps the aspect
	 * ratio.
	 */
	public static Bitmap scaleBitmapAspectRatio(Bitmap bitmap, int maxWidth, int maxHeight) {
		float ratio = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
		int width = Math.max(1, Math.round(bitmap.getWidth() * ratio));
		int height = Math.max(1, Math.round(bitmap.getHeight() * ratio));
		return scaleBitmap(bitmap, width, height);
	}
	
	/**
	 * Decodes from path when it is given, else from uri through the content resolver. The image is
	 * subsampled by a power of 2 while both sides stay at least reqWidth x reqHeight. Returns null
	 * when nothing can be decoded.
	 */
	public static Bitmap decodeSampledBitmapFromFile(ContentResolver contentResolver, Uri uri, String path, int reqWidth, int reqHeight) {
		Bitmap bitmap = null;
		if (path != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			
			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(path, options);
		}
		// The path of a gallery image may be unknown or unreadable; its uri is tried then.
		if (bitmap == null && contentResolver != null && uri != null) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				InputStream in = contentResolver.openInputStream(uri);
				BitmapFactory.decodeStream(in, null, options);
				in.close();
				
				options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
				options.inJustDecodeBounds = false;
				in = contentResolver.openInputStream(uri);
				bitmap = BitmapFactory.decodeStream(in, null, options);
				in.close();
			} catch (IOException e) {
			} catch (SecurityException e) {
			}
		}
		return bitmap;
	}
	
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		int halfWidth = options.outWidth / 2;
		int halfHeight = options.outHeight / 2;
		while (halfWidth / inSampleSize >= reqWidth && halfHeight / inSampleSize >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
	
	/**
	 * The file path behind a media content uri (a file uri gives its own path), or null when the
	 * media store does not know it.
	 */
	public static String getRealPathFromURI(ContentResolver contentResolver, Uri contentUri) {
		if (contentUri == null) {
			return null;
		}
		if (ContentResolver.SCHEME_FILE.equals(contentUri.getScheme())) {
			return contentUri.getPath();
		}
		String path = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = contentResolver.query(contentUri, projection, null, null, null);
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if (columnIndex >= 0 && cursor.moveToFirst()) {
				path = cursor.getString(columnIndex);
			}
			cursor.close();
		}
		return path;
	}
	
	/**
	 * The newest image in the media store, by the date it was taken. With no image, the pictures
	 * directory is returned: it is not an image, so decoding it gives null.
	 */
	public static File latestImage(Context context) {
		String[] projection = { MediaStore.Images.ImageColumns.DATA };
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection,
				null,
				null,
				MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");
		String path = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
			}
			cursor.close();
		}
		if (path == null) {
			return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		}
		return new File(path);
	}
	
	/**
	 * Stack blur: each pixel becomes the mean of its neighbours up to radius away, weighted
	 * radius + 1 - distance, first along the rows, then along the columns. All four channels are
	 * blurred, so transparent parts stay soft. Works on a copy; the source is not changed.
	 */
	public static Bitmap fastblur(Bitmap sentBitmap, int radius) {
		Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1) {
			return bitmap;
		}
		
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		
		int[] line = new int[Math.max(w, h)];
		int[] blurred = new int[Math.max(w, h)];
		
		for (int y = 0; y < h; y++) {
			System.arraycopy(pixels, y * w, line, 0, w);
			blurLine(line, blurred, w, radius);
			System.arraycopy(blurred, 0, pixels, y * w, w);
		}
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				line[y] = pixels[y * w + x];
			}
			blurLine(line, blurred, h, radius);
			for (int y = 0; y < h; y++) {
				pixels[y * w + x] = blurred[y];
			}
		}
		
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}
	
	/**
	 * Blurs the first n colours of in into out. Positions outside the line take the colour of its
	 * nearest end. The weighted sum moves along the line with two running sums: the pixels that
	 * gain weight on the next step (inSum) and those that lose it (outSum).
	 */
	private static void blurLine(int[] in, int[] out, int n, int radius) {
		int divisor = (radius + 1) * (radius + 1);
		for (int shift = 0; shift <= 24; shift += 8) {
			long sum = 0;
			long inSum = 0;
			long outSum = 0;
			for (int i = -radius; i <= radius; i++) {
				sum += (radius + 1 - Math.abs(i)) * channel(in, i, n, shift);
			}
			for (int i = 1; i <= radius + 1; i++) {
				inSum += channel(in, i, n, shift);
			}
			for (int i = -radius; i <= 0; i++) {
				outSum += channel(in, i, n, shift);
			}
			
			for (int x = 0; x < n; x++) {
				int value = (int) (sum / divisor);
				if (shift == 0) {
					out[x] = value;
				} else {
					out[x] |= value << shift;
				}
				
				sum += inSum - outSum;
				inSum += channel(in, x + radius + 2, n, shift) - channel(in, x + 1, n, shift);
				outSum += channel(in, x + 1, n, shift) - channel(in, x - radius, n, shift);
			}
		}
	}
	
	private static int channel(int[] line, int index, int n, int shift) {
		if (index < 0) {
			index = 0;
		} else if (index >= n) {
			index = n - 1;
		}
		return (line[index] >>> shift) & 0xff;
	}

}
