/*
 * Simulates and draws the runner character: its position and lives, its run, jump, fall, slide,
 * dash and crouch-boost states, and the sprite-strip animations for each. update advances one tick
 * of movement and animation counters and then refreshes the hit box. draw picks a pose from the
 * flags in a fixed priority and also changes state: it clears flash requests, advances trail
 * flicker, ends slides and ends the magnet power after a set number of calls. handleTouch turns
 * taps and horizontal swipes into jumps, slides, dashes and returns to running, while setOnGround,
 * setHanging, onCollect and hurt take outside events. Scroll speed, sound counters and the
 * jump-sound flag are static fields of GameWorld.
 */
package bralelia.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.renzhe.mainactivity.R;

import bralelia.sound.SoundManager;
import bralelia.mainactivity.UserAchieve;
import bralelia.mainsurfaceview.BraleLiaSurfaceView;

public class NinjaPlayer {
	/**
	 * DASHING moves the player like RUNNING and shares its bounds; it differs only in the ghost
	 * trail draw adds. CROUCHING blocks jumping, falling and touch input.
	 */
	private static final int RUNNING = 0;
	private static final int DASHING = 1;
	private static final int CROUCHING = 2;

	private Bitmap lifeBitmap;
	private Bitmap crouchBitmap, runBitmap, hitBitmap, biteBitmap, boostItemBitmap,
	      dustBitmap, startBitmap, magnetBitmap, sparkBitmap, landBitmap, flashBitmap;
	private int playerX, playerY, state, phase, eatCount, lives,
	      jumpCount, jumpTimer, jumpDuration, hurtFrame,
	      eatFrame, flickerIndex, eatTotal, alphaBase, stunFrame, magnetFrame,
	      sparkFrame, sparkX0, sparkX1, sparkY0, sparkY1, sparkX2, sparkY2;
	/**
	 * Width of one frame of the ten-frame run strip, which is also the hit box width.
	 */
	public static int stepWidth;
	private Rect hitBox;
	private int boostStep, boostTimer, boostMax, slideTimer, slideMax, slideY,
	      slideStep, magnetMax, magnetTimer, runFrame;
	/**
	 * slideX is the moving origin of the slide start sprite; slideSteps is how many dust sprites
	 * link it to the player.
	 */
	int slideX, slideSteps;
	private boolean chargeReady, powered, eating, hurt, boosting,
	      magnetOn, jumping, falling, stunned, flashPending, sliding, onGround, slideReady,
	      dead;
	/**
	 * Set by setHanging(true) and cleared when the player lands from the air.
	 */
	public boolean dirty;
	/**
	 * Set by a second tap before landing and cleared by setOnGround(true).
	 */
	public boolean finished;
	private float touchDownX = 0, touchDownY = 0;

	// constructor
	public NinjaPlayer(Bitmap lifeSpt, Bitmap crouchSpt, Bitmap runSpt, Bitmap hurtSpt,
	      Bitmap biteSpt, Bitmap boostItemSpt, Bitmap dustSpt, Bitmap startSpt, Bitmap magSpt,
	      Bitmap sparkSpt, Bitmap landSpt, Bitmap flashSpt) {
		lifeBitmap = lifeSpt;
		crouchBitmap = crouchSpt;
		runBitmap = runSpt;
		hitBitmap = hurtSpt;
		biteBitmap = biteSpt;
		boostItemBitmap = boostItemSpt;
		dustBitmap = dustSpt;
		startBitmap = startSpt;
		magnetBitmap = magSpt;
		sparkBitmap = sparkSpt;
		landBitmap = landSpt;
		flashBitmap = flashSpt;
		stepWidth = runBitmap.getWidth() / 10;
		state = RUNNING;
		onGround = false;
		hurt = false;
		powered = false;
		jumping = false;
		// A new player starts in the air and falls until setOnGround(true) marks it as on the
		// ground.
		falling = true;
		slideReady = false;
		sliding = false;
		eating = false;
		magnetOn = false;
		boosting = false;
		stunned = false;
		chargeReady = false;
		flashPending = false;
		dead = false;
		finished = false;
		lives = 5;
		eatCount = 0;
		runFrame = 0;
		jumpDuration = 0;
		jumpTimer = 0;
		hurtFrame = 0;
		eatFrame = 0;
		flickerIndex = 0;
		magnetFrame = 0;
		sparkFrame = 0;
		eatTotal = 0;
		boostStep = 0;
		boostTimer = 0;
		// boostMax bounds the boost loop in update ticks, slideMax bounds the slide in draw calls,
		// and magnetMax bounds the magnet in draw calls.
		boostMax = 80;
		slideMax = 6;
		slideTimer = 0;
		magnetMax = 50;
		magnetTimer = 0;
		// Stun ends when this drops below 0: 1 to 0 on the first update, then 0 to -1 on the
		// second, so a stun lasts two updates.
		stunFrame = 1;
		alphaBase = 255;
		phase = 1;
		playerX = GameWorld.startX;
		playerY = 100;
		hitBox = new Rect(playerX, playerY, playerX + runBitmap.getWidth() / 10, playerY
		      + runBitmap.getHeight());

	}

