/*
 * Runs a side-scrolling ninja game on its own thread and switches behaviour on the static
 * gameState: -1 builds a new game, 0 shows the main menu, 1 plays, 2 shows the game-over view and
 * 3 shows the pause panel. run repeats renderFrame then updateFrame, aiming for about one pass per
 * 100 ms, while touch and key events arrive on the UI thread and change gameState, attackPressed
 * and the player. In state 1, updateFrame moves and spawns obstacles, enemies, darts, effects,
 * items and the boss, all kept in raw Vectors. It then resolves collisions between them and the
 * player. surfaceCreated must come first: it loads the menu bitmaps and starts the loop, and
 * initGame must run before state 1 because it builds every play-state object.
 */
package bralelia.mainsurfaceview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Vector;

import com.renzhe.mainactivity.R;

import app.ninja.entity.GameSprite;
import app.ninja.hazard.HazardSprite;
import bralelia.effect.EffectSprite;
import bralelia.mainactivity.MyninjarushActivity;
import bralelia.mainactivity.UserAchieve;
import bralelia.projectile.ProjectileSprite;
import bralelia.sound.SoundManager;
import bralelia.ui.BossSprite;
import bralelia.ui.CollisionUtil;
import bralelia.ui.ControlPad;
import bralelia.ui.ControlPanel;
import bralelia.ui.GameOverView;
import bralelia.ui.GameWorld;
import bralelia.ui.LoadingView;
import bralelia.ui.MainMenuView;
import bralelia.ui.NinjaPlayer;
import bralelia.ui.ObstacleSprite;

/**
 * Registers itself as its own SurfaceHolder callback, so the surface lifecycle drives bitmap
 * loading and thread start, and it is also the Runnable whose run method is the game loop.
 */
