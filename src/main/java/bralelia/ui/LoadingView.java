package bralelia.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import bralelia.mainsurfaceview.BraleLiaSurfaceView;

/**
 * The loading screen (state -1): the loading picture in the middle of a black screen.
 */
public class LoadingView {
	private Bitmap bitmap;

	public LoadingView(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void draw(Canvas canvas, Paint paint) {
		canvas.drawColor(Color.BLACK);
		canvas.drawBitmap(bitmap, (BraleLiaSurfaceView.screenWidth - bitmap.getWidth()) / 2,
				(BraleLiaSurfaceView.screenHeight - bitmap.getHeight()) / 2, paint);
	}
}
