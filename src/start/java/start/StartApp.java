package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubs.AdServer;
import stubs.ShadowBitmapSurfaceView;

/**
 * The start command's host, not a test: Robolectric stands in for the phone. It launches the
 * manifest's launcher activity, gives the game's surface a real canvas (stubs' surface shadow),
 * starts the ad and points server stand-in, lets the game thread run, and plays the commands of
 * -Dinput ("wait N; tap X Y; swipe X1 Y1 X2 Y2; key N; text WORD; shot NAME"). Activities the app
 * starts are launched as Android would; a finished one gives the screen back to the one below, and
 * when the last one has finished the app has closed and the start stops. While a dialog shows, touches
 * (in its window's coordinates, where shot draws it), keys and typing go to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBitmapSurfaceView.class, qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	/**
	 * The top of this stack is the activity in front. open pushes onto it and frame pops the ones
	 * that are finishing. Once it is empty the app has closed and no more commands run.
	 */
	private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

	@Test
	public void start() throws Exception {
		AdServer.start();
		// Every media source reports a 60 000 ms length and prepares with no delay, so music and
		// sounds can start.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		Application app = RuntimeEnvironment.getApplication();
		open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// An unset -input gives a single empty command, which the "" case passes over. Each
		// command is trimmed and split on runs of spaces, so "wait 5 ;tap 10 20" reads as two
		// commands.
		for (String command : System.getProperty("input", "").split(";")) {
			if (screens.isEmpty())
				break;
			String[] w = command.trim().split("\\s+");
			switch (w[0]) {
			case "wait":
				// A wait stops early if the app closes during it.
				for (int i = Integer.parseInt(w[1]); i > 0 && !screens.isEmpty(); i--)
					frame();
				break;
			case "tap":
				// the press is held for a frame, as a finger's is
				touch(MotionEvent.ACTION_DOWN, w[1], w[2]);
				frame();
				touch(MotionEvent.ACTION_UP, w[1], w[2]);
				break;
			case "swipe":
				touch(MotionEvent.ACTION_DOWN, w[1], w[2]);
				// A swipe has no frames in between, so the move comes as one step from start to
				// end.
				touch(MotionEvent.ACTION_MOVE, w[3], w[4]);
				touch(MotionEvent.ACTION_UP, w[3], w[4]);
				break;
			case "key":
				int code = Integer.parseInt(w[1]);
				// The dialog is looked up once, before both key events. If the down key dismisses
				// it, the up key still goes to that dialog.
				Dialog dialog = dialog();
				for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
					if (dialog != null)
						dialog.dispatchKeyEvent(new KeyEvent(action, code));
					else
						top().dispatchKeyEvent(new KeyEvent(action, code));
				}
				break;
			case "text":
				// as a keyboard types: through the focused field's input connection
				View focus = dialog() != null ? dialog().getCurrentFocus() : top().getCurrentFocus();
				if (!(focus instanceof TextView))
					throw new IllegalStateException("no field has the focus for: " + command);
				// Only the first word is typed: "text ab cd" commits "ab". A cursor position of 1
				// leaves the cursor after the committed text.
				focus.onCreateInputConnection(new EditorInfo()).commitText(w[1], 1);
				break;
			case "shot":
				shot(w[1]);
				break;
			case "":
				break;
			default:
				throw new IllegalArgumentException("unknown command: " + command);
			}
			// Every command ends with one frame, so a tap costs two frames and a wait N costs N+1.
			frame();
		}
	}

	private Activity top() {
		// This needs a screen open. On an empty stack peek gives null and get() throws.
		return screens.peek().get();
	}

	/** One frame: 100 ms for the game thread, then the main thread's work and screen changes. */
	private void frame() throws Exception {
		// This is wall-clock time for the game's own thread, which runs beside the main looper.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started;
		// Activities started by this frame's main-thread work are opened now, in the order they
		// were started.
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
			open(started);
		// This is a loop because the activity uncovered may itself be finishing, so several can
		// close in one frame.
		while (!screens.isEmpty() && top().isFinishing()) {
			screens.pop().pause().stop().destroy();
			if (screens.isEmpty())
				System.out.println("app closed");
			else
				screens.peek().restart().start().resume();
		}
	}

	/** The dialog showing on top, or null. */
	private static Dialog dialog() {
		// Only the most recent dialog counts. An older one still showing beneath it gets no input
		// and is not drawn.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** Where the dialog's window stands on the screen: centred, as shot draws it. */
	private float[] dialogAt(Dialog dialog) {
		View root = top().getWindow().getDecorView(), d = dialog.getWindow().getDecorView();
		// For example, an 800x480 window with a 400x200 dialog gives (200, 140).
		return new float[] { (root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f };
	}

	/** Starts an activity of this app as Android would; other intents (the installer) are left. */
	private void open(Intent intent) throws Exception {
		ComponentName component = intent.getComponent();
		// Intents with no explicit component, or one naming another package, open nothing.
		if (component == null || !component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName()))
			return;
		if (!screens.isEmpty())
			screens.peek().pause().stop();
		Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
		screens.push(Robolectric.buildActivity(type, intent).setup());
		// Work posted during the new activity's setup runs before the next command.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void touch(int action, String x, String y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, Float.parseFloat(x), Float.parseFloat(y), 0);
		Dialog dialog = dialog();
		if (dialog != null) {
			float[] at = dialogAt(dialog);
			// Screen coordinates become coordinates in the dialog's window. With the dialog at
			// (200, 140), a tap at (300, 200) arrives at (100, 60).
			event.offsetLocation(-at[0], -at[1]);
			dialog.dispatchTouchEvent(event);
		} else
			top().dispatchTouchEvent(event);
		// The event is dispatched synchronously and not kept, so it goes back to the pool here.
		event.recycle();
	}

	/** Saves what the screen shows: the window, the game's surface, and a dialog on top. */
	private void shot(String name) throws Exception {
		View root = top().getWindow().getDecorView();
		// The bitmap takes the window's laid-out size. A window of zero width or height would make
		// createBitmap throw.
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		root.draw(canvas);
		// The window's own draw does not include what the game drew on its surface. That drawing
		// lives in the shadow's bitmap and is laid over the window here.
		drawSurfaces(root, canvas);
		Dialog dialog = dialog();
		if (dialog != null) {
			float[] at = dialogAt(dialog);
			// The dialog is drawn last, over the window and the surfaces, at the same place
			// touches are mapped to.
			canvas.translate(at[0], at[1]);
			dialog.getWindow().getDecorView().draw(canvas);
		}
		// The path is relative to the working directory, and a shot with an existing name
		// overwrites the earlier file.
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 has no effect.
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("shot " + file);
	}

	private void drawSurfaces(View view, Canvas canvas) {
		if (view instanceof SurfaceView) {
			Bitmap surface = ((ShadowBitmapSurfaceView) Shadow.extract(view)).getBitmap();
			// A surface that has never been drawn has no bitmap and is skipped.
			if (surface != null) {
				int[] at = new int[2];
				// Window coordinates match the canvas, whose origin is the decor view's top-left.
				view.getLocationInWindow(at);
				canvas.drawBitmap(surface, at[0], at[1], null);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				drawSurfaces(((ViewGroup) view).getChildAt(i), canvas);
		}
	}
}