	public void update() {
		// The run frame cycles 0 to 8 only while grounded and not stunned or flashing.
		if (!falling && !jumping && !stunned && !flashPending)
			if (++runFrame == 9)
				runFrame = 0;
		if (hurt) {
			hurtFrame++;
			// The hurt overlay plays frames 0 to 3 and then turns off.
			if (hurtFrame == 4) {
				hurtFrame = 0;
				hurt = false;
			}
		}
		if (eating && ++eatFrame > 8) {
			eatFrame = 0;
			eating = false;
		}
		// Crouch boost sequence, where boostStep is also the crouch-strip frame. Steps 1 to 5 each
		// lift the player by 4/3 of the scroll speed. While boostTimer is at most 80, the frame
		// loops 6, 7, 8, 5, which takes 81 ticks. The frame then climbs one step per tick, setting
		// chargeReady at 10, and at 11 everything resets and the player falls as a runner.
		if (powered && !stunned && state == CROUCHING) {
			phase++;
			if (phase % 1 == 0) {
				if (boostStep < 5) {
					SoundManager.stopRunSound();
					SoundManager.stopWindSound();
					boostStep++;
					playerY -= GameWorld.scrollSpeed * 4 / 3;
				}
			}
			if (boostStep >= 5 && boostTimer <= boostMax) {
				boosting = true;
				boostTimer++;
				boostStep++;
				// The counter lets the "changed" sound start only on the first boosting tick; it
				// resets at step 11.
				if (GameWorld.changedCount++ == 0)
					GameWorld.changedSoundId = SoundManager.playSound(R.raw.changed, 0);
				if (boostStep >= 9)
					boostStep = 5;
			}
			else if (boostTimer > boostMax && boostStep < 11) {
				if (boostStep >= 5) {
					boostStep++;
					if (boostStep == 10)
						chargeReady = true;
					boosting = false;
				}
			}
			if (boostStep == 11) {
				GameWorld.changedCount = 0;
				boostTimer = 0;
				boostStep = 0;
				phase = 1;
				powered = false;
				setState(RUNNING);
				onGround = false;
				jumping = false;
				falling = true;
			}
		}
		// A jump rises by the scroll speed on each tick until the timer reaches jumpDuration: with
		// 12, it rises on 11 ticks. The tick that ends the jump returns early, skipping the stun,
		// spark and hit-box updates.
		if (jumping && !sliding && state != CROUCHING && !stunned) {
			if (++jumpTimer >= jumpDuration) {
				jumpTimer = 0;
				jumping = false;
				falling = true;
				return;
			}
			playerY -= GameWorld.scrollSpeed;
		}
		// Falling continues until setOnGround(true); once the top edge reaches the screen height
		// the player is dead.
		if (falling && !onGround && !sliding && state != CROUCHING && !stunned) {
			playerY += GameWorld.scrollSpeed;
			if (playerY >= BraleLiaSurfaceView.screenHeight)
				dead = true;
		}
		if (stunned)
			if (--stunFrame < 0) {
				stunFrame = 1;
				stunned = false;
			}
		if (powered && magnetOn)
			if (++magnetFrame == 5)
				magnetFrame = 0;
		// While running on the ground, two sparks drift left and up at different speeds and all
		// three snap back every 4 ticks. In any other pose the sparks stay at the feet.
		if (state == RUNNING && !falling && !jumping) {
			sparkFrame++;
			sparkX1 -= 5;
			sparkY1--;
			sparkX2 -= 3;
			sparkY2 -= 2;
			if (sparkFrame == 4) {
				resetSparks();
			}
		}
		else {
			resetSparks();
		}
		// The hit box always has the run-frame size, including while crouching, whereas getBounds
		// uses the crouch size.
		hitBox.set(playerX, playerY, playerX + runBitmap.getWidth() / 10, playerY
		      + runBitmap.getHeight());
	}

