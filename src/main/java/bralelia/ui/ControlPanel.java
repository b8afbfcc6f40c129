/*
 * Draws a centred pause panel showing the current score and three stacked buttons for sound,
 * resume and quit, and turns touches on those buttons into mute toggles and game-state changes.
 * Each button bitmap is a strip of two frames side by side. The constructor works out one frame's
 * hit rectangle per button, onTouch switches the frame on press and acts on release, and draw
 * clips to the rectangle and shifts the strip to show the chosen frame. The mute flag and the
 * score are static, so every panel and the sound code see the same values.
 */
package bralelia.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import bralelia.sound.SoundManager;
import bralelia.mainsurfaceview.BraleLiaSurfaceView;

public class ControlPanel {
   /**
    * Static, so every panel draws the same value and it can be set without a panel instance.
    */
   public static int score = 0;
   private Bitmap background, soundButton, resumeButton, quitButton;
   private int backgroundX, backgroundY;
   private int soundButtonX, soundButtonY, soundButtonHeight, soundButtonWidth;
   /**
    * resumePressed and quitPressed hold 0 or 1 and choose which of the two frames draw shows.
    */
   private int resumeButtonX, resumeButtonY, resumeButtonHeight, resumeButtonWidth, resumePressed;
   private int quitButtonX, quitButtonY, quitButtonHeight, quitButtonWidth, quitPressed;
   private int scoreX, scoreY;
   public boolean active = false;
   public boolean selected = false;
   public boolean hidden = false;
   public static boolean muted = false;
   public static boolean paused = false;
   public ControlPanel(Bitmap bg, Bitmap soundBtn, Bitmap resumeBtn, Bitmap quitBtn) {
      background = bg;
      soundButton = soundBtn;
      resumeButton = resumeBtn;
      quitButton = quitBtn;
      backgroundX = (BraleLiaSurfaceView.screenWidth - bg.getWidth()) / 2;
      backgroundY = (BraleLiaSurfaceView.screenHeight - bg.getHeight()) / 2;
      // Each button is half its bitmap's width wide, so subtracting a quarter of the full width
      // centres one frame: with an 800 px screen and a 200 px bitmap the frame spans x 350 to 450.
      soundButtonX = BraleLiaSurfaceView.screenWidth / 2 - soundBtn.getWidth() / 4;
      // The buttons stack downward from two thirds of the background height, each directly below
      // the previous one; this height counts from the top of the screen rather than from
      // backgroundY.
      soundButtonY = bg.getHeight() / 6 * 4;
      soundButtonHeight = soundBtn.getHeight();
      soundButtonWidth = soundBtn.getWidth() / 2;
      resumeButtonX = BraleLiaSurfaceView.screenWidth / 2 - resumeBtn.getWidth() / 4;
      resumeButtonY = soundButtonY + soundBtn.getHeight();
      resumeButtonHeight = resumeBtn.getHeight();
      resumeButtonWidth = resumeBtn.getWidth() / 2;
      quitButtonX = BraleLiaSurfaceView.screenWidth / 2 - quitBtn.getWidth() / 4;
      quitButtonY = resumeButtonY + resumeBtn.getHeight();
      quitButtonHeight = quitBtn.getHeight();
      quitButtonWidth = quitBtn.getWidth() / 2;
      // The score is anchored at the background's horizontal centre, a quarter of the way down it;
      // drawText treats this point as the baseline start under the paint's alignment.
      scoreX = backgroundX + background.getWidth() / 2;
      scoreY = backgroundY + background.getHeight() / 4;
   }
   public boolean onTouch(MotionEvent event) {
      int x = (int) event.getX();
      int y = (int) event.getY();
      // A press only switches the resume or quit frame, and the action waits for an ACTION_UP
      // inside the same button's rectangle. Any other action, or a touch outside every button,
      // returns false.
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
         if (x >= soundButtonX && x <= soundButtonX + soundButtonWidth && y >= soundButtonY
               && y <= soundButtonY + soundButtonHeight) {
            // The sound button's frame shows the mute flag, which flips on release.
            return true;
         }
         else if (x >= resumeButtonX && x <= resumeButtonX + resumeButtonWidth && y >= resumeButtonY
               && y <= resumeButtonY + resumeButtonHeight) {
            resumePressed = 1;
            return true;
         }
         else if (x >= quitButtonX && x <= quitButtonX + quitButtonWidth && y >= quitButtonY
               && y <= quitButtonY + quitButtonHeight) {
            quitPressed = 1;
            return true;
         }
      }
      else if (event.getAction() == MotionEvent.ACTION_UP) {
         if (x >= soundButtonX && x <= soundButtonX + soundButtonWidth && y >= soundButtonY
               && y <= soundButtonY + soundButtonHeight) {
            // Flips the shared mute flag, which draw also reads to choose the sound button's
            // frame.
            if (muted)
               muted = false;
            else
               muted = true;
            return true;
         }
         else if (x >= resumeButtonX && x <= resumeButtonX + resumeButtonWidth && y >= resumeButtonY
               && y <= resumeButtonY + resumeButtonHeight) {
            resumePressed = 0;
            // Music restarts only when not muted, before control is handed back through the game
            // state.
            if (!muted)
               SoundManager.playBackgroundMusic();
            // Gives control to the game loop; the quit button sets state 0 instead.
            BraleLiaSurfaceView.gameState = 1;
            return true;
         }
         else if (x >= quitButtonX && x <= quitButtonX + quitButtonWidth && y >= quitButtonY
               && y <= quitButtonY + quitButtonHeight) {
            quitPressed = 0;
            BraleLiaSurfaceView.gameState = 0;
            return true;
         }
      }
      return false;
   }
   public void draw(Canvas canvas, Paint paint) {
      canvas.drawBitmap(background, backgroundX, backgroundY, paint);
      // save and restore undo only canvas state; the yellow colour, text size and stroke width
      // stay set on the caller's paint afterwards.
      canvas.save(); // refresh score display
      paint.setColor(Color.YELLOW);
      paint.setTextSize(30);
      paint.setStrokeWidth(3);
      canvas.drawText(score + "", scoreX, scoreY, paint);
      canvas.restore();
      canvas.save(); // sound button switching
      // Clipping to one frame and shifting the strip left by a frame width when muted shows its
      // second half; the resume and quit buttons below do the same with their pressed values.
      canvas.clipRect(soundButtonX, soundButtonY, soundButtonX + soundButtonWidth, soundButtonY
            + soundButtonHeight);
      canvas.drawBitmap(soundButton, soundButtonX - (muted ? 1 : 0) * soundButtonWidth, soundButtonY, paint);
      canvas.restore();
      canvas.save();
      canvas.clipRect(resumeButtonX, resumeButtonY, resumeButtonX + resumeButtonWidth, resumeButtonY
            + resumeButtonHeight);
      canvas.drawBitmap(resumeButton, resumeButtonX - resumePressed * resumeButtonWidth, resumeButtonY,
            paint);
      canvas.restore();
      canvas.save();
      canvas.clipRect(quitButtonX, quitButtonY, quitButtonX + quitButtonWidth, quitButtonY
            + quitButtonHeight);
      canvas.drawBitmap(quitButton, quitButtonX - quitPressed * quitButtonWidth, quitButtonY,
            paint);
      canvas.restore();
   }
}
