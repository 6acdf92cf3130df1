package com.ralveno.artisticCamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import java.io.File;

/**
 * One sticker over the camera preview: its image, its centre (posX, posY), scale, angle, alpha and
 * drawing order. The matrix scales the image, turns it about its scaled centre and moves that
 * centre to the position; the region is the bounding box of the result, for hit tests.
 */
public class CameraSticker {

	public Matrix matrix = new Matrix();
	Region region = new Region();
	Bitmap bitmap;
	String address;
	float posX, posY;
	float scaleX = 1.0f, scaleY = 1.0f;
	float angle = 0.0f;
	int order;
	int color = 0;
	int alpha = 255;

	public CameraSticker(Context context, String address, float posX, float posY, int order) {
		this.address = address;
		this.posX = posX;
		this.posY = posY;
		this.order = order;
		int side = Math.max(context.getResources().getDisplayMetrics().widthPixels / 3, 1);
		Bitmap b = new File(address).isFile() ? BitmapFactory.decodeFile(address) : null;
		if (b == null) {
			// No image at the address (the handle): a round grip of one fourteenth of the side.
			int r = Math.max(side / 14, 8);
			b = Bitmap.createBitmap(2 * r, 2 * r, Bitmap.Config.ARGB_8888);
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setColor(Color.WHITE);
			new Canvas(b).drawCircle(r, r, r, p);
		} else if (Math.max(b.getWidth(), b.getHeight()) > side) {
			float f = side * 1.0f / Math.max(b.getWidth(), b.getHeight());
			Bitmap s = Bitmap.createScaledBitmap(b, Math.max((int) (b.getWidth() * f), 1), Math.max((int) (b.getHeight() * f), 1), true);
			b.recycle();
			b = s;
		}
		bitmap = b;
		setRegion();
	}

	/**
	 * Rebuilds the matrix from position, scale and angle, and the region from the matrix.
	 */
	public void setRegion() {
		float w = getCurrentWidth(), h = getCurrentHeight();
		matrix.reset();
		matrix.postScale(scaleX, scaleY);
		matrix.postRotate(angle, w / 2, h / 2);
		matrix.postTranslate(posX - w / 2, posY - h / 2);
		RectF r = new RectF(0, 0, getDefaultWidth(), getDefaultHeight());
		matrix.mapRect(r);
		Rect bounds = new Rect();
		r.roundOut(bounds);
		region.set(bounds);
	}

	public Region getRegion() {
		return region;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getColor() {
		return color;
	}

	public int getAlpha() {
		return alpha;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public float getDefaultWidth() {
		return bitmap.getWidth();
	}

	public float getDefaultHeight() {
		return bitmap.getHeight();
	}

	public float getPosX() {
		return posX;
	}

	public void setPosX(float posX) {
		this.posX = posX;
	}

	public float getPosY() {
		return posY;
	}

	public void setPosY(float posY) {
		this.posY = posY;
	}

	public float getCurrentWidth() {
		return getDefaultWidth() * scaleX;
	}

	public float getCurrentHeight() {
		return getDefaultHeight() * scaleY;
	}

	public float getScaleX() {
		return scaleX;
	}

	public void setScaleX(float scaleX) {
		this.scaleX = scaleX;
	}

	public void setScaleY(float scaleY) {
		this.scaleY = scaleY;
	}

	public float getAngle() {
		return angle;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	public String getAddress() {
		return address;
	}

	public void release() {
		if (bitmap != null && !bitmap.isRecycled())
			bitmap.recycle();
	}
}
