package bralelia.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import bralelia.sound.SoundManager;
import bralelia.mainsurfaceview.BraleLiaSurfaceView;

/**
 * Overlay panel with a score readout and three sprite-strip buttons stacked below it, each shown
 * through a clip window half its bitmap wide.
 */
public class ControlPanel {
   public static int score = 0;
   private Bitmap background, leftButton, rightButton, thirdButton;
   private int backgroundX, backgroundY;
   private int leftButtonX, leftButtonY, leftButtonHeight, leftButtonWidth;
   private int rightButtonX, rightButtonY, rightButtonHeight, rightButtonWidth, rightPressed;
   private int thirdButtonX, thirdButtonY, thirdButtonHeight, thirdButtonWidth, thirdPressed;
   private int scoreX, scoreY;
   public boolean active = false;
   public boolean selected = false;
   public boolean hidden = false;
   public static boolean muted = false;
   public static boolean paused = false;
   public ControlPanel(Bitmap bg, Bitmap lb, Bitmap rb, Bitmap tb) {
      background = bg;
      leftButton = lb;
      rightButton = rb;
      thirdButton = tb;
      backgroundX = (BraleLiaSurfaceView.screenWidth - bg.getWidth()) / 2;
      backgroundY = (BraleLiaSurfaceView.screenHeight - bg.getHeight()) / 2;
      // Each button bitmap holds two frames side by side, so the hit width is half the bitmap and
      // X centres one frame: a 200 px strip on a 480 px screen gives X = 240 - 50 = 190.
      leftButtonX = BraleLiaSurfaceView.screenWidth / 2 - lb.getWidth() / 4;
      // Measured from the top of the screen, not from backgroundY, so the buttons sit at two
      // thirds of the background's height only when the background is as tall as the screen.
      leftButtonY = bg.getHeight() / 6 * 4;
      leftButtonHeight = lb.getHeight();
      leftButtonWidth = lb.getWidth() / 2;
      rightButtonX = BraleLiaSurfaceView.screenWidth / 2 - rb.getWidth() / 4;
      // Buttons stack with no gap; each Y is the previous Y plus that button's height.
      rightButtonY = leftButtonY + lb.getHeight();
      rightButtonHeight = rb.getHeight();
      rightButtonWidth = rb.getWidth() / 2;
      thirdButtonX = BraleLiaSurfaceView.screenWidth / 2 - tb.getWidth() / 4;
      thirdButtonY = rightButtonY + rb.getHeight();
      thirdButtonHeight = tb.getHeight();
      thirdButtonWidth = tb.getWidth() / 2;
      scoreX = backgroundX + background.getWidth() / 2;
      scoreY = backgroundY + background.getHeight() / 4;
   }
   /**
    * Returns true when the touch lands on a button, so callers can stop passing the event on.
    */
   public boolean onTouch(MotionEvent event) {
      int x = (int) event.getX();
      int y = (int) event.getY();
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
         if (x >= leftButtonX && x <= leftButtonX + leftButtonWidth && y >= leftButtonY
               && y <= leftButtonY + leftButtonHeight) {
            // The sound button's frame shows the mute flag, which flips on release.
            return true;
         }
         else if (x >= rightButtonX && x <= rightButtonX + rightButtonWidth && y >= rightButtonY
               && y <= rightButtonY + rightButtonHeight) {
            rightPressed = 1;
            return true;
         }
         else if (x >= thirdButtonX && x <= thirdButtonX + thirdButtonWidth && y >= thirdButtonY
               && y <= thirdButtonY + thirdButtonHeight) {
            thirdPressed = 1;
            return true;
         }
      }
      else if (event.getAction() == MotionEvent.ACTION_UP) {
         if (x >= leftButtonX && x <= leftButtonX + leftButtonWidth && y >= leftButtonY
               && y <= leftButtonY + leftButtonHeight) {
            if (muted)
               muted = false;
            else
               muted = true;
            return true;
         }
         else if (x >= rightButtonX && x <= rightButtonX + rightButtonWidth && y >= rightButtonY
               && y <= rightButtonY + rightButtonHeight) {
            rightPressed = 0;
            // The music only starts here when unmuted; the mute flag is static and read wherever
            // sound is started.
            if (!muted)
               SoundManager.playBackgroundMusic();
            // Gives control to the game loop; the third button sets state 0 instead.
            BraleLiaSurfaceView.gameState = 1;
            return true;
         }
         else if (x >= thirdButtonX && x <= thirdButtonX + thirdButtonWidth && y >= thirdButtonY
               && y <= thirdButtonY + thirdButtonHeight) {
            thirdPressed = 0;
            BraleLiaSurfaceView.gameState = 0;
            return true;
         }
      }
      return false;
   }
   public void draw(Canvas canvas, Paint paint) {
      canvas.drawBitmap(background, backgroundX, backgroundY, paint);
      // Save and restore bracket each block so that one button's clip rectangle never limits the
      // next drawing.
      canvas.save(); // refresh score display
      paint.setColor(Color.YELLOW);
      paint.setTextSize(30);
      paint.setStrokeWidth(3);
      canvas.drawText(score + "", scoreX, scoreY, paint);
      canvas.restore();
      canvas.save(); // sound button switching
      canvas.clipRect(leftButtonX, leftButtonY, leftButtonX + leftButtonWidth, leftButtonY
            + leftButtonHeight);
      // Frame offset is 0 or 1 times the frame width, shifting the strip left so the clip window
      // shows the chosen frame.
      canvas.drawBitmap(leftButton, leftButtonX - (muted ? 1 : 0) * leftButtonWidth, leftButtonY, paint);
      canvas.restore();
      canvas.save();
      canvas.clipRect(rightButtonX, rightButtonY, rightButtonX + rightButtonWidth, rightButtonY
            + rightButtonHeight);
      canvas.drawBitmap(rightButton, rightButtonX - rightPressed * rightButtonWidth, rightButtonY,
            paint);
      canvas.restore();
      canvas.save();
      canvas.clipRect(thirdButtonX, thirdButtonY, thirdButtonX + thirdButtonWidth, thirdButtonY
            + thirdButtonHeight);
      canvas.drawBitmap(thirdButton, thirdButtonX - thirdPressed * thirdButtonWidth, thirdButtonY,
            paint);
      canvas.restore();
   }
}
