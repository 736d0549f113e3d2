/*
 * Crops a bitmap to a circle by drawing a circle whose paint is a shader of the source bitmap.
 */
package com.facebook.home.aliaswow;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

public class ImageHelper
{
	/**
	 * The largest centred circle of the bitmap, on a transparent square.
	 */
	public static Bitmap getRoundedShape(Bitmap bitmap)
	{
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap rounded = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix centre = new Matrix();
		// Moves the source so that its centre meets the square's centre: a 40 by 20 bitmap gives a
		// 20 square and a shift of -10 on x, so output pixel 2 reads source pixel 12.
		centre.setTranslate((size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f);
		shader.setLocalMatrix(centre);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);
		new Canvas(rounded).drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return rounded;
	}
}
