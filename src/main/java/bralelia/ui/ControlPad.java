package bralelia.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import bralelia.mainsurfaceview.BraleLiaSurfaceView;
import bralelia.sound.SoundManager;

/**
 * The buttons over the run: the dart button in the bottom right corner and the pause button in
 * the top right corner, each a two-frame strip (up, pressed).
 */
public class ControlPad {
	public int width;
	private Bitmap dartButton, pauseButton;
	private int x, y, height, pauseX, pauseY, pauseWidth, pauseHeight, dartPressed, pausePressed;

	public ControlPad(Bitmap dart, Bitmap pause) {
		dartButton = dart;
		pauseButton = pause;
		// Each strip holds two frames, so a button is half the bitmap's width.
		width = dart.getWidth() / 2;
		height = dart.getHeight();
		// The dart button sits 20 px from the right and bottom edges, the pause button 10 px from
		// the top and right.
		x = BraleLiaSurfaceView.screenWidth - width - 20;
		y = BraleLiaSurfaceView.screenHeight - height - 20;
		pauseWidth = pause.getWidth() / 2;
		pauseHeight = pause.getHeight();
		pauseX = BraleLiaSurfaceView.screenWidth - pauseWidth - 10;
		pauseY = 10;
	}

	/**
	 * True when the touch is on a button. Releasing the pause button pauses the run and its sound.
	 */
	public boolean onTouch(MotionEvent event) {
		int ex = (int) event.getX(), ey = (int) event.getY();
		// A release anywhere clears the dart press, so sliding off the button still shows it up.
		if (event.getAction() == MotionEvent.ACTION_UP)
			dartPressed = 0;
		// Bounds are inclusive. The dart button is tested first and returns before pause is looked
		// at.
		if (ex >= x && ex <= x + width && ey >= y && ey <= y + height) {
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				dartPressed = 1;
			return true;
		}
		if (ex >= pauseX && ex <= pauseX + pauseWidth && ey >= pauseY && ey <= pauseY + pauseHeight) {
			// Shown pressed only on the down event; a move inside the button shows it up again.
			pausePressed = event.getAction() == MotionEvent.ACTION_DOWN ? 1 : 0;
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// State 3 is the pause. Music, run and wind loops are paused, but the effects are
				// not.
				BraleLiaSurfaceView.gameState = 3;
				SoundManager.stopMusic();
				SoundManager.stopRunSound();
				SoundManager.stopWindSound();
			}
			return true;
		}
		return false;
	}

	public void draw(Canvas canvas, Paint paint) {
		canvas.save();
		canvas.clipRect(x, y, x + width, y + height);
		// When pressed, shifting the strip left by one button width shows the pressed frame in the
		// clip.
		canvas.drawBitmap(dartButton, x - dartPressed * width, y, paint);
		canvas.restore();
		canvas.save();
		canvas.clipRect(pauseX, pauseY, pauseX + pauseWidth, pauseY + pauseHeight);
		canvas.drawBitmap(pauseButton, pauseX - pausePressed * pauseWidth, pauseY, paint);
		canvas.restore();
	}

	// {x, y, width, height} of the dart button.
	public int[] getDartBounds() {
		return new int[] { x, y, width, height };
	}

	// {x, y, width, height} of the pause button.
	public int[] getPauseBounds() {
		return new int[] { pauseX, pauseY, pauseWidth, pauseHeight };
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getHeight() {
		return height;
	}
}