public class BraleLiaSurfaceView extends SurfaceView implements
		SurfaceHolder.Callback, Runnable {

	private Paint mPaint;
	private SurfaceHolder mSurfaceHolder;
	/**
	 * True until the first pass through state -1 decodes the play-screen bitmaps, so
	 * loadBackgrounds runs once for the life of this view.
	 */
	private boolean mNeedInit;
	/**
	 * Shared decode options passed to every decodeResource call except the boss frames in
	 * initGame.
	 */
	private BitmapFactory.Options mOptions;
	private Bitmap overQuitUp,overQuitDown,overTryUp,overTryDown,overSubmitUp,overSubmitDown,overAchiUp,overAchiDown;
	private Bitmap cloud0,cloud1,cloud2,cloud3,initBg,moreButton1,moreButton2;
	private Bitmap playUp,playDown,achiUp,achiDown,menuQuitUp,menuQuitDown;
	private MainMenuView mainMenu;
	private ControlPanel pausePanel;
	private Context context;

	private GameWorld gameWorld;
	private ObstacleSprite obstacle;
	/**
	 * Raw Vectors whose elements are cast on every read: obstacles hold ObstacleSprite, items
	 * HazardSprite, enemies GameSprite, projectiles and bossProjectiles ProjectileSprite, and
	 * effects EffectSprite. initGame replaces all six with empty lists, apart from the starting
	 * obstacle it adds.
	 */
	private Vector obstacles,items,enemies,projectiles,bossProjectiles,effects;
	private NinjaPlayer player;
	private Rect controlPadRect;
	private Canvas canvas;
	private Bitmap background1,background2,background3,dartBtn,pauseBtn,pausePanelBg,voiceBtn,resumeBtn,quitBtn;
	private Bitmap bamLeft,bamMid,bamRight,bamUnder,flyBamRight,flyBamMid,flyBamLeft,groundDart,knife,lightGlow,weaponBitmap;
	private Bitmap bloodBar,changeToDart,dartMan,hurtBlood,changeFf,dartShow,rope,ropeFrame,protectDart,leaf,ropeMan,bulletMan,attackFire;
	/**
	 * obstacleType is 273 (ground bamboo) or 274 (flying bamboo) for the obstacle being spawned.
	 * bossKills is reset in surfaceCreated. bossTimer counts updates while a boss exists. maxLevel
	 * is never reset by initGame, so the best chain carries over between runs.
	 */
	private int obstacleType,bossKills,bossTimer,maxLevel=0;
	
	private Bitmap antDead,enemyBitmap,foodBlood,dartFood,crowBitmap,crowFeather,enemyHurtBlood; 
	private BossSprite boss;
	private GameOverView gameOverView;
	private ControlPad controlPad;
	private LoadingView loadingView;
	/**
	 * attackPressed is set by touch events and cleared by updateFrame once a dart is fired.
	 * needSurfaceInit lets only the first surfaceCreated load bitmaps and start the thread.
	 */
	private boolean attackPressed,needSurfaceInit;
	/**
	 * Static copies of the view size, taken in surfaceCreated and read when obstacles and boss
	 * bullets are placed.
	 */
	public static int screenWidth,screenHeight;
	/**
	 * Counts passes through state -1: the first uses SoundManager.startMusic, and every later one
	 * uses playMusic with the background track.
	 */
	private int initCount = 0;
	private Bitmap loadingBitmap,pageBg;//分别为加载界面图和游戏结束界面背景图
	/**
	 * Rebuilt on every initGame and handed to each new BossSprite.
	 */
	public static Vector smokeFrames;// boss的帧图
	private MyninjarushActivity activity;

	/**
	 * The context is cast to MyninjarushActivity, so this view can only be inflated by that
	 * activity; any other context throws ClassCastException. gameState and running are static, so
	 * constructing a view resets them for the whole process. Focus is requested so onKeyDown
	 * receives key events.
	 */
	public BraleLiaSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (MyninjarushActivity) context;
		this.context = context;
		mSurfaceHolder = getHolder();
		mSurfaceHolder.addCallback(this);
		mPaint = new Paint();
		mPaint.setColor(Color.WHITE);
		mNeedInit = true;
		needSurfaceInit = true;
		mOptions = new BitmapFactory.Options();
		gameState = 0;
		running = true;
		setFocusable(true);
		setFocusableInTouchMode(true);
	}
	
	/**
	 * Rect.contains counts the left and top edges as inside and the right and bottom edges as
	 * outside.
	 */
	private boolean isPointInRect(int x, int y, Rect rect){
		if(rect.contains(x, y)){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Written by updateFrame (-1 to 1, 1 to 2) and onKeyDown (back to 0). The switches here handle
	 * -1, 0, 1, 2 and 3.
	 */
	public static int gameState;
	/**
	 * The loop flag for run; in this class only the back key on the menu clears it.
	 */
	public static boolean running;

	// 绘制障碍
	private void drawObstacles() {
		// Drawn in list order, so a later obstacle covers an earlier one where they overlap.
		for (int i = 0; i < obstacles.size(); i++) {
			((ObstacleSprite) obstacles.elementAt(i)).draw(canvas, mPaint);
		}
	}

	/**
	 * lockCanvas returns null while no surface exists, and then nothing is drawn or posted. Any
	 * exception while drawing is printed, and the finally block still posts the locked canvas so
	 * the surface is never left locked. In state 1 the draw order is world, enemies, obstacles,
	 * control pad, player, darts, effects, items, boss, then boss bullets; each later layer covers
	 * the earlier ones.
	 */
	public void renderFrame() {
		try {
			canvas = mSurfaceHolder.lockCanvas();
			if (canvas != null) {
				switch (gameState) {
				case -1:
					loadingView.draw(canvas, mPaint);
					break;
				case 0:
					mainMenu.draw(canvas, mPaint);
					break;
				case 1:
					gameWorld.draw(canvas, mPaint);
					// 绘制怪物
					for (int i = 0; i < enemies.size(); i++) {
						GameSprite enemy = (GameSprite) enemies.elementAt(i);
						enemy.draw(canvas, mPaint);
					}
					// 绘制障碍
					drawObstacles();

					controlPad.draw(canvas, mPaint);
					player.draw(canvas, mPaint);
					for (int i = 0; i < projectiles.size(); i++) {
						ProjectileSprite projectile = (ProjectileSprite) projectiles
								.elementAt(i);
						projectile.draw(canvas, mPaint);
					}
					// 绘制effect效果
					for (int i = 0; i < effects.size(); i++) {
						EffectSprite effect = (EffectSprite) effects.elementAt(i);
						effect.draw(canvas, mPaint);

					}
					// 绘制可收集的嗨事儿～也就是飞镖药瓶～
					for (int i = 0; i < items.size(); i++) {
						HazardSprite item = (HazardSprite) items.elementAt(i);
						item.draw(canvas, mPaint);
					}

					// The boss is drawn only while alive, but its bullets are drawn whenever the
					// boss reference is non-null, so they vanish from view once the boss is
					// cleared on death or kill.
					if (boss != null && !boss.isDead()) {
						boss.draw(canvas, mPaint);
					}
					if (boss != null) {
						for (int i = 0; i < bossProjectiles.size(); i++) {
							ProjectileSprite bullet = (ProjectileSprite) bossProjectiles
									.elementAt(i);
							bullet.draw(canvas, mPaint);
						}
					}
					break;
				case 2:
					// Copies the world score into the static field each frame before drawing the
					// game-over view.
					GameOverView.score = gameWorld.getScore();
					gameOverView.draw(canvas, mPaint);
					break;
				// Paused frame: only the world and obstacles are drawn under the panel, and
				// updateFrame has no case 3, so nothing moves while paused.
				case 3:
					gameWorld.draw(canvas, mPaint);
					// 绘制障碍
					drawObstacles();
					// 绘制控制面板
					pausePanel.draw(canvas, mPaint);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (canvas != null) {
				mSurfaceHolder.unlockCanvasAndPost(canvas);
			}
		}
	}

	/**
	 * Synchronized with onKeyDown, so a back-key initGame cannot run in the middle of an update.
	 * renderFrame and onTouchEvent are not synchronized.
	 */
	public synchronized void updateFrame() {
		switch (gameState) {
		// A one-frame state: it builds a fresh game and switches to 1 in the same call. Because
		// run renders before updating, the loading view appears for a single loop pass.
		case -1:
			if (mNeedInit) {
				loadBackgrounds();
				mNeedInit = false;
			}
			initGame();
			gameState = 1;
			// The post-increment makes this true only on the very first game started in this view.
			if (initCount++ == 0) {
				SoundManager.startMusic();
				SoundManager.playSound(R.raw.land, 0);
			} else {
				SoundManager.playMusic(R.raw.bg);
				SoundManager.playSound(R.raw.land, 0);
			}
			break;
		case 0:
			mainMenu.update();
			break;
		case 1:

			// 更新游戏世界
			gameWorld.update();
			// 移除已经失效的障碍，其余的更新
			for (int i = 0; i < obstacles.size(); i++) {
				// A removal is followed by i-- so the element that shifts into slot i is not
				// skipped. For example, removing index 2 moves the old index 3 into slot 2, and
				// the next pass visits slot 2 again.
				obstacle = (ObstacleSprite) obstacles.elementAt(i);
				if (obstacle.isOffScreen()) {
					obstacles.remove(i--);
					continue;
				}
				obstacle.update();
				// Vertical camera offset from the world, so obstacles follow the screen's vertical
				// scroll.
				obstacle.scrollY(gameWorld.getOffsetY());

			}
			// 是否出现新的障碍
			if (obstacles.size() >= 1
					&& ((ObstacleSprite) obstacles.elementAt(obstacles.size() - 1)).x <= screenWidth
							+ groundDart.getWidth()) {
				// (int)(Math.random()*10) is 0 to 9, and values 0 to 6 pass, so a ground bamboo
				// (273) is chosen 7 times in 10 and a flying bamboo (274) 3 times in 10.
				if ((int) (Math.random() * 10) <= 6) {
					obstacleType = 273;
					obstacle = new ObstacleSprite(bamLeft, bamMid, bamRight,bamUnder,lightGlow,screenWidth, screenHeight,obstacleType, false);
					// 添加障碍
					obstacles.add(obstacle);
					// 相应的，随机添加怪物
					if (((ObstacleSprite) obstacles.elementAt(obstacles.size() - 1)).getType() == 273) {
						// enemyRoll is 0..4. 0 spawns a knife, 1 or 4 an ant, 3 both, and 2 nothing. So
						// a new ground bamboo carries no enemy one time in five.
						int enemyRoll = (int) (Math.random() * 5);
						// The new obstacle's left, top, right and top again are handed to each
						// spawned enemy as its placement values.
						int[] values = {obstacle.getLeft(),obstacle.getTop(),obstacle.getRight(),obstacle.getTop()};
						if (enemyRoll == 0) {
							// 刀刀饿龙
							enemies.add(new GameSprite(803,knife,values));
						}
						if (enemyRoll == 1 || enemyRoll == 4) {
							// 蚂蚁君
							enemies.add(new GameSprite(802,enemyBitmap,values));
						}
						if (enemyRoll == 3) {
							// 刀龙和蚂蚁一起出现
							enemies.add(new GameSprite(803,knife,values));
							enemies.add(new GameSprite(802,enemyBitmap,values));
						}
					}

				} else {
					obstacleType = 274;
					// A flying bamboo takes its height from the top of the previous obstacle; the
					// final flag is true only when that previous obstacle was a ground bamboo.
					if (((ObstacleSprite) obstacles.elementAt(obstacles.size() - 1)).getType() == 273) {
						obstacle = new ObstacleSprite(flyBamLeft,flyBamMid, flyBamRight, groundDart, lightGlow, screenWidth,
								((ObstacleSprite) obstacles
										.elementAt(obstacles.size() - 1)).getTop(),
								obstacleType, true);
						obstacles.add(obstacle);

					} else {
						obstacle = new ObstacleSprite(flyBamLeft,flyBamMid, flyBamRight, groundDart, lightGlow, screenWidth,
								((ObstacleSprite) obstacles
										.elementAt(obstacles.size() - 1)).getTop(),
								obstacleType, false);
						obstacles.add(obstacle);
					}
				}
			}
			// 更新障碍物的滚动
			for (int i = 0; i < obstacles.size(); i++) {
				((ObstacleSprite) obstacles.elementAt(i)).scrollX(gameWorld.getSpeed() * 5);
			}
			// 更新刀光剑影
			for (int i = 0; i < enemies.size(); i++) {
				// Only knives (803) scroll horizontally here. Ants (802) scroll later in the enemy
				// update loop, and crows (804) are left to move themselves.
				if (((GameSprite) enemies.elementAt(i)).getType() == 803) {
					((GameSprite) enemies.elementAt(i)).scrollX(gameWorld.getSpeed() * 5);
				}
			}
			// 随背景动
			for (int i = 0; i < items.size(); i++) {
				((HazardSprite) items.elementAt(i)).scrollX(gameWorld.getSpeed() * 5);
				((HazardSprite) items.elementAt(i)).scrollY(gameWorld.getOffsetY());
			}
			// Player darts follow only the vertical camera offset and get no horizontal world
			// scroll.
			for (int i = 0; i < projectiles.size(); i++) {
				((ProjectileSprite) projectiles.elementAt(i)).scrollY(gameWorld
						.getOffsetY());
			}
			for (int i = 0; i < bossProjectiles.size(); i++) {
				((ProjectileSprite) bossProjectiles.elementAt(i)).scrollY(gameWorld.getOffsetY());
			}
			// 更新角色(小忍)
			this.player.update();
			// 角色和障碍物的碰撞
			for (int i = 0; i < obstacles.size(); i++) {
				// Bounds are read as x, y, width and height. The scan stops at the first obstacle
				// that is landed on or hung from, so the flags set by earlier non-matching
				// obstacles are overwritten only up to that point.
				ObstacleSprite current = (ObstacleSprite) obstacles.elementAt(i);
				// 落在竹子顶上
				if (player.getBounds()[0] + player.getBounds()[2]
						>= current.getLeft()
						&& player.getBounds()[0] <= current.getRight()
						&& player.getBounds()[1] + player.getBounds()[3]>= current.getTop()&& player.getBounds()[1]+ player.getBounds()[3]<= current.getTop()+ CollisionUtil.landTolerance
						&& current.getType() == 273
						|| player.getBounds()[0] + player.getBounds()[2]
								>= current.getLeft()
						&& player.getBounds()[0] <= current.getRight()
						&& player.getBounds()[1] + player.getBounds()[3]>= current.getTop()&& player.getBounds()[1]+ player.getBounds()[3]<= current.getTop()+ CollisionUtil.landTolerance
						&& current.getType() == 275) {
					// Landing on a 273 or 275 top counts only while the world is moving. The feet
					// must be between the top and the top plus landTolerance, and the player's
					// span must overlap the obstacle's.
					if (gameWorld.getSpeed() != 0) {
						player.setOnGround(true);
					}
					// Leaving the loop keeps onGround true; otherwise later obstacles would reach
					// the else branch and clear it.
					break;// 有了碰撞，应跳出整个循环；
				} else {
					player.setOnGround(false);
				}
				// 1.角色抓住飞行的竹子
				if ((player.getBounds()[0]) >= current.getLeft()
						&& player.getBounds()[0] + player.getBounds()[2] / 2 <= current
								.getRight()
						&& current.getType() == 274)
				{
					// 高度取自抓住的竹子
					player.setHanging(true,current.getBottom() + flyBamLeft.getHeight() / 2,gameWorld.getSpeed() * 5);
					// Hanging needs the player's left edge at or past the flying bamboo's left and
					// its horizontal centre at or before its right. The hang height is bottom plus
					// half the flyBamLeft height, for example 200 + 40/2 = 220.
					break;
				} else {
					player.setHanging(false, 0, 0);
				}
				// 2.角色从左侧撞上竹子
				if ((player.getBounds()[1] + player.getBounds()[3]) >= (current.getTop() + CollisionUtil.landTolerance)
						&& player.getBounds()[1] <= (current.getTop() + bamLeft.getHeight())
						// 与bam的高度位置逻辑
						&& (player.getBounds()[0] + player.getBounds()[2])>= current.getLeft()
						&& player.getBounds()[0] < current.getLeft()
						&& current.getType() == 273&& gameWorld.getSpeed() != 0) {
					// Side collision with a ground bamboo while moving: the feet are below top
					// plus tolerance, the head is above the bamboo's thickness, and the player
					// straddles its left edge. This stops the world (speed 0, moving false) and
					// puts the player in state 0.
					player.setOnGround(false);
					player.setHanging(false, 0, 0);
					player.setState(0);
					gameWorld.setSpeed(0);
					GameWorld.moving = false;
				}
				// 3.角色在竹子下方撞上竹子
				if ((player.getBounds()[1]) >= (current.getTop() + bamLeft.getHeight())
						&& (player.getBounds()[0] + player.getBounds()[2])>= current.getLeft()+ bamLeft.getWidth()&& player.getBounds()[0] < current.getLeft()
						&& current.getType() == 273) {
					player.setOnGround(false);
					player.setHanging(false, 0, 0);
					// Hitting the bamboo from below also stops the world, but a player already in
					// state 2 keeps that state.
					if (player.getState() != 2) {
						player.setState(0);
					}
					GameWorld.moving = false;
					gameWorld.setSpeed(0);
				}
				// 4.停住的角色已离开竹子的左侧时，恢复前进
				if ((player.getBounds()[1] + player.getBounds()[3])<= current.getTop()
						&& (player.getBounds()[0] + player.getBounds()[2])<= (current.getLeft()+ 6)&& gameWorld.getSpeed() == 0) {
					// Resumes at a fixed speed of 15 once a stopped player is above the top and
					// within 6 px left of the bamboo. Scroll calls use speed*5, so that is 75 px
					// per update.
					gameWorld.setSpeed(15);
					GameWorld.moving = true;
				}
			}

			// 角色是否死亡
			if (player.isDead()) {

				// On death the boss is dropped and all sound is stopped and released before
				// switching to state 2. The rest of this state-1 update still runs in the same
				// call, with the boss block skipped because boss is null.
				this.boss = null;
				SoundManager.playSound(R.raw.dead, 0);
				SoundManager.stopSounds();
				SoundManager.stopStream(GameWorld.changedSoundId);
				SoundManager.stopMusic();
				SoundManager.releaseMusic();
				gameState = 2;
			}
			// 如果角色使用了全屏攻击
			if (player.isSpecialAttack()) {
				// A special attack adds one 259 projectile at the player's top-left, and clearing
				// the flag makes it fire once per activation.
				this.projectiles
						.add(new ProjectileSprite(
								259,
								this.player.getBounds()[0],
								this.player.getBounds()[1], this.weaponBitmap));
				this.player.setSpecialAttack(false);
			}
			// 点击发射飞镖
			if (attackPressed && player.getState() != 2) {
				// A tap fires one 257 dart from the player's horizontal centre, lowered by half
				// the ropeMan height; no dart is fired while the player is in state 2.
				SoundManager.playSound(R.raw.shoot, 0);
				projectiles
						.add(new ProjectileSprite(
								257,
								player.getBounds()[0]+ player.getBounds()[2] / 2,
								player.getBounds()[1]+ ropeMan.getHeight() / 2,
								weaponBitmap));
				// Clearing the flag here limits a press to one dart, even across several updates.
				attackPressed = false;
			}
			// 迭代处理子弹是否击中目标并且更新位置
			for (int i = 0; i < projectiles.size(); i++) {
				// Each dart checks the boss first, then is either removed when finished or
				// advanced with update.
				ProjectileSprite projectile = (ProjectileSprite) projectiles.elementAt(i);
				// 是否击中boss
				if (boss != null
						&& CollisionUtil
								.intersects(new int[] { projectile.getX(), projectile.getY(),
										projectile.getWidth(), projectile.getHeight() }, boss.getBounds())) {
					// hasHitBoss lets each dart take only one health point from the boss, even if
					// it overlaps the boss over several frames.
					if (!projectile.hasHitBoss()) {
						SoundManager.playSound(R.raw.boss_hurt, 0);
						EffectSprite effect = new EffectSprite(
								771,
								projectile.getX(), boss.getBounds()[1]+ boss.getBounds()[3]/2, enemyHurtBlood);
						effects.add(effect);
						projectile.checkFinished();
						boss.setHealth(boss.getHealth() - 1);
						projectile.setHitBoss(true);
					}
					// Death happens at -1, not 0, so a boss whose health starts at h takes h+1
					// hits; starting at 3, the fourth hit kills it.
					if(boss.getHealth()<=-1)
					{
						// The first boss kill since surfaceCreated sets achievement 7 and the
						// third sets achievement 8. Killing a boss also powers up the player.
						++bossKills;
						if(bossKills==1)UserAchieve.achievements[7]=1;
						if(bossKills==3)UserAchieve.achievements[8]=1;
						SoundManager.playSound(R.raw.boss_die, 0);
						boss.setDead(true);
						// Later darts in this loop skip the boss test because boss is now null.
						boss = null;
						player.activatePower();
					}
				}
				// The hit count is read when the projectile finishes, so the achievement is based
				// on the highest chain in a single shot. maxLevel persists across runs; a chain of
				// 5 or more, and of 15 or more, unlocks an achievement.
				if (projectile.checkFinished()) {
					// 更新成就
					if(projectile.getHitCount()>maxLevel)
					{
						// Raising the best chain sets achievement 5 at 5 or more and achievement 6
						// at 15 or more.
						maxLevel = projectile.getHitCount();
						if(maxLevel>=5)UserAchieve.achievements[5]=1;
						if(maxLevel>=15)UserAchieve.achievements[6]=1;
					}
					projectiles.removeElementAt(i);
					continue;
				}
				projectile.update();
			}

			// 生成乌鸦
			if (gameWorld.getScore() % 100 == 0) {
				// A crow is added on every update whose score is a multiple of 100, so the number
				// added depends on how many updates the score stays on such a value.
				GameSprite crow = new GameSprite(804, crowBitmap);
				enemies.add(crow);
			}
			for (int i = 0; i < enemies.size(); i++) {
				GameSprite enemy = (GameSprite) enemies.elementAt(i);
				// Finished enemies are removed with i-- so the next enemy is not skipped.
				if (enemy.isFinished()) {
					enemies.remove(i--);
					continue;
				}
				// 除了乌鸦（自身可动），其余随背景移动
				if (enemy.getType() != 804) {
					// Every enemy except the crow follows the vertical camera offset.
					enemy.scrollY(gameWorld.getOffsetY());
				}
				// 蚂蚁随背景滚动
				if (enemy.getType() == 802) {
					enemy.scrollX(gameWorld.getSpeed() * 5);
				}
				enemy.update();
			}
			// Every enemy is tested against every live dart, and each overlap calls onHit on the
			// dart. Only crows (804) and ants (802) die from darts; a knife (803) is only counted
			// as a hit.
			for (int i = 0; i < enemies.size(); i++) {
				
				GameSprite enemy = (GameSprite) enemies.elementAt(i);
				for (int j = 0; j < projectiles.size(); j++) {
					ProjectileSprite projectile = (ProjectileSprite) projectiles.elementAt(j);
				
				
					// 判断是否击中
					if (CollisionUtil
							.intersects(new int[] { enemy.getX(),enemy.getY(), enemy.getWidth(), enemy.getHeight() },
									new int[] { projectile.getX(), projectile.getY(),projectile.getWidth(), projectile.getHeight() })) {
						
						// Called for every overlapping enemy, so a single dart can register
						// several hits as it passes through a group.
						projectile.onHit();
						// 如果乌鸦中了子弹，乌鸦死亡，掉落羽毛
						if (enemy.getType() == 804) {
							
							SoundManager.playSound(R.raw.crow_hurt, 0);
							EffectSprite effect = new EffectSprite(
									769,
									enemy.getX(), enemy.getY(), crowBitmap,
									enemyHurtBlood, crowFeather);
							enemy.setDead(true);
							effects.add(effect);
						}

						// 如果蚂蚁中了子弹，则死亡
						else 		
						if (enemy.getType() == 802) {
							
							SoundManager.playSound(R.raw.enemy_die, 0);
							EffectSprite effect = new EffectSprite(
									770,
									enemy.getX(), enemy.getY(), enemyHurtBlood, antDead);

							effects.add(effect);
							enemy.setDead(true);
						}
					}
				}
				
				// 技能状态下的小忍碰到怪
				if (player.isPowered()
						&& CollisionUtil
								.intersects(new int[] {enemy.getX(),enemy.getY(), enemy.getWidth(), enemy.getHeight() },
										player.getBounds())) {
					// 乌鸦死亡，掉落羽毛
					if (enemy.getType() == 804) {
						
						// A powered player kills crows and ants on contact with the same effects
						// as a dart hit, but plays no sound here; the sound comes from the contact
						// loop below.
						EffectSprite effect = new EffectSprite(
								769, enemy.getX(),
								 enemy.getY(), crowBitmap,enemyHurtBlood, crowFeather);
						enemy.setDead(true);
						effects.add(effect);
					}
					// 蚂蚁死亡
					if (enemy.getType() == 802) {
						EffectSprite effect = new EffectSprite(
								770,
								enemy.getX(), enemy.getY(), enemyHurtBlood, antDead);
						effects.add(effect);
						enemy.setDead(true);
					}
				}
			}
			// Finished effects are dropped; the remaining ones advance one step.
			for (int i = 0; i < effects.size(); i++) {
				EffectSprite effect = (EffectSprite) effects.elementAt(i);
				if (effect.isFinished()) {
					// 删除特效对应元素
					effects.remove(i);
					continue;
				}
				effect.update();
			}
			if (gameWorld.getScore() % 250 == 0) {
				// Items spawn at the height of the obstacle field, which holds the obstacle last
				// touched by the removal loop or the spawn above. At score 750, which is a
				// multiple of both 250 and 150, both items spawn in the same update.
				HazardSprite item = new HazardSprite(foodBlood, 101, obstacle.getTop());
				items.add(item);
			}
			if (gameWorld.getScore() % 150 == 0) {
				HazardSprite item = new HazardSprite(dartFood, 100, obstacle.getTop());
				items.add(item);
			}
			for (int i = 0; i < items.size(); i++) {
				HazardSprite item = (HazardSprite) items.elementAt(i);
				if (item.isFinished()) {
					items.remove(i);
					continue;
				}
				item.update();
			}
			// 怪和小忍的碰撞
			for (int i = 0; i < enemies.size(); i++) {
				// Each enemy hurts the player at most once, guarded by hasHitPlayer. hurt is
				// called even when the player is powered; being powered only adds the death sound
				// and kills the enemy.
				GameSprite enemy = (GameSprite) enemies.elementAt(i);
				if (CollisionUtil
						.intersects(new int[] { enemy.getX(), enemy.getY(),enemy.getWidth(), enemy.getHeight() },player.getBounds())) {
					if (!enemy.hasHitPlayer()) {
						// 如果技能已激活
						if (player.isPowered()) {
							if (enemy.getType() == 804) {
								SoundManager.playSound(R.raw.crow_hurt,0);
							} else if (enemy.getType() == 802) {
								SoundManager.playSound(R.raw.enemy_die,0);
							}

						}
						// hurt comes before setHitPlayer, and the flag then blocks any further
						// damage from this enemy.
						player.hurt();
						enemy.setHitPlayer(true);
					}
					// 如果技能已激活，怪死亡
					if (player.isPowered()) {
						enemy.setDead(true);
					}
				}
			}
			// 收集药瓶、飞镖药桶
			for (int i = 0; i < items.size(); i++) {
				HazardSprite item = (HazardSprite) items.elementAt(i);
				if (CollisionUtil
						.intersects(new int[] { item.getX(), item.getY(),item.getWidth(), item.getHeight() },player.getBounds())) {
					// Only types 100 and 101 are collectible, and the player is told which type it
					// picked up; any other item type is ignored.
					switch (item.getType()) {
					case 100:
						player.onCollect(100);
						item.setCollected(true);
						break;
					case 101:
						player.onCollect(101);
						item.setCollected(true);
						break;
					}
				}
			}
			// 生成boss
			if (gameWorld.getScore() % 1000 == 0) {
				// A new boss replaces any current one on each update whose score is a multiple of
				// 1000.
				boss = new BossSprite(smokeFrames);
			}
			// 更新boss
			if (boss != null) {
				boss.update();
				// bossTimer starts at 1 in initGame and increments before the test, so the first
				// shot comes on the 19th update with a boss. The count is not reset for a new
				// boss.
				bossTimer++;
				if (bossTimer % 20 == 0) {
					// The bullet starts one boss-width from the right edge and two thirds down the
					// boss. For a boss at y 100 with height 90, that is y 160.
					bossProjectiles
							.add(new ProjectileSprite(
									258,
									screenWidth-boss.getBounds()[2], boss.getBounds()[1]+boss.getBounds()[3]*2/3,
									this.attackFire));
				}
				for (int i = 0; i < bossProjectiles.size(); i++) {
					ProjectileSprite bullet = (ProjectileSprite) bossProjectiles
							.elementAt(i);
					// Boss bullets advance only while a boss exists, so after a kill they stay
					// where they are.
					if (bullet.checkFinished()) {
						bossProjectiles.remove(i);
						continue;
					}
					bullet.update();
				}

			}
			// Detect collisions
			for (int i = 0; i < bossProjectiles.size(); i++) {
				// This check runs even without a boss, and hasHitPlayer lets each bullet hurt the
				// player only once.
				ProjectileSprite bullet = (ProjectileSprite) bossProjectiles
						.elementAt(i);
				if (CollisionUtil
						.intersects(new int[] { bullet.getX(), bullet.getY(),bullet.getWidth(), bullet.getHeight() },player.getBounds())) {
					if (!bullet.hasHitPlayer()) {
						player.hurt();
						bullet.setHitPlayer(true);
					}
				}
			}
			break;
		// Only the game-over view is updated. The menu has its own update, and pause (3) has none.
		case 2:
			// Run GameOver View();
			gameOverView.update();
			break;
		}
	}

	// Loop
	@Override
	public void run() {
		// update and render the game loop here
		while (running) {
			// The loop does one render and one update per pass, then sleeps for whatever is left
			// of 100 ms, so it runs at about 10 passes per second.
			long startTime = System.currentTimeMillis();
			renderFrame();
			updateFrame();
			long endTime = System.currentTimeMillis();
			// A pass that took 30 ms sleeps 70 ms. A pass that took longer than 100 ms skips the
			// sleep, and the loop simply runs slower.
			if(endTime - startTime <= 100) // 100 milliseconds
				try {
					Thread.sleep(startTime + 100 - endTime);
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}

	/**
	 * Returns true for every key, so the system's default back handling never runs; the menu case
	 * exits the process instead. The player only exists after initGame, so the d-pad keys assume a
	 * game has been built.
	 */
	@Override
	public synchronized boolean onKeyDown(int keyCode, KeyEvent event) {
		// The d-pad's up and down grant the 101 and 100 collectibles, and left activates the power.
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			player.onCollect(101);
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			player.activatePower();

		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			player.onCollect(100);
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			switch(gameState)
			{
			// On the menu, back stops the loop, releases all sound and ends the process with
			// System.exit.
			case 0:
				running = false;
				SoundManager.releaseSoundPool();
				SoundManager.releaseMediaPlayer();
				SoundManager.releaseAll();
				System.exit(0);
				return super.onKeyDown(keyCode, event);
			// Leaving play rebuilds the game at once, so the next start begins from a fresh world;
			// music and sounds are stopped first.
			case 1:
				SoundManager.stopMusic();
				SoundManager.releaseMusic();
				SoundManager.stopSounds();
				gameState = 0;
				initGame();
				break;
			// From game over, back returns to the menu without rebuilding; the next pass through
			// state -1 calls initGame.
			case 2:
				gameState = 0;
				break;
			// From pause, back rebuilds the game but does not stop the sound.
			case 3:
				gameState = 0;
				initGame();
				break;
			}
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionevent) {
		// Returns true so that the move and up events of each gesture keep arriving.
		switch (gameState) {
		case 0:
			mainMenu.onTouch(motionevent, activity);
			break;
		case 1:
			// 有没有控件？
			if (!controlPad.onTouch(motionevent)) {
				// Touches not consumed by the control pad steer the world using the player's top
				// y, unless the player is finished or dirty.
				if (!player.isFinished() && !player.isDirty()) {
					this.gameWorld.onTouch(motionevent, player.getBounds()[1]);
				}
			}
			// Keeps the pause panel's static score in step with the world on each touch during
			// play.
			ControlPanel.score = this.gameWorld.getScore();// 在此调用当前得分用于显示
			controlPad.onTouch(motionevent);
			player.handleTouch(motionevent, controlPad.getDartBounds(),controlPad.getPauseBounds());
			// Attack button?
			if (isPointInRect((int) motionevent.getX(), (int) motionevent.getY(), controlPadRect)) {
				// Inside the pad rectangle only ACTION_DOWN sets the flag, and any other action
				// there clears it. A finger that slides out of the rectangle leaves the flag as it
				// was.
				if (motionevent.getAction() == MotionEvent.ACTION_DOWN) {
					attackPressed = true;
				} else {
					attackPressed = false;
				}
				if (motionevent.getAction() == MotionEvent.ACTION_UP) {
					attackPressed = false;
				}
			}
			break;

		case 2:
			// Check View
			gameOverView.onTouch(motionevent);
			break;
		case 3:
			// 选择控制
			pausePanel.onTouch(motionevent);
			break;
		}
		return true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The sizes are read from the view and stored statically before anything is placed.
		screenWidth = this.getWidth();
		screenHeight = this.getHeight();
		// The boss-kill count for achievements resets each time the surface is created.
		bossKills = 0;

		if (mOptions == null) {
			mOptions = new BitmapFactory.Options();
		}
		// Only the first surface creation loads bitmaps, seeds the starting 275 platform and
		// starts the thread. Later creations reuse the loop that is already running, since
		// renderFrame just skips frames while no surface exists.
		if (needSurfaceInit) {
			loadBitmaps();
			needSurfaceInit = false;
			obstacles = new Vector();
			// The starting platform is at x 0, with its y set half the bamUnder height above the
			// bottom of the screen.
			obstacle = new ObstacleSprite(bamLeft, bamMid,	bamRight,bamUnder,0,
					screenHeight - bamUnder.getHeight() / 2,275);
			obstacles.add(obstacle);
			// The thread is started after loadBitmaps, so mainMenu and loadingView exist before
			// the first render in state 0.
			new Thread(this).start();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	// Code for managing bitmaps
	public void loadBitmaps() {
		// Saved achievements are loaded before any bitmap, so the menu and game-over screens see
		// the saved state. The obstacle and knife bitmaps are needed here because surfaceCreated
		// builds the first platform right after this call.
		UserAchieve.achievements = UserAchieve.load(context);
		bamLeft = BitmapFactory.decodeResource(getResources(),R.drawable.bam_left, this.mOptions);
		bamMid = BitmapFactory.decodeResource(getResources(),R.drawable.bam_mid, this.mOptions);
		bamRight = BitmapFactory.decodeResource(getResources(),R.drawable.bam_right, this.mOptions);
		bamUnder = BitmapFactory.decodeResource(getResources(),R.drawable.bam_under, this.mOptions);
		flyBamRight = BitmapFactory.decodeResource(getResources(),R.drawable.fly_bam_right, this.mOptions);
		flyBamMid = BitmapFactory.decodeResource(getResources(),R.drawable.fly_bam_mid, this.mOptions);
		flyBamLeft = BitmapFactory.decodeResource(getResources(),R.drawable.fly_bam_left, this.mOptions);
		groundDart = BitmapFactory.decodeResource(getResources(),R.drawable.dre4, this.mOptions);
		lightGlow = BitmapFactory.decodeResource(getResources(),R.drawable.light, this.mOptions);
		knife = BitmapFactory.decodeResource(getResources(),R.drawable.dao, this.mOptions);
		
		initBg = BitmapFactory.decodeResource(getResources(),R.drawable.initbg, this.mOptions);
		moreButton1 = BitmapFactory.decodeResource(getResources(),R.drawable.more1, this.mOptions);
		moreButton2 = BitmapFactory.decodeResource(getResources(),R.drawable.more2, this.mOptions);
		playUp = BitmapFactory.decodeResource(getResources(),R.drawable.play_up, this.mOptions);
		playDown = BitmapFactory.decodeResource(getResources(),R.drawable.play_down, this.mOptions);
		achiUp = BitmapFactory.decodeResource(getResources(),R.drawable.achi_up, this.mOptions);
		achiDown = BitmapFactory.decodeResource(getResources(),R.drawable.achi_down, this.mOptions);
		
		menuQuitUp = BitmapFactory.decodeResource(getResources(),R.drawable.over_quit_up, this.mOptions);
		menuQuitDown = BitmapFactory.decodeResource(getResources(),R.drawable.over_quit_down, this.mOptions);
		// The main menu is built here, not in initGame, so it survives game restarts.
		mainMenu = new MainMenuView(initBg, moreButton1, moreButton2, playUp, playDown,	achiUp, achiDown, menuQuitUp, menuQuitDown,context);
		
		loadingBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.loading, this.mOptions);
		loadingView = new LoadingView(loadingBitmap);
	}
	
	/**
	 * Decodes the play and game-over bitmaps; initGame passes them to constructors, so this must
	 * run before the first initGame.
	 */
	public void loadBackgrounds()
	{
		background1 = BitmapFactory.decodeResource(getResources(),R.drawable.bg1, this.mOptions);
		background2 = BitmapFactory.decodeResource(getResources(),R.drawable.bg2, this.mOptions);
		background3 = BitmapFactory.decodeResource(getResources(),R.drawable.bg3, this.mOptions);
		pageBg = BitmapFactory.decodeResource(getResources(),R.drawable.b_page, this.mOptions);
		overAchiDown = BitmapFactory.decodeResource(getResources(),R.drawable.over_achi_down, this.mOptions);
		overAchiUp = BitmapFactory.decodeResource(getResources(),R.drawable.over_achi_up, this.mOptions);
		overQuitDown = BitmapFactory.decodeResource(getResources(),R.drawable.over_quit_down, this.mOptions);
		overQuitUp = BitmapFactory.decodeResource(getResources(),R.drawable.over_quit_up, this.mOptions);
		overSubmitDown = BitmapFactory.decodeResource(getResources(),R.drawable.over_submit_down, this.mOptions);
		overSubmitUp = BitmapFactory.decodeResource(getResources(),R.drawable.over_submit_up, this.mOptions);
		overTryDown = BitmapFactory.decodeResource(getResources(),R.drawable.over_try_down, this.mOptions);
		overTryUp = BitmapFactory.decodeResource(getResources(),R.drawable.over_try_up, this.mOptions);
		dartBtn = BitmapFactory.decodeResource(getResources(),R.drawable.dartbtn, this.mOptions);
		pauseBtn = BitmapFactory.decodeResource(getResources(),R.drawable.pausebt, this.mOptions);
		cloud0 = BitmapFactory.decodeResource(getResources(),R.drawable.cloud_0, this.mOptions);
		cloud1 = BitmapFactory.decodeResource(getResources(),R.drawable.cloud_1, this.mOptions);
		cloud2 = BitmapFactory.decodeResource(getResources(),R.drawable.cloud_2, this.mOptions);
		cloud3 = BitmapFactory.decodeResource(getResources(),R.drawable.cloud_3, this.mOptions);
		pausePanelBg = BitmapFactory.decodeResource(getResources(),R.drawable.pausepanel, this.mOptions);
		voiceBtn = BitmapFactory.decodeResource(getResources(),R.drawable.voice, this.mOptions);
		resumeBtn = BitmapFactory.decodeResource(getResources(),R.drawable.resume, this.mOptions);
		quitBtn = BitmapFactory.decodeResource(getResources(),R.drawable.quit, this.mOptions);
		bloodBar= BitmapFactory.decodeResource(getResources(),R.drawable.blood, this.mOptions);
		changeToDart = BitmapFactory.decodeResource(getResources(),R.drawable.changetodart, this.mOptions);
		dartMan = BitmapFactory.decodeResource(getResources(),R.drawable.dartman, this.mOptions);
		hurtBlood = BitmapFactory.decodeResource(getResources(),R.drawable.hurtblood, this.mOptions);
		changeFf = BitmapFactory.decodeResource(getResources(),R.drawable.changeff, this.mOptions);
		dartShow = BitmapFactory.decodeResource(getResources(),R.drawable.dartshow, this.mOptions);
		rope = BitmapFactory.decodeResource(getResources(),R.drawable.rope, this.mOptions);
		ropeFrame = BitmapFactory.decodeResource(getResources(),R.drawable.ropef, this.mOptions);
		protectDart = BitmapFactory.decodeResource(getResources(),R.drawable.protectdart, this.mOptions);
		leaf = BitmapFactory.decodeResource(getResources(),R.drawable.leaf, this.mOptions);
		ropeMan = BitmapFactory.decodeResource(getResources(),R.drawable.ropeman, this.mOptions);
		bulletMan = BitmapFactory.decodeResource(getResources(),R.drawable.bulletman, this.mOptions);
	}
	
	// 游戏初始化
	public void initGame() {
		// Every call builds a new world, control pad, pause panel, game-over view, player and
		// empty lists, and clears the pause flag. The weapon, enemy and item bitmaps are decoded
		// again on each call. maxLevel is left unchanged.
		ControlPanel.paused = false;
		this.gameWorld = new GameWorld(background1,background2,background3,cloud0,cloud1,cloud2,cloud3); 
		this.obstacles = new Vector();
		obstacle = new ObstacleSprite(bamLeft, bamMid, bamRight, bamUnder, 0,screenHeight - bamUnder.getHeight() / 2, 275);
		this.obstacles.add(obstacle);
		this.controlPad = new ControlPad(dartBtn,pauseBtn);
		this.pausePanel = new ControlPanel(pausePanelBg,voiceBtn,resumeBtn,quitBtn);
		
		gameOverView = new GameOverView(pageBg,overQuitUp,overQuitDown,overTryUp,overTryDown,overSubmitUp,overSubmitDown,overAchiUp,overAchiDown,context);
		player = new NinjaPlayer(bloodBar, changeToDart, dartMan, hurtBlood, changeFf, dartShow, rope, ropeFrame, protectDart, leaf,ropeMan,bulletMan);
		projectiles = new Vector();
		bossProjectiles = new Vector();
		weaponBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.weapon, this.mOptions);
		attackFire = BitmapFactory.decodeResource(getResources(),R.drawable.attackfire, this.mOptions);
		attackPressed = false;
		// The attack area is the control pad's bounds; onTouchEvent reads it to set attackPressed.
		controlPadRect = new Rect(controlPad.getX(), controlPad.getY(),controlPad.getX() + controlPad.width, controlPad.getY()+ controlPad.getHeight());
		// Starting at 1 shifts the first boss shot to the 19th boss update.
		bossTimer = 1;
		// 敌对单位
		crowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.crow,this.mOptions);
		crowFeather = BitmapFactory.decodeResource(getResources(),R.drawable.crowfeather, this.mOptions);
		enemyHurtBlood = BitmapFactory.decodeResource(getResources(),R.drawable.hurtblood,this.mOptions);
		enemies = new Vector();
		effects = new Vector();
		antDead = BitmapFactory.decodeResource(getResources(), R.drawable.antdead,	this.mOptions);
		enemyBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.enemy,this.mOptions);
		// 可收集对象
		foodBlood = BitmapFactory.decodeResource(getResources(),R.drawable.foodblood, this.mOptions);
		dartFood = BitmapFactory.decodeResource(getResources(),R.drawable.dartfood, this.mOptions);
		items = new Vector();
		// boss的帧图，共8张连续的资源
		smokeFrames = new Vector();
		// Decodes eight frames from consecutive drawable ids, starting at alphaonestart, without
		// mOptions; this relies on those resources having consecutive ids in R.
		for (int i = 0; i < 8; i++) {
			smokeFrames.add(BitmapFactory.decodeResource(getResources(),(R.drawable.alphaonestart) + i));
		}
	}
}
