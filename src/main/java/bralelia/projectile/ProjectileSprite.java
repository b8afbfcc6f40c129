package bralelia.projectile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import bralelia.mainsurfaceview.BraleLiaSurfaceView;

/**
 * A thrown dart (257) flying right, the boss's fire (258) flying left, or the special attack
 * (259): a column of darts as tall as the screen sweeping right. It counts the enemies it hits.
 */
public class ProjectileSprite {
	private Bitmap bitmap;
	private int type, x, y, offsetY, width, height, hitCount;
	private boolean hitBoss, hitPlayer;

	public ProjectileSprite(int type, int x, int y, Bitmap bitmap) {
		this.type = type;
		this.x = x;
		this.bitmap = bitmap;
		width = bitmap.getWidth();
		// The special attack always spans the whole screen from the top, whatever y is given.
		if (type == 259) {
			this.y = 0;
			height = BraleLiaSurfaceView.screenHeight;
		}
		else {
			this.y = y;
			height = bitmap.getHeight();
		}
	}

	public void update() {
		// Fire moves 30 px a tick leftward. Darts and the special attack move 15 px rightward.
		if (type == 258)
			x -= 30;
		else
			x += 15;
	}

	// True once it has left the screen.
	public boolean checkFinished() {
		// Finished once its left edge is past the right screen edge, or its right edge is past the
		// left one.
		return x > BraleLiaSurfaceView.screenWidth || x + width < 0;
	}

	public void draw(Canvas canvas, Paint paint) {
		if (type == 259)
			for (int dy = 0; dy < height; dy += bitmap.getHeight() * 2)
				canvas.drawBitmap(bitmap, x, dy, paint);
		else
			canvas.drawBitmap(bitmap, x, y + offsetY, paint);
	}

	public void scrollY(int offsetY) {
		// The special attack is not scrolled, so it stays fixed to the screen.
		if (type != 259)
			this.offsetY = offsetY;
	}

	public void onHit() {
		hitCount++;
	}

	public int getHitCount() {
		return hitCount;
	}

	public boolean hasHitBoss() {
		return hitBoss;
	}

	public void setHitBoss(boolean hitBoss) {
		this.hitBoss = hitBoss;
	}

	public boolean hasHitPlayer() {
		return hitPlayer;
	}

	public void setHitPlayer(boolean hitPlayer) {
		this.hitPlayer = hitPlayer;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		// Includes the world's vertical offset, as drawn.
		return y + offsetY;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
