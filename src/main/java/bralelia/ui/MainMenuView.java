package bralelia.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.lantetix.RGManager;

import bralelia.mainactivity.MyninjarushActivity;
import bralelia.mainactivity.UserAchieve;
import bralelia.mainsurfaceview.BraleLiaSurfaceView;

/**
 * The main menu (state 0): Play, Achievements and Quit stacked in the middle, More (the offer
 * wall) in the top right corner. A button shows its pressed image while touched and acts on
 * release.
 */
public class MainMenuView {
	private static final int PLAY = 0, ACHIEVE = 1, MORE = 2, QUIT = 3;
	private Bitmap background;
	private Bitmap[] up, down;
	private Rect[] rects = new Rect[4];
	private Rect screenRect;
	private int pressed = -1;
	private Context context;

	public MainMenuView(Bitmap bg, Bitmap moreUp, Bitmap moreDown, Bitmap playUp, Bitmap playDown,
			Bitmap achiUp, Bitmap achiDown, Bitmap quitUp, Bitmap quitDown, Context context) {
		this.context = context;
		background = bg;
		// Array order matches the PLAY to QUIT indices that buttonAt returns.
		up = new Bitmap[] { playUp, achiUp, moreUp, quitUp };
		down = new Bitmap[] { playDown, achiDown, moreDown, quitDown };
		int w = BraleLiaSurfaceView.screenWidth, h = BraleLiaSurfaceView.screenHeight;
		screenRect = new Rect(0, 0, w, h);
		// Play, Achievements and Quit stack with a third of a button's height between them.
		int gap = playUp.getHeight() / 3;
		// Centres the column vertically. Example: h 480 with three 90 px buttons gives gap 30 and
		// tops at 75, 195 and 315.
		int y = (h - playUp.getHeight() - achiUp.getHeight() - quitUp.getHeight() - 2 * gap) / 2;
		for (int i : new int[] { PLAY, ACHIEVE, QUIT }) {
			// Each button is centred on its own width.
			rects[i] = new Rect((w - up[i].getWidth()) / 2, y, (w + up[i].getWidth()) / 2, y + up[i].getHeight());
			y += up[i].getHeight() + gap;
		}
		// More sits one gap in from the top and right edges.
		rects[MORE] = new Rect(w - moreUp.getWidth() - gap, gap, w - gap, gap + moreUp.getHeight());
	}

	/**
	 * The first rect holding the point wins. Rect.contains leaves out the right and bottom edges.
	 * Returns -1 for none.
	 */
	static int buttonAt(Rect[] rects, int x, int y) {
		for (int i = 0; i < rects.length; i++) {
			if (rects[i].contains(x, y))
				return i;
		}
		return -1;
	}

	public void draw(Canvas canvas, Paint paint) {
		canvas.drawBitmap(background, null, screenRect, paint);
		drawButtons(canvas, paint, rects, up, down, pressed);
	}

	/**
	 * Shared with GameOverView. pressed -1 shows every button up.
	 */
	static void drawButtons(Canvas canvas, Paint paint, Rect[] rects, Bitmap[] up, Bitmap[] down, int pressed) {
		for (int i = 0; i < rects.length; i++) {
			canvas.drawBitmap(i == pressed ? down[i] : up[i], rects[i].left, rects[i].top, paint);
		}
	}

	// Nothing on the menu moves.
	public void update() {
	}

	public void onTouch(MotionEvent event, MyninjarushActivity activity) {
		int button = buttonAt(rects, (int) event.getX(), (int) event.getY());
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			pressed = button;
		}
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			pressed = -1;
			switch (button) {
			case PLAY:
				// state -1 loads and starts a new run
				BraleLiaSurfaceView.gameState = -1;
				break;
			case ACHIEVE:
				UserAchieve.show(context);
				break;
			case MORE:
				// Opens the SDK's offer wall.
				RGManager.getInstance().show();
				break;
			case QUIT:
				// The loop flag is cleared before the activity is finished.
				BraleLiaSurfaceView.running = false;
				activity.finish();
				break;
			}
		}
	}
}