	/**
	 * RUNNING clears the boost counters so a later crouch starts from step 0. CROUCHING shifts y
	 * down by the height difference between the sprites, and DASHING changes nothing here.
	 */
	public void setState(int s) {
		state = s;
		switch (state) {
		case RUNNING:
			hitBox.set(playerX, playerY, playerX + runBitmap.getWidth() / 10, playerY
			      + runBitmap.getHeight());
			boostTimer = 0;
			boostStep = 0;
			boosting = false;
			break;
		case CROUCHING:
			playerY = playerY + runBitmap.getHeight() - crouchBitmap.getHeight(); // keep the bottom
			// edge aligned
			break;
		}
	}

	/**
	 * Branches in priority order: jumping, falling, sliding, grounded by state, then stunned.
	 * Lives, items and overlays are drawn after whichever branch runs.
	 */
	public void draw(Canvas canvas, Paint paint) {
		if (jumping && !sliding && !stunned && state != CROUCHING) {
			if (state == DASHING) {
				// Ghost trail: four faded copies of run frame 5 sit behind the player, and the one
				// at flickerIndex is skipped each call so the trail flickers. Alpha runs from 15
				// at i=0 to 195 at i=3. With a 1000 px strip, the offsets run from 156 px left at
				// i=0 to 36 px left at i=3.
				for (int i = 0; i < 4; i++)
					if (i != flickerIndex) {
						paint.setAlpha(alphaBase - (4 - i) * 60);
						canvas.save();
						canvas.clipRect(playerX - runBitmap.getWidth() * (4 - i) * 2 / 50 + 4,
						      playerY + (4 - i) * 6, playerX - runBitmap.getWidth() * (4 - i) * 2
						            / 50 + 4 + runBitmap.getWidth() / 10,
						      playerY + (4 - i) * 6 + runBitmap.getHeight());

						canvas.drawBitmap(runBitmap, playerX - runBitmap.getWidth() * (4 - i) * 2
						      / 50 + 4 - runBitmap.getWidth() * 5 / 10, playerY + (4 - i) * 6, paint);
						canvas.restore();
					}
				flickerIndex++;
				if (flickerIndex == 4)
					flickerIndex = 0;
				paint.setAlpha(255);
			}
			// A flash shows for a single draw, replacing the jump pose with the flash sprite.
			if (flashPending) {
				flashPending = false;
				canvas.drawBitmap(flashBitmap, playerX, playerY, paint);
			}
			else {
				canvas.save();
				canvas.clipRect(hitBox);
				// Airborne poses use a fixed frame: 7 when rising, 6 when falling.
				canvas.drawBitmap(runBitmap, playerX - runBitmap.getWidth() * 7 / 10, playerY,
				      paint);
				canvas.restore();
			}
		}
		else if (falling && !sliding && !stunned && state != CROUCHING) {
			if (state == DASHING) {
				for (int i = 0; i < 4; i++)
					if (i != flickerIndex) {
						paint.setAlpha(alphaBase - (4 - i) * 60);
						canvas.save();
						// When falling, the ghosts sit higher, by (4-i)*6 px, whereas when rising
						// they sit lower.
						canvas.clipRect(playerX - runBitmap.getWidth() * (4 - i) * 2 / 50 + 4,
						      playerY - (4 - i) * 6, playerX - runBitmap.getWidth() * (4 - i) * 2
						            / 50 + 4 + runBitmap.getWidth() / 10,
						      playerY - (4 - i) * 6 + runBitmap.getHeight());

						canvas.drawBitmap(runBitmap, playerX - runBitmap.getWidth() * (4 - i) * 2
						      / 50 + 4 - runBitmap.getWidth() * 5 / 10, playerY - (4 - i) * 6, paint);
						canvas.restore();
					}
				flickerIndex++;
				if (flickerIndex == 4)
					flickerIndex = 0;
				paint.setAlpha(255);
			}
			if (flashPending) {
				flashPending = false;
				canvas.drawBitmap(flashBitmap, playerX, playerY, paint);
			}
			else {
				canvas.save();
				canvas.clipRect(hitBox);
				canvas.drawBitmap(runBitmap, playerX - runBitmap.getWidth() * 6 / 10, playerY,
				      paint);
				canvas.restore();
			}
		}
		else if (sliding && !stunned && state != CROUCHING) {
			// For timer values 0 to 6, the start sprite is drawn at slideX, which moves left by
			// slideStep on each call, with a dust chain to the player. The next call ends the
			// slide with a 4-tick jump.
			if (slideTimer <= slideMax) {
				canvas.drawBitmap(startBitmap, slideX, slideY, paint);
				for (int i = 0; i < slideSteps; i++)
					canvas.drawBitmap(dustBitmap, slideX + startBitmap.getWidth() / 2
					      + ((playerX + landBitmap.getWidth() - slideX - startBitmap.getWidth() / 2)
					            * i / slideSteps), slideY + startBitmap.getHeight()
					      + dustBitmap.getHeight() * i, paint);
				slideTimer++;
				slideX -= slideStep;
			}
			else {
				slideTimer = 0;
				sliding = false;
				onGround = false;
				falling = false;
				jumping = true;
				jumpDuration = 4;
				jumpTimer = 0;
			}
			if (state == DASHING) {
				for (int i = 0; i < 4; i++)
					if (i != flickerIndex) {
						// With 63 per step, the faintest ghost gets alpha 255-252=3.
						paint.setAlpha(alphaBase - (4 - i) * 63);
						canvas.save();
						canvas.clipRect(playerX - runBitmap.getWidth() * (4 - i) * 2 / 50 + 4,
						      playerY - (4 - i) * 6, playerX - runBitmap.getWidth() * (4 - i) * 2
						            / 50 + 4 + runBitmap.getWidth() / 10,
						      playerY - (4 - i) * 6 + runBitmap.getHeight());

						canvas.drawBitmap(runBitmap, playerX - runBitmap.getWidth() * (4 - i)
						      * 2 / 50 + 4 - runBitmap.getWidth() * 5 / 10, playerY - (4 - i) * 6,
						      paint);
						canvas.restore();
					}
				flickerIndex++;
				if (flickerIndex == 4)
					flickerIndex = 0;
				paint.setAlpha(255);
			}
			if (flashPending) {
				flashPending = false;
				canvas.drawBitmap(flashBitmap, playerX, playerY, paint);
			}
			else
				canvas.drawBitmap(landBitmap, playerX, playerY, paint); // player
			// pose while
			// sliding
		}
		else if (!stunned) {
			switch (state) {
			case RUNNING:
				// ---------- spark below player ----
				canvas.save();
				// Only this spark animates, through the four frames of its strip by sparkFrame;
				// the other two always show frame 1.
				canvas.clipRect(sparkX1, sparkY1, sparkX1 + sparkBitmap.getWidth() / 4,
				      sparkY1 + sparkBitmap.getHeight());
				canvas.drawBitmap(sparkBitmap, sparkX1 - sparkFrame
				      * sparkBitmap.getWidth() / 4, sparkY1, paint);
				canvas.restore();

				canvas.save();
				canvas.clipRect(sparkX0, sparkY0, sparkX0 + sparkBitmap.getWidth() / 4,
				      sparkY0 + sparkBitmap.getHeight());
				canvas.drawBitmap(sparkBitmap, sparkX0 - sparkBitmap.getWidth() / 4,
				      sparkY0, paint);
				canvas.restore();

				canvas.save();
				canvas.clipRect(sparkX2, sparkY2, sparkX2 + sparkBitmap.getWidth() / 4,
				      sparkY2 + sparkBitmap.getHeight());
				canvas.drawBitmap(sparkBitmap, sparkX2 - sparkBitmap.getWidth() / 4,
				      sparkY2, paint);
				canvas.restore();

				// -----------------------------------
				if (flashPending) {
					flashPending = false;
					canvas.drawBitmap(flashBitmap, playerX, playerY, paint);
				}
				else {
					// ---------- player moving -------
					canvas.save();
					canvas.clipRect(hitBox);
					canvas.drawBitmap(runBitmap, playerX - runFrame
					      * runBitmap.getWidth() / 10, playerY, paint);
					canvas.restore();
				}
				break;
			case DASHING:
				for (int i = 0; i < 4; i++)
					if (i != flickerIndex) {
						paint.setAlpha(alphaBase - (4 - i) * 60);
						canvas.save();
						canvas.clipRect(playerX - runBitmap.getWidth() * (4 - i) * 2 / 50 + 4, playerY,
						      playerX - runBitmap.getWidth() * (4 - i) * 2 / 50 + 4
						            + runBitmap.getWidth() / 10, playerY + runBitmap.getHeight());

						canvas.drawBitmap(runBitmap, playerX - runBitmap.getWidth() * (4 - i) * 2 / 50
						      + 4 - runBitmap.getWidth() * 5 / 10, playerY, paint);
						canvas.restore();
					}
				flickerIndex++;
				if (flickerIndex == 4)
					flickerIndex = 0;
				paint.setAlpha(255);
				if (flashPending) {
					flashPending = false;
					canvas.drawBitmap(flashBitmap, playerX, playerY, paint);
				}
				else {
					// ---------- player moving ------
					canvas.save();
					canvas.clipRect(playerX, playerY, playerX + runBitmap.getWidth() / 10, playerY
					      + runBitmap.getHeight());
					canvas.drawBitmap(runBitmap, playerX - runFrame * runBitmap.getWidth() / 10,
					      playerY, paint);
					canvas.restore();
				}
				break;
			case CROUCHING:
				// An unpowered crouch draws no player sprite. A powered one draws frame boostStep
				// of the eleven-frame crouch strip, with a trail of frame 7 copies 5 px apart
				// while boosting.
				if (powered) {
					if (boosting) {
						for (int i = 0; i < 4; i++)
							if (i != flickerIndex) {
								paint.setAlpha(alphaBase - (i + 1) * 60);
								canvas.save();
								canvas.clipRect(playerX - (i + 1) * 5, playerY,
								      playerX - (i + 1) * 5 + crouchBitmap.getWidth() / 11,
								      playerY + crouchBitmap.getHeight());
								canvas
								      .drawBitmap(crouchBitmap, playerX - (i + 1) * 5
								            - crouchBitmap.getWidth() * 7 / 11, playerY, paint);
								canvas.restore();
							}
					}
					flickerIndex++;
					if (flickerIndex == 4)
						flickerIndex = 0;
					paint.setAlpha(255);
					canvas.save();
					canvas.clipRect(playerX, playerY, playerX + crouchBitmap.getWidth() / 11,
					      playerY + crouchBitmap.getHeight());
					// player sliding
					canvas.drawBitmap(crouchBitmap, playerX - boostStep
					      * crouchBitmap.getWidth() / 11, playerY, paint);
					canvas.restore();
				}
				break;
			}
		}
		else {
			if (state == DASHING) {
				for (int i = 0; i < 4; i++)
					if (i != flickerIndex) {
						paint.setAlpha(alphaBase - (4 - i) * 60);
						canvas.save();
						canvas.clipRect(
						      playerX - runBitmap.getWidth() * (4 - i) * 2 / 50 + 4,
						      playerY,
						      playerX - runBitmap.getWidth() * (4 - i) * 2 / 50 + 4
						            + runBitmap.getWidth() / 10, playerY
						            + runBitmap.getHeight());

						canvas.drawBitmap(runBitmap,
						      playerX - runBitmap.getWidth() * (4 - i) * 2 / 50 + 4
						            - runBitmap.getWidth() * 6 / 10, playerY, paint);
						canvas.restore();
					}
				flickerIndex++;
				if (flickerIndex == 4)
					flickerIndex = 0;
				paint.setAlpha(255);
			}
			// In the stunned branch flashPending is not cleared, so the flash keeps showing until
			// a later draw outside the stun clears it.
			if (flashPending) {
				canvas.drawBitmap(flashBitmap, playerX, playerY, paint);
			}
			else {
				canvas.save();
				canvas.clipRect(hitBox);
				canvas.drawBitmap(runBitmap, playerX - runBitmap.getWidth() * 6 / 10,
				      playerY, paint);
				canvas.restore();
			}
		}
		// Life icons run along the top-left edge, each icon's width plus 4 px apart.
		for (int i = 0; i < lives; i++)
			canvas.drawBitmap(lifeBitmap, (lifeBitmap.getWidth() + 4) * i, 0, paint);
		// ---------- draw collected boost items -------------
		switch (eatCount) {
		case 0:
			break;
		case 1:
			canvas.drawBitmap(boostItemBitmap, 0, BraleLiaSurfaceView.screenHeight / 3, paint);
			break;
		case 2:
			canvas.drawBitmap(boostItemBitmap, 0, BraleLiaSurfaceView.screenHeight / 3, paint);
			canvas.drawBitmap(boostItemBitmap, boostItemBitmap.getWidth() + 5,
			      BraleLiaSurfaceView.screenHeight / 3, paint);
			break;
		}
		// ----------------------------------------
		if (hurt) {
			canvas.save();
			canvas.clipRect(playerX, playerY, playerX + hitBitmap.getWidth() / 5, playerY
			      + hitBitmap.getHeight());
			// The hurt strip has five frames; the bite strip below has nine and is drawn 8 px to
			// the left.
			canvas.drawBitmap(hitBitmap, playerX - hurtFrame * hitBitmap.getWidth() / 5, playerY,
			      paint);
			canvas.restore();
		}
		if (eating) {
			canvas.save();
			canvas.clipRect(playerX - 8, playerY, playerX + biteBitmap.getWidth() / 9, playerY
			      + biteBitmap.getHeight());
			canvas.drawBitmap(biteBitmap, playerX - 8 - eatFrame * biteBitmap.getWidth() / 9, playerY,
			      paint);
			canvas.restore();
		}
		// The magnet effect is centred on the run frame, and the timer counts draw calls. The 51st
		// call turns off both powered and magnetOn, whatever set them.
		if (powered && magnetOn) {
			magnetTimer++;
			if (magnetTimer <= magnetMax) {
				canvas.save();
				canvas.clipRect(playerX - magnetBitmap.getWidth() / 10 + runBitmap.getWidth() / 20,
				      playerY - magnetBitmap.getHeight() / 2 + runBitmap.getHeight() / 2, playerX
				            - magnetBitmap.getWidth() / 10 + runBitmap.getWidth() / 20
				            + magnetBitmap.getWidth() / 5, playerY - magnetBitmap.getHeight() / 2
				            + runBitmap.getHeight() / 2 + magnetBitmap.getHeight());
				canvas.drawBitmap(magnetBitmap, playerX - magnetBitmap.getWidth() / 10
				      + runBitmap.getWidth() / 20 - magnetFrame * magnetBitmap.getWidth() / 5, playerY
				      - magnetBitmap.getHeight() / 2 + runBitmap.getHeight() / 2, paint);
				canvas.restore();
			}
			else {
				powered = false;
				magnetOn = false;
				magnetTimer = 0;
				magnetFrame = 0;
			}
		}
	}

