/*
 * Moves and draws one scrolling game object whose behaviour depends on an int type. Type 804 plays
 * a seven-frame strip moving left 20 pixels per update, 802 walks back and forth on a platform
 * given by bounds, and 803 draws one to four copies of a bitmap on such a platform. Callers set
 * scrolling with scrollX and scrollY, then call update before draw each frame. isFinished becomes
 * true once x is -50 or less.
 */
package app.ninja.entity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import bralelia.mainsurfaceview.BraleLiaSurfaceView;

public class GameSprite {
	private int speed;

	private Bitmap bitmap;
	private Bitmap runFrames;

	private int x;
	private int y;
	private int offsetY;

	private int width;
	private int height;
	private int animFrame;
	private int repeatCount;
	private int direction;
	private int loopFrame;
	private int type;
	/**
	 * The caller's array, read as left, top and right at indices 0, 1 and 2; for type 802 update
	 * shifts entries 0 and 2 in place.
	 */
	private int[] bounds;
	private int drift;
	private boolean finished = false;
	private boolean facingLeft;
	private int scrollSpeed;
	private boolean hitPlayer;

	public GameSprite(int type, Bitmap frames) {
		runFrames = frames;
		x = BraleLiaSurfaceView.screenWidth + 40;
		// Random start height between an eighth and three eighths of the screen; with a screen
		// height of 800, y falls in [100, 300).
		y = (int) (Math.random() * BraleLiaSurfaceView.screenHeight / 4 + BraleLiaSurfaceView.screenHeight / 8);
		width = frames.getWidth() / 7;
		height = frames.getHeight();
		this.type = 804;
		scrollSpeed = 20;
		hitPlayer = false;
	}

	public GameSprite(int type, Bitmap bitmap, int[] bounds) {
		this.bitmap = bitmap;
		this.bounds = bounds;

		this.type = type;
		hitPlayer = false;

		if (type == 802) {
			height = bitmap.getHeight();
			width = bitmap.getWidth() / 9;

			// With bounds 100 to 500 and width 40, x falls in [120, 480).
			x = (int) (Math.random() * (bounds[2] - bounds[0] - width))
					+ bounds[0] + 20;
			drift = 5;
			direction = (int) (Math.random() * 2.0);
			if (direction == 0)
				facingLeft = true;
			else
				facingLeft = false;
			// A positive drift moves left, so a sprite facing right starts with a negative one.
			if (!facingLeft)
				drift = -drift;
			y = bounds[1] - height;
		}
	
		if (type == 803) {
			height = bitmap.getHeight();
			repeatCount = (int) (Math.random() * 4) + 1;
			width = bitmap.getWidth();
			// Leaves room for every copy: with bounds 100 to 500, width 50 and three copies, x
			// falls in [100, 350), so the row ends before 500.
			x = (int) (Math.random() * (bounds[2] - bounds[0] - repeatCount
					* width)
					+ bounds[0]);
			y = bounds[1] + 15 - height;

		}
	}

	public void update() {
		if (type == 804) {
			loopFrame++;
			if (loopFrame >= 7)
				loopFrame = 0;
			x = x - scrollSpeed;
			if (x <= -50)
				finished = true;
		}

		if (type == 802) {
			animFrame++;
			bounds[0] = bounds[0] - speed;
			bounds[2] = bounds[2] - speed;

			if (animFrame >= 7)
				animFrame = 0;
			// Relative to the platform the walker moves drift pixels left per frame; with speed 10
			// and drift -5, x falls by 5 while both bounds fall by 10.
			x = x - (speed + drift);
			if (x <= (bounds[0] + width)) {
				facingLeft = false;
				drift = -Math.abs(drift);
			} else if (x >= (bounds[2] - width)) {
				facingLeft = true;
				drift = Math.abs(drift);
			}
		}
		if (type == 803) {
			x = x - speed;
		}
		if (x <= -50)
			finished = true;
	}

	public void scrollY(int offsetY) {
		this.offsetY = offsetY;
	}

	public void draw(Canvas canvas, Paint paint) {
		canvas.save();

		if (type == 804) {
			canvas.save();
			// The frames lie side by side in one strip; the clip shows one frame width, and
			// shifting the bitmap left by frame times width brings that frame under it.
			canvas.clipRect(x, 0, x + width, y + height + offsetY);
			canvas.drawBitmap(runFrames, x - (width * loopFrame), y + offsetY,
					paint);
			canvas.restore();
		}
		if (type == 802) {
			if (facingLeft) {
				canvas.save();
				canvas.clipRect(x, 0, x + width, y + height + offsetY);
				canvas.drawBitmap(bitmap, x - (animFrame * width), y + offsetY,
						paint);
				canvas.restore();
			} else {
				canvas.save();
				// Mirroring about the sprite's horizontal centre flips the frame in place, so the
				// same clip rectangle still covers it.
				canvas.scale(-1, 1, x + width / 2, y + offsetY + height);
				canvas.clipRect(x, 0, x + width, y + height + offsetY);
				canvas.drawBitmap(bitmap, x - (animFrame * width), y + offsetY,
						paint);
				canvas.restore();
			}
		}

		if (type == 803) {
			for (int i = 0; i < repeatCount; i++) {
				canvas.drawBitmap(bitmap, x + i * bitmap.getWidth(), y
						+ offsetY, paint);
			}
		}
		canvas.restore();
	}

	public void setHitPlayer(boolean hitPlayer) {
		this.hitPlayer = hitPlayer;
	}

	public int getType() {
		return type;
	}

	public void setDead(boolean dead) {
		this.finished = dead;
	}

	public void scrollX(int speed) {
		this.speed = speed;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		if(type == 804)
			return y; 
		else
			return y + offsetY;
	}

	public boolean hasHitPlayer() {
		return hitPlayer;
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

}
