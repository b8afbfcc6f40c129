/*
 * Moves one hazard leftwards from just past the right screen edge by the speed given to scrollX.
 * Type 101 is a still bitmap at a random height, and type 100 is a three-frame strip resting 10
 * pixels above groundY. update advances the frame and position and marks the hazard finished once
 * x is -50 or less; draw shifts it down by the offset from scrollY.
 */
package app.ninja.hazard;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import bralelia.mainsurfaceview.BraleLiaSurfaceView;

public class HazardSprite {
	private Bitmap bitmap;
	private int x;
	private int y;
	private int offsetY;
	private int width;
	private int height;
	private int frame;
	private boolean finished;
	private int type;
	private int groundY;
	private int scrollSpeed;

	public HazardSprite(Bitmap bitmap, int type, int groundY) {
		this.type = type;
		this.bitmap = bitmap;
		this.groundY = groundY;
		height = bitmap.getHeight();
		if (type == 101) {
			// With a screen height of 800 and groundY 700, y falls in [200, 690).
			y = (int) (Math.random() * (groundY - BraleLiaSurfaceView.screenHeight / 4 - 10))
					+ BraleLiaSurfaceView.screenHeight / 4;
			width = bitmap.getWidth();
		}
		if (type == 100) {
			y = groundY - height - 10;
			width = bitmap.getWidth() / 3;
		}
		x = BraleLiaSurfaceView.screenWidth + 50;
		finished = false;
	}

	/**
	 * scrollSpeed starts at zero, so the hazard stays put until scrollX is called.
	 */
	public void update() {
		if (type == 100) {
			frame++;
			if (frame >= 3)
				frame = 0;
		}
		x = x - scrollSpeed;
		if (x <= -50)
			finished = true;
	}

	public void scrollX(int speed) {
		this.scrollSpeed = speed;
	}

	public void draw(Canvas canvas, Paint paint) {
		if (type == 101)
			canvas.drawBitmap(bitmap, x, y + offsetY, paint);
		if (type == 100) {
			canvas.save();
			// The clip shows one frame of the strip, and shifting the bitmap left by frame times
			// width selects which one.
			canvas.clipRect(x, 0, x + width, y + offsetY + height);
			canvas.drawBitmap(bitmap, x - frame * (width), y + offsetY, paint);
			canvas.restore();
		}

	}

	public void setCollected(boolean collected) {
		this.finished = collected;
	}

	public int getX() {
		return x;
	}

	public void scrollY(int offsetY) {
		this.offsetY = offsetY;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public boolean isFinished() {
		return finished;
	}

	public int getType() {
		return type;
	}

}
