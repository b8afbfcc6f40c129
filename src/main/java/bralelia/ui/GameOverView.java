package bralelia.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import app.ranking.NameInputDialog;
import bralelia.mainactivity.UserAchieve;
import bralelia.mainsurfaceview.BraleLiaSurfaceView;

/**
 * The game over screen (state 2): the run's score above four buttons, Try again and Submit on the
 * first row, Achievements and Quit (to the menu) on the second. A button shows its pressed image
 * while touched and acts on release.
 */
public class GameOverView {
	/**
	 * Static, so it must be set before this screen is drawn.
	 */
	public static int score = 0;
	private static final int TRY = 0, SUBMIT = 1, ACHIEVE = 2, QUIT = 3;
	private Bitmap background;
	private Bitmap[] up, down;
	private Rect[] rects = new Rect[4];
	private Rect screenRect;
	private int pressed = -1;
	private boolean saved;
	private Context context;

	public GameOverView(Bitmap bg, Bitmap quitUp, Bitmap quitDown, Bitmap tryUp, Bitmap tryDown,
			Bitmap submitUp, Bitmap submitDown, Bitmap achiUp, Bitmap achiDown, Context context) {
		this.context = context;
		background = bg;
		// Array order matches the TRY to QUIT indices that buttonAt returns.
		up = new Bitmap[] { tryUp, submitUp, achiUp, quitUp };
		down = new Bitmap[] { tryDown, submitDown, achiDown, quitDown };
		int w = BraleLiaSurfaceView.screenWidth, h = BraleLiaSurfaceView.screenHeight;
		screenRect = new Rect(0, 0, w, h);
		// Gap is a third of Try's height; every row steps by Try's height plus that gap.
		int gap = tryUp.getHeight() / 3;
		for (int i = 0; i < rects.length; i++) {
			// even buttons left of the centre line, odd ones right; rows from the middle down
			int x = i % 2 == 0 ? w / 2 - gap / 2 - up[i].getWidth() : w / 2 + gap / 2;
			int y = h / 2 + i / 2 * (tryUp.getHeight() + gap);
			rects[i] = new Rect(x, y, x + up[i].getWidth(), y + up[i].getHeight());
		}
	}

	public void draw(Canvas canvas, Paint paint) {
		canvas.drawBitmap(background, null, screenRect, paint);
		String text = "Score: " + score;
		paint.setColor(Color.YELLOW);
		paint.setTextSize(screenRect.height() / 10);
		// Centred horizontally, baseline a third of the way down, text a tenth of the screen high.
		canvas.drawText(text, (screenRect.width() - paint.measureText(text)) / 2, screenRect.height() / 3, paint);
		MainMenuView.drawButtons(canvas, paint, rects, up, down, pressed);
	}

	// The run is over: keep what it unlocked.
	public void update() {
		// saved is never reset, so only this view's first update writes the flags.
		if (!saved) {
			UserAchieve.save(context);
			saved = true;
		}
	}

	public void onTouch(MotionEvent event) {
		int button = MainMenuView.buttonAt(rects, (int) event.getX(), (int) event.getY());
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			pressed = button;
		}
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			pressed = -1;
			// Acts on the button under the finger at release, even if the press began on another.
			// -1 does nothing.
			switch (button) {
			case TRY:
				// State -1 loads and starts a new run.
				BraleLiaSurfaceView.gameState = -1;
				break;
			case SUBMIT:
				// The score is taken at the moment of the tap.
				new NameInputDialog(context, score);
				break;
			case ACHIEVE:
				UserAchieve.show(context);
				break;
			case QUIT:
				BraleLiaSurfaceView.gameState = 0;
				break;
			}
		}
	}
}
