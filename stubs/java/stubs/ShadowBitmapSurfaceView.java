package stubs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowView;

/**
 * Stand-in for the display surface (a Robolectric shadow, used with @Config(shadows = ...)):
 * Robolectric's SurfaceView holder hands out no canvas, so this holder's lockCanvas() draws into
 * a back Bitmap of the view's size, and unlockCanvasAndPost() makes it the one shown to tests and
 * screenshots (getBitmap()), so they never see a half-drawn frame. As a real surface,
 * it calls surfaceCreated and surfaceChanged once the attached view is laid out with a size, and
 * surfaceDestroyed when the view is detached.
 */
@Implements(SurfaceView.class)
public class ShadowBitmapSurfaceView extends ShadowView {
	@RealObject
	private SurfaceView surfaceView;
	private final BitmapHolder holder = new BitmapHolder();

	@Implementation
	protected void onAttachedToWindow() {
		surfaceView.addOnLayoutChangeListener(holder);
		holder.resize(surfaceView.getWidth(), surfaceView.getHeight());
	}

	@Implementation
	protected void onDetachedFromWindow() {
		surfaceView.removeOnLayoutChangeListener(holder);
		holder.destroy();
	}

	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	public Bitmap getBitmap() {
		return holder.bitmap;
	}

	private static class BitmapHolder implements SurfaceHolder, View.OnLayoutChangeListener {
		private final List<Callback> callbacks = new CopyOnWriteArrayList<Callback>();
		private volatile Bitmap bitmap;
		private Bitmap back;

		@Override
		public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
				int oldTop, int oldRight, int oldBottom) {
			resize(right - left, bottom - top);
		}

		void resize(int width, int height) {
			if (width <= 0 || height <= 0
					|| bitmap != null && bitmap.getWidth() == width && bitmap.getHeight() == height)
				return;
			boolean existed = bitmap != null;
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			for (Callback callback : callbacks) {
				if (!existed)
					callback.surfaceCreated(this);
				callback.surfaceChanged(this, PixelFormat.RGBA_8888, width, height);
			}
		}

		void destroy() {
			if (bitmap == null)
				return;
			for (Callback callback : callbacks)
				callback.surfaceDestroyed(this);
			bitmap = null;
		}

		@Override
		public void addCallback(Callback callback) {
			callbacks.add(callback);
		}

		@Override
		public void removeCallback(Callback callback) {
			callbacks.remove(callback);
		}

		@Override
		public Canvas lockCanvas() {
			Bitmap b = bitmap;
			if (b == null)
				return null;
			if (back == null || back.getWidth() != b.getWidth() || back.getHeight() != b.getHeight())
				back = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
			return new Canvas(back);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			if (bitmap == null)
				return;
			Bitmap shown = back;
			back = bitmap;
			bitmap = shown;
		}

		@Override
		public Rect getSurfaceFrame() {
			Bitmap b = bitmap;
			return b == null ? new Rect() : new Rect(0, 0, b.getWidth(), b.getHeight());
		}

		@Override
		public Surface getSurface() {
			// Always null here, unlike Android's SurfaceHolder, which returns the view's Surface.
			return null;
		}

		@Override
		public boolean isCreating() {
			return false;
		}

		@Override
		public void setType(int type) {
		}

		@Override
		public void setFixedSize(int width, int height) {
		}

		@Override
		public void setSizeFromLayout() {
		}

		@Override
		public void setFormat(int format) {
		}

		@Override
		public void setKeepScreenOn(boolean screenOn) {
		}
	}
}
