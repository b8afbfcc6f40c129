package bralelia.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A five-tick effect where something was hit: blood (a five-frame strip) for the boss (771),
 * blood over the dead ant (770), or the shot crow falling with blood and two feathers (769).
 */
public class EffectSprite {
	private Bitmap blood, body, feather;
	private int type, x, y, frame;

	public EffectSprite(int type, int x, int y, Bitmap blood) {
		this.type = type;
		this.x = x;
		this.y = y;
		this.blood = blood;
	}

	public EffectSprite(int type, int x, int y, Bitmap blood, Bitmap deadBody) {
		this(type, x, y, blood);
		body = deadBody;
	}

	public EffectSprite(int type, int x, int y, Bitmap crow, Bitmap blood, Bitmap feather) {
		this(type, x, y, blood);
		body = crow;
		this.feather = feather;
	}

	public void update() {
		frame++;
	}

	public boolean isFinished() {
		// Five ticks, frames 0 to 4, one for each frame of the blood strip.
		return frame >= 5;
	}

	public void draw(Canvas canvas, Paint paint) {
		if (type == 769) {
			// The crow's first frame, dropping
			int w = body.getWidth() / 7, fall = frame * 15;
			canvas.save();
			canvas.clipRect(x, y + fall, x + w, y + fall + body.getHeight());
			canvas.drawBitmap(body, x, y + fall, paint);
			canvas.restore();
			// The feathers spread apart, the left one 6 px a tick leftward and the right one 4 px
			// rightward.
			canvas.drawBitmap(feather, x - frame * 6, y + frame * 8, paint);
			canvas.drawBitmap(feather, x + w + frame * 4, y + frame * 10, paint);
		}
		if (type == 770)
			canvas.drawBitmap(body, x, y, paint);
		// Blood is drawn for every type, last, so it lies over the body.
		canvas.save();
		canvas.clipRect(x, y, x + blood.getWidth() / 5, y + blood.getHeight());
		// Shifting the strip left by frame widths shows frame N in the clip. Example: a 250 px
		// strip at frame 2 shows 100 to 150.
		canvas.drawBitmap(blood, x - frame * blood.getWidth() / 5, y, paint);
		canvas.restore();
	}
}
