package bralelia.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import bralelia.mainsurfaceview.BraleLiaSurfaceView;

/**
 * A bamboo to run on (273, and the starting ground 275): a beam of an end, middle pieces and an
 * end, over posts down to the screen bottom. Or a flying bamboo (274): a beam with no posts and a
 * dart hanging in a glow under its middle, to throw the rope at. x is the right end; the view adds
 * the next obstacle when it comes near the screen's right edge.
 */
public class ObstacleSprite {
	/**
	 * The right end; the left end is x - width.
	 */
	public int x;
	private Bitmap left, mid, right, under, glow;
	private int pieces, width, top, offsetY, type;
	private boolean offScreen;

	// For 273 y is the screen height and the top is random from 3/4 to 7/8 of it (the ground's top),
	// so a jump (GameWorld.scrollSpeed a tick) reaches it from the ground or any other; for 274 y is
	// the top of the obstacle before it, and the flying bamboo hangs a quarter screen above a bamboo
	// (afterBamboo) or level with the flying bamboo before it. Both begin a gap past screenWidth.
	public ObstacleSprite(Bitmap left, Bitmap mid, Bitmap right, Bitmap under, Bitmap glow,
			int screenWidth, int y, int type, boolean afterBamboo) {
		this.left = left;
		this.mid = mid;
		this.right = right;
		this.under = under;
		this.glow = glow;
		this.type = type;
		int gap;
		if (type == 273) {
			// Two to four screens long, as a jump carries the player about two screens on.
			pieces = (screenWidth * 2 + (int) (Math.random() * screenWidth * 2)) / mid.getWidth();
			// Example: y 480 puts the top from 360 to 419.
			top = y * 3 / 4 + (int) (Math.random() * y / 8);
			// A gap of a fifth to two fifths of a screen before it.
			gap = screenWidth / 5 + (int) (Math.random() * screenWidth / 5);
		}
		else {
			// A flying bamboo has 4 to 9 middle pieces, after a gap of up to an eighth of a
			// screen.
			pieces = 4 + (int) (Math.random() * 6);
			top = afterBamboo ? y - BraleLiaSurfaceView.screenHeight / 4 : y;
			gap = (int) (Math.random() * screenWidth / 8);
		}
		width = left.getWidth() + pieces * mid.getWidth() + right.getWidth();
		// Adding width to the start keeps x the right end, with the left end a gap past the screen
		// edge.
		x = screenWidth + gap + width;
	}

	// The ground: from x, six screens long, top at y.
	public ObstacleSprite(Bitmap left, Bitmap mid, Bitmap right, Bitmap under, int x, int y,
			int type) {
		this.left = left;
		this.mid = mid;
		this.right = right;
		this.under = under;
		this.type = type;
		// Six screens of middle pieces, rounded down to whole pieces.
		pieces = BraleLiaSurfaceView.screenWidth * 6 / mid.getWidth();
		width = left.getWidth() + pieces * mid.getWidth() + right.getWidth();
		// Here x is the left end given; the field holds the right end.
		this.x = x + width;
		top = y;
	}

	public void update() {
		// Off screen only once the right end has passed 0, so the obstacle is wholly gone.
		offScreen = x < 0;
	}

	// Moves left at once, in the same tick as the ants and knives on it.
	public void scrollX(int dx) {
		x -= dx;
	}

	public void scrollY(int offsetY) {
		this.offsetY = offsetY;
	}

	public boolean isOffScreen() {
		return offScreen;
	}

	public void draw(Canvas canvas, Paint paint) {
		int l = x - width, t = top + offsetY;
		if (type == 274) {
			// The glow is centred on the hanging dart, which sits centred under the beam.
			canvas.drawBitmap(glow, l + width / 2 - glow.getWidth() / 2, t + left.getHeight()
					+ under.getHeight() / 2 - glow.getHeight() / 2, paint);
			canvas.drawBitmap(under, l + width / 2 - under.getWidth() / 2, t + left.getHeight(), paint);
		}
		else
			for (int ux = l; ux < x; ux += under.getWidth())
				for (int uy = t + left.getHeight(); uy < BraleLiaSurfaceView.screenHeight; uy += under
						.getHeight())
					canvas.drawBitmap(under, ux, uy, paint);
		canvas.drawBitmap(left, l, t, paint);
		for (int i = 0; i < pieces; i++)
			canvas.drawBitmap(mid, l + left.getWidth() + i * mid.getWidth(), t, paint);
		canvas.drawBitmap(right, x - right.getWidth(), t, paint);
	}

	public int getType() {
		return type;
	}

	public int getLeft() {
		return x - width;
	}

	public int getRight() {
		return x;
	}

	public int getTop() {
		return top + offsetY;
	}

	public int getBottom() {
		// The beam's bottom edge, one end-piece height below the top.
		return top + offsetY + left.getHeight();
	}
}
