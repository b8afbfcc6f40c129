package bralelia.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import bralelia.mainsurfaceview.BraleLiaSurfaceView;

/**
 * The world behind the sprites: the sky, two parallax layers and drifting clouds, the run speed,
 * the score and the vertical offset that the world's sprites are drawn with.
 */
public class GameWorld {
	// The player's fixed x.
	public static int startX;
	// The player's vertical step per tick when jumping or falling.
	public static int scrollSpeed = 6;
	// False while the player is blocked by a bamboo; the layers stop scrolling.
	public static boolean moving;
	// Sound bookkeeping for NinjaPlayer.
	public static boolean jumpSoundPending;
	public static int runCount, windCount, changedCount, changedSoundId;

	private Bitmap sky, far, near;
	private Bitmap[] clouds;
	private int[] cloudX;
	private int speed, score, offsetY, farX, nearX;
	private float downX, downY;

	public GameWorld(Bitmap bg1, Bitmap bg2, Bitmap bg3, Bitmap cloud0, Bitmap cloud1,
			Bitmap cloud2, Bitmap cloud3) {
		sky = bg1;
		far = bg2;
		near = bg3;
		clouds = new Bitmap[] { cloud0, cloud1, cloud2, cloud3 };
		cloudX = new int[4];
		for (int i = 0; i < 4; i++)
			cloudX[i] = BraleLiaSurfaceView.screenWidth * i / 4;
		// The player stands a fifth of the way across.
		startX = BraleLiaSurfaceView.screenWidth / 5;
		// Obstacles, ants, knives and items move speed * 5 px per tick.
		speed = 15;
		moving = true;
		jumpSoundPending = true;
	}

	// One point per tick, so every multiple of 100 is passed once.
	public void update() {
		score++;
		if (offsetY > 0)
			offsetY = Math.max(0, offsetY - 3);
		if (moving) {
			// The far layer moves speed/5 px a tick, 3 at the start; the near layer moves speed,
			// 15. Modulo keeps each offset within one tile, so tiling from -offset covers x = 0.
			farX = (farX + speed / 5) % far.getWidth();
			nearX = (nearX + speed) % near.getWidth();
		}
		for (int i = 0; i < 4; i++) {
			// Even clouds drift 1 px a tick, odd ones 2. A cloud wholly off the left edge comes
			// back at the right edge.
			cloudX[i] -= 1 + i % 2;
			if (cloudX[i] + clouds[i].getWidth() < 0)
				cloudX[i] = BraleLiaSurfaceView.screenWidth;
		}
	}

	public void draw(Canvas canvas, Paint paint) {
		int w = BraleLiaSurfaceView.screenWidth, h = BraleLiaSurfaceView.screenHeight;
		canvas.drawBitmap(sky, null, new Rect(0, 0, w, h), paint);
		for (int i = 0; i < 4; i++)
			canvas.drawBitmap(clouds[i], cloudX[i], h * (i + 1) / 12, paint);
		for (int x = -farX; x < w; x += far.getWidth())
			canvas.drawBitmap(far, x, h - far.getHeight() + offsetY, paint);
		for (int x = -nearX; x < w; x += near.getWidth())
			canvas.drawBitmap(near, x, h - near.getHeight() + offsetY, paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(28);
		// The text starts at the centre rather than being centred on it.
		canvas.drawText(score + "", w / 2, 32, paint);
	}

	// A tap that starts a jump dips the world a few pixels, the lower the player stands the more,
	// and it settles back in two ticks while the player is still rising. The dip is no more than
	// landTolerance less one fall step, so it never drops anyone through a top.
	public void onTouch(MotionEvent event, int playerY) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		}
		else if (event.getAction() == MotionEvent.ACTION_UP
				&& Math.abs(event.getX() - downX) <= BraleLiaSurfaceView.screenWidth / 16
				&& Math.abs(event.getY() - downY) <= BraleLiaSurfaceView.screenHeight / 32)
			offsetY = Math.max(0, playerY * 5 / BraleLiaSurfaceView.screenHeight);
	}

	public int getOffsetY() {
		return offsetY;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public int getScore() {
		return score;
	}
}