	/**
	 * dartRect and pauseRect are {x, y, width, height}. A touch inside the pause rectangle is
	 * swallowed so that it does not also jump or dash.
	 */
	public void handleTouch(MotionEvent event, int[] dartRect, int[] pauseRect) {
		// A hit on the dart rectangle sets a flash for any action, both press and release, and
		// skips all movement input.
		if (event.getX() >= dartRect[0] && event.getX() <= dartRect[0] + dartRect[2]
		      && event.getY() >= dartRect[1] && event.getY() <= dartRect[1] + dartRect[3])
			flashPending = true;
		else if (((event.getX() >= pauseRect[0]) && (event.getX() <= pauseRect[0] + pauseRect[2]))
		      && ((event.getY() >= pauseRect[1]) && (event.getY() <= pauseRect[1] + pauseRect[3])))
			;
		else if (state != CROUCHING) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				touchDownX = event.getX();
				touchDownY = event.getY();
			}
			if (event.getAction() == MotionEvent.ACTION_UP && state != CROUCHING) {
				// A release counts as a tap within screenWidth/16 horizontally and screenHeight/32
				// vertically of the press: on an 800x480 screen, that is ±50 px and ±15 px. A tap
				// jumps unless a slide is ready.
				if (event.getX() >= touchDownX - BraleLiaSurfaceView.screenWidth / 16
				      && event.getX() <= touchDownX + BraleLiaSurfaceView.screenWidth / 16
				      && event.getY() >= touchDownY - BraleLiaSurfaceView.screenHeight / 32
				      && event.getY() <= touchDownY + BraleLiaSurfaceView.screenHeight / 32
				      && !slideReady) {
					// jumpCount counts taps since landing. The first sets a 12-tick jump; a second
					// marks the player finished and returns, leaving the first jump running. The
					// jump sound plays once per landing, because setOnGround re-arms
					// jumpSoundPending.
					jumpCount++;
					if (GameWorld.jumpSoundPending) {
						SoundManager.playSound(R.raw.jump, 0);
						GameWorld.jumpSoundPending = false;
						SoundManager.stopRunSound();
					}
					if (jumpCount >= 2) {
						finished = true;
						return;
					}
					jumping = true;
					falling = false;
					onGround = false;
					if (jumpCount == 1)
						jumpDuration = 12;
					else if (jumpCount == 2) {
						stunned = true;
						jumpDuration = 6;
						jumpTimer = 0;
					}
				}
				if (event.getX() >= touchDownX - BraleLiaSurfaceView.screenWidth / 16
				      && event.getX() <= touchDownX + BraleLiaSurfaceView.screenWidth / 16
				      && event.getY() >= touchDownY - BraleLiaSurfaceView.screenHeight / 32
				      && event.getY() <= touchDownY + BraleLiaSurfaceView.screenHeight / 32
				      && slideReady && !sliding) {
					sliding = true;
					slideX = playerX;
					// The gap from the bottom of the start sprite down to the player, in dust
					// heights: with playerY 300, slideY 100, a start height of 40 and a dust
					// height of 20, it is (300-100-40)/20 = 8. A negative result draws no dust.
					slideSteps = (playerY - slideY - startBitmap.getHeight())
					      / dustBitmap.getHeight();
				}
				// A swipe of at least screenWidth/20 (40 px on 800) while grounded switches to
				// dash when rightward and to running when leftward. On an 800 px screen, a release
				// 40 to 50 px right of the press passes both this test and the tap test.
				if (event.getX() - touchDownX >= BraleLiaSurfaceView.screenWidth / 20 && onGround) {
					setState(DASHING);
					// The first dash starts the wind sound; later ones resume it.
					if (GameWorld.windCount++ == 0)
						SoundManager.startWindSound();
					else
						SoundManager.resumeWindSound(R.raw.wind);
				}
				if (touchDownX - event.getX() >= BraleLiaSurfaceView.screenWidth / 20 && onGround) {
					setState(RUNNING);
					SoundManager.stopWindSound();
				}
			}
		}
	}

	// Puts the three trailing sparks back at the player's feet.
	private void resetSparks() {
		sparkFrame = 0;
		// Each spark sits a little left of the player and between 4/5 and 5/6 of the run height
		// down.
		sparkX1 = playerX - sparkBitmap.getWidth() / 16;
		sparkY1 = playerY + runBitmap.getHeight() * 4 / 5;

		sparkX2 = playerX - sparkBitmap.getWidth() / 12;
		sparkY2 = playerY + runBitmap.getHeight() * 5 / 6;

		sparkX0 = playerX - sparkBitmap.getWidth() / 14;
		sparkY0 = playerY + runBitmap.getHeight() * 9 / 11;
	}

	public void setOnGround(boolean grounded) {
		// Landing from the air resets the sparks and clears dirty. Any grounded call clears the
		// jump state, re-arms the jump sound and starts or resumes the run sound.
		if (!onGround && grounded) {
			resetSparks();
			dirty = false;
		}
		if (grounded) {
			onGround = grounded;
			finished = false;
			falling = false;
			jumping = false;
			jumpCount = 0;
			GameWorld.jumpSoundPending = true;
			if (GameWorld.runCount++ == 0)
				SoundManager.startRunSound();
			else if (!SoundManager.runPlayer.isPlaying())
				SoundManager.resumeRunSound(R.raw.run);
		}
		// A not-grounded report during a jump is ignored, so the jump is not cut short; otherwise
		// the player starts to fall.
		if (!grounded && !jumping) {
			onGround = grounded;
			falling = true;
			jumping = false;
		}
	}

	public void setHanging(boolean hanging, int y, int step) {
		if (hanging) {
			slideReady = hanging;
			slideY = y;
			slideStep = step;
			dirty = true;
		}
		else {
			// Clearing keeps the last slideY, and only the step is updated.
			slideReady = hanging;
			slideStep = step;
		}
	}

	public void onCollect(int id) {
		// Every pickup counts, and the tenth sets achievement slot 4. Id 100 adds a boost item,
		// and the third one starts a powered crouch without the magnet; id 101 adds a life. Any
		// other id only counts and plays the sound.
		eatTotal++;
		SoundManager.playSound(R.raw.eat, 0);
		if (eatTotal == 10)
			UserAchieve.achievements[4] = 1;
		if (id == 100) { // boost item
			eatCount++;
			eating = true;
			if (eatCount >= 3) {
				setState(CROUCHING);
				eatCount = 0;
				powered = true;
				magnetOn = false;
			}
		}
		if (id == 101)
			lives++;
	}

	public void setSpecialAttack(boolean ready) {
		chargeReady = ready;
	}

	/**
	 * Returns {x, y, width, height} using the frame size of the current state, or null for a state
	 * value other than the three constants.
	 */
	public int[] getBounds() {
		switch (state) {
		case RUNNING:
		case DASHING:
			return new int[] { playerX, playerY, runBitmap.getWidth() / 10, runBitmap.getHeight() };
		case CROUCHING:
			return new int[] { playerX, playerY, crouchBitmap.getWidth() / 11,
			      crouchBitmap.getHeight() };
		}
		return null;
	}

	public boolean isDead() {
		return dead;
	}

	public int getState() {
		return state;
	}

	/**
	 * Hits are ignored while powered. Starting from 5 lives, the sixth hit brings lives to -1 and
	 * kills the player.
	 */
	public void hurt() {
		if (!powered) {
			hurt = true;
			lives--;
			SoundManager.playSound(R.raw.hurt, 0);
			if (lives < 0)
				dead = true;
		}
	}

	public boolean isPowered() {
		return powered;
	}

	public boolean isSpecialAttack() {
		return chargeReady;
	}

	/**
	 * draw ends this power after magnetMax draw calls.
	 */
	public void activatePower() {
		magnetOn = true;
		powered = true;
	}

	public boolean isFinished() {
		return finished;
	}

	public boolean isDirty() {
		return dirty;
	}
}
