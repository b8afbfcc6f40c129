package bralelia.ui;

import java.util.Vector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import bralelia.mainsurfaceview.BraleLiaSurfaceView;

/**
 * The boss: flies in from the right, then hovers near the right edge going up and down, through
 * its animation frames. The view fires its shots and counts its health down.
 */
public class BossSprite {
	private Vector frames;
	private int x, y, dy, width, height, frame, health;
	private boolean dead;

	public BossSprite(Vector frames) {
		this.frames = frames;
		width = ((Bitmap) frames.elementAt(0)).getWidth();
		height = ((Bitmap) frames.elementAt(0)).getHeight();
		// Starts just off the right edge, a sixth of the way down.
		x = BraleLiaSurfaceView.screenWidth;
		y = BraleLiaSurfaceView.screenHeight / 6;
		dy = 8;
		// Ten hits' worth; the view counts it down.
		health = 10;
	}

	// Its bottom reaches the ground player's dart line at the lowest point.
	public void update() {
		if (++frame >= frames.size())
			frame = 0;
		// Enters at 20 px a tick until within one and a half widths of the right edge. Example:
		// screen 800, width 100, it stops at 640.
		if (x > BraleLiaSurfaceView.screenWidth - width * 3 / 2)
			x -= 20;
		y += dy;
		// Reverses after moving, so y can pass a bound by up to 7 px before turning back.
		if (y <= BraleLiaSurfaceView.screenHeight / 6 || y >= BraleLiaSurfaceView.screenHeight * 2 / 3)
			dy = -dy;
	}

	public void draw(Canvas canvas, Paint paint) {
		canvas.drawBitmap((Bitmap) frames.elementAt(frame), x, y, paint);
	}

	public int[] getBounds() {
		return new int[] { x, y, width, height };
	}

	public int getHealth() {
		return health;
	}

	public void setHealth(int health) {
		this.health = health;
	}

	public boolean isDead() {
		return dead;
	}

	public void setDead(boolean dead) {
		this.dead = dead;
	}
}
