package com.daltanor.payment.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Placeholder for the missing logo art: a green rounded bar that reads on the dialogs' dark panel.
 */
public final class LogoProvider {

	public Bitmap getLogo() {
		// Drawn at the logo view's 215 x 39 dp proportions; the view scales it (FIT_XY).
		Bitmap bitmap = Bitmap.createBitmap(TextViewStyle.WIDTH_215, TextViewStyle.HEIGHT_39, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(TextViewStyle.COLOR_GREEN);
		new Canvas(bitmap).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), 6, 6, paint);
		return bitmap;
	}
}
