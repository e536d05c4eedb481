package com.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the CropImageView of the edmodo cropper library (com.edmodo:cropper). The served
 * com.edmodo:cropper:1.0.1 lacks setCircle(boolean), which CropActivity calls, so this small view
 * replaces it with the members CropActivity uses. It shows the image fitted to the view with the
 * crop area marked: the largest centred rectangle of the set aspect ratio (1:1 until set). With
 * setCircle(true) the area is the ellipse inside that rectangle, and the cropped bitmap is masked
 * to it with transparent corners.
 */
public class CropImageView extends ImageView {

	private Bitmap bitmap;

	private int aspectRatioX = 1;
	private int aspectRatioY = 1;

	private boolean circle;

	private final Paint shadePaint = new Paint();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CropImageView(Context context) {
		super(context);
		init();
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CropImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setScaleType(ScaleType.FIT_CENTER);
		shadePaint.setColor(0xaa000000);
		shadePaint.setStyle(Paint.Style.FILL);
		borderPaint.setColor(Color.WHITE);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		bitmap = bm;
	}

	/**
	 * The crop area keeps the ratio aspectRatioX : aspectRatioY.
	 */
	public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
		this.aspectRatioX = aspectRatioX;
		this.aspectRatioY = aspectRatioY;
		invalidate();
	}

	public void setCircle(boolean circle) {
		this.circle = circle;
		invalidate();
	}

	/**
	 * A new bitmap of the crop area, or null without an image. With a circle, pixels outside the
	 * ellipse are transparent.
	 */
	public Bitmap getCroppedImage() {
		if (bitmap == null) {
			return null;
		}
		RectF cropRect = getCropRect();
		int left = Math.round(cropRect.left);
		int top = Math.round(cropRect.top);
		int width = Math.max(1, Math.min(Math.round(cropRect.width()), bitmap.getWidth() - left));
		int height = Math.max(1, Math.min(Math.round(cropRect.height()), bitmap.getHeight() - top));

		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, left, top, width, height);

		if (circle) {
			// A pixel is kept when its centre lies inside the ellipse that fills the crop area.
			float radiusX = width / 2f;
			float radiusY = height / 2f;
			for (int y = 0; y < height; y++) {
				float dy = (y + 0.5f - radiusY) / radiusY;
				for (int x = 0; x < width; x++) {
					float dx = (x + 0.5f - radiusX) / radiusX;
					if (dx * dx + dy * dy > 1f) {
						pixels[y * width + x] = Color.TRANSPARENT;
					}
				}
			}
		}

		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	/**
	 * The largest rectangle of the aspect ratio that fits in the bitmap, centred, in bitmap
	 * pixels.
	 */
	private RectF getCropRect() {
		float bitmapWidth = bitmap.getWidth();
		float bitmapHeight = bitmap.getHeight();
		float width = bitmapWidth;
		float height = bitmapWidth * aspectRatioY / aspectRatioX;
		if (height > bitmapHeight) {
			height = bitmapHeight;
			width = bitmapHeight * aspectRatioX / aspectRatioY;
		}
		float left = (bitmapWidth - width) / 2f;
		float top = (bitmapHeight - height) / 2f;
		return new RectF(left, top, left + width, top + height);
	}

	/**
	 * Shades the image outside the crop area and outlines the area.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap == null) {
			return;
		}

		Matrix matrix = new Matrix(getImageMatrix());
		matrix.postTranslate(getPaddingLeft(), getPaddingTop());
		RectF imageRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		matrix.mapRect(imageRect);
		RectF cropRect = getCropRect();
		matrix.mapRect(cropRect);

		Path shade = new Path();
		shade.setFillType(Path.FillType.EVEN_ODD);
		shade.addRect(imageRect, Path.Direction.CW);
		if (circle) {
			shade.addOval(cropRect, Path.Direction.CW);
		} else {
			shade.addRect(cropRect, Path.Direction.CW);
		}
		canvas.drawPath(shade, shadePaint);

		if (circle) {
			canvas.drawOval(cropRect, borderPaint);
		} else {
			canvas.drawRect(cropRect, borderPaint);
		}
	}

}
