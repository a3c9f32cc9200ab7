/*
 * Drives a StageActivity under Robolectric by calling its view's update, draw and scene steps from
 * the test instead of from the loop thread, then checks shots, mines, experience and the end of a
 * run. Results are read from private fields through reflection and from the "preference" shared
 * preferences the game writes. The shadow surface gives draw a real canvas to paint on. Each test
 * calls stage() first, and calling it again replaces the activity and view with fresh ones built
 * from whatever the preferences then hold.
 */
package com.beldavan.stage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.setField;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/** Runs the stage's loop steps itself, as its thread would once the surface exists. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StageActivityTest.ShadowCanvasSurfaceView.class)
public class StageActivityTest {

	/** The host's part: a surface whose holder hands out a canvas. */
	@Implements(SurfaceView.class)
	public static class ShadowCanvasSurfaceView extends ShadowSurfaceView {
		/**
		 * Overrides lockCanvas so that draw gets a real canvas: a new 320 by 470 ARGB bitmap on
		 * every call, so nothing painted carries over between frames.
		 */
		private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas() {
				return new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
			}
		};

		/**
		 * Replaces SurfaceView.getHolder for every view, so the stage and the tests both get this
		 * shadow's single holder.
		 */
		@Implementation
		@Override
		protected SurfaceHolder getHolder() {
			return holder;
		}
	}

	/**
	 * Both fields are set by stage(); a second stage() in the same test points them at the new
	 * activity.
	 */
	private StageActivity activity;
	private StageView view;

	/**
	 * Robolectric resets preferences between tests, so values a test puts here before stage() are
	 * what the new activity starts from.
	 */
	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("preference", Context.MODE_PRIVATE);
	}

	/** A stage whose enemies are only those a test places. */
	private void stage() {
		// setup() runs the activity through create, start and resume before the view is taken from
		// its layout.
		activity = Robolectric.buildActivity(StageActivity.class).setup().get();
		view = activity.getLayout().getView();
		setField(view.enemy, "enemy_rate", Integer.MAX_VALUE);
	}

	/**
	 * One frame is update, then draw, then scene; hit, flash and explosion timings in the tests
	 * are counted in these calls.
	 */
	private void frames(int count) {
		for (int i = 0; i < count; i++) {
			view.update();
			view.draw();
			view.scene();
		}
	}

	/**
	 * Down time, event time and meta state are all 0; the event goes to the activity's
	 * onTouchEvent, not to the view.
	 */
	private void touch(int action, float x, float y) {
		activity.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/**
	 * Sizes the enemy with the graphics ratios, as the stage's own enemies are sized, and returns
	 * the last entry of the enemy list as the new one.
	 */
	private BaseObject placeEnemy(float x, float y) {
		Graphics g = getField(view, "g");
		view.enemy.createEnemy(x, y, EnemyManager.ENEMY_W * g.getRatioWidth(), EnemyManager.ENEMY_H * g.getRatioHeight());
		List<BaseObject> enemies = getField(view.enemy, "enemy");
		return enemies.get(enemies.size() - 1);
	}

	private long points() {
		return ((Point) getField(view, "point")).getPoint();
	}

	/**
	 * Runs at most 100 frames, stopping as soon as the enemy turns HIT; the assert fails the test
	 * if it never does.
	 */
	private void untilHit(BaseObject enemy) {
		for (int i = 0; i < 100 && enemy.getMode() != EnemyManager.HIT; i++) {
			frames(1);
		}
		assertEquals(EnemyManager.HIT, enemy.getMode());
	}

	/**
	 * Touching at x 100 + w/2 centres the gun under the enemy placed at x 100, and y 400 lies near
	 * the bottom of the 470-high canvas. Once the flash frames have run, the enemy is gone but the
	 * points are still 1, so a flashing enemy scores only once.
	 */
	@Test
	public void aShotHitsTheEnemyInTheGunsColumn() {
		stage();
		BaseObject enemy = placeEnemy(100, 0);
		touch(MotionEvent.ACTION_DOWN, 100 + enemy.getW() / 2, 400);
		untilHit(enemy);
		assertEquals(1, points());
		assertEquals(1, prefs().getInt("exp", 0));

		frames(EnemyManager.FLASH_TIME + 2);
		assertFalse(((List<?>) getField(view.enemy, "enemy")).contains(enemy));
		assertEquals(1, points());
	}

	/**
	 * The enemy is at x 0 and the touch at x 300, so the shot misses; after 20 frames the enemy
	 * still walks and no point is given.
	 */
	@Test
	public void aShotAwayFromTheEnemyMisses() {
		stage();
		BaseObject enemy = placeEnemy(0, 0);
		touch(MotionEvent.ACTION_DOWN, 300, 400);
		frames(20);
		assertEquals(EnemyManager.WALK, enemy.getMode());
		assertEquals(0, points());
	}

	/**
	 * The HIT enemy is placed first, and two walking enemies share x 200. The bullet at x 200
	 * counts one hit, on the first of them. The mine's y is the second enemy's height minus 5, so
	 * it overlaps that enemy's bottom edge by 5; it passes over the already-hit enemy and strikes
	 * the walking one.
	 */
	@Test
	public void aFlashingEnemyShieldsNoOtherFromShotsOrMines() {
		stage();
		Graphics g = getField(view, "g");
		placeEnemy(0, 300).setMode(EnemyManager.HIT);
		BaseObject shot = placeEnemy(200, 0);
		BaseObject mined = placeEnemy(200, 0);
		BaseObject bullet = new BaseObject(g, 0, 200, 50, 10, 10);
		assertEquals(1, view.enemy.hitBullet(new ArrayList<>(List.of(bullet))));
		assertEquals(EnemyManager.HIT, shot.getMode());
		BaseObject mine = new BaseObject(g, 0, 200, mined.getH() - 5, 10, 10);
		mine.setMode(MineManager.DROP);
		assertEquals(1, view.enemy.hitMine(new ArrayList<>(List.of(mine))));
		assertEquals(EnemyManager.HIT, mined.getMode());
	}

	/**
	 * isAlive is checked right after surfaceDestroyed returns, with no wait, so surfaceDestroyed
	 * itself must have joined the thread that surfaceCreated stored in the "thread" field.
	 */
	@Test
	public void leavingTheSurfaceWaitsForTheLoopToStop() {
		stage();
		view.surfaceCreated(view.getHolder());
		Thread loop = getField(view, "thread");
		view.surfaceDestroyed(view.getHolder());
		assertFalse(loop.isAlive());
	}

	/**
	 * The stock starts at 3. Touching down at (10, 10) takes a mine out (2), and releasing it at
	 * (150, 200) places it in DROP mode and saves 2. A second mine released at y 420 goes back
	 * into stock (2 again) while the saved count stays 2. An enemy placed at the placed mine's x
	 * walks into it and scores a point; the next frame starts an explosion, and the frame after
	 * that removes the mine.
	 */
	@Test
	public void minesArePickedUpPlacedReturnedAndExplode() {
		stage();
		Counter stock = view.mine.getMineCount();
		assertEquals(3, stock.getCounter());

		touch(MotionEvent.ACTION_DOWN, 10, 10);
		assertEquals(2, stock.getCounter());
		touch(MotionEvent.ACTION_UP, 150, 200);
		assertEquals(2, prefs().getInt("mine", 0));
		BaseObject placed = view.mine.getMine().get(0);
		assertEquals(MineManager.DROP, placed.getMode());

		frames(1);
		touch(MotionEvent.ACTION_DOWN, 10, 10);
		assertEquals(1, stock.getCounter());
		touch(MotionEvent.ACTION_UP, 150, 420);
		assertEquals(2, stock.getCounter());
		assertEquals(2, prefs().getInt("mine", 0));

		BaseObject enemy = placeEnemy(placed.getX(), 0);
		untilHit(enemy);
		assertEquals(1, points());
		frames(1);
		assertFalse(((List<?>) getField(view.mine.getExplosion(), "explosion")).isEmpty());
		frames(1);
		assertFalse(view.mine.getMine().contains(placed));
	}

	/**
	 * With 0 saved, the touch takes nothing: the first mine stays WAIT and the stock stays 0.
	 */
	@Test
	public void minesCantBePickedUpWithNoneInStock() {
		prefs().edit().putInt("mine", 0).commit();
		stage();
		touch(MotionEvent.ACTION_DOWN, 10, 10);
		assertEquals(MineManager.WAIT, view.mine.getMine().get(0).getMode());
		assertEquals(0, view.mine.getMineCount().getCounter());
	}

	/**
	 * Saved exp 9 plus one hit gives exp 10 and level 2. The next stage reads level 2, and the
	 * level only reaches 3 on the 20th experience point added after that.
	 */
	@Test
	public void experienceRaisesTheLevelWhichTheNextStageStartsFrom() {
		prefs().edit().putInt("exp", 9).commit();
		stage();
		BaseObject enemy = placeEnemy(100, 0);
		touch(MotionEvent.ACTION_DOWN, 100 + enemy.getW() / 2, 400);
		untilHit(enemy);
		assertEquals(2, prefs().getLong("level", 0));
		assertEquals(10, prefs().getInt("exp", 0));

		stage();
		assertEquals(2L, (long) getField(view.level, "level"));
		view.level.addExp(19);
		assertEquals(2, prefs().getLong("level", 0));
		view.level.addExp(1);
		assertEquals(3, prefs().getLong("level", 0));
	}

	@Test
	public void anEnemyOverTheLineEndsTheRunAndSavesTheScores() {
		prefs().edit().putLong("score0", 50).putLong("score1", 20).commit();
		stage();
		((Point) getField(view, "point")).setCounter(305);
		placeEnemy(0, 300);
		frames(3);
		assertEquals(50, prefs().getLong("score0", -1));
		assertEquals(30, prefs().getLong("score1", -1));
		assertEquals(20, prefs().getLong("score2", -1));
		assertEquals(30, prefs().getLong("score.current", -1));
		assertFalse(prefs().getBoolean("best.flag", true));
		assertTrue(prefs().getBoolean("daily.flag", false));
		assertEquals(30, prefs().getInt("daily.record", -1));
		assertEquals(3, prefs().getInt("scene", -1));
		assertTrue(activity.isFinishing());

		stage();
		((Point) getField(view, "point")).setCounter(600);
		placeEnemy(0, 300);
		frames(3);
		assertEquals(60, prefs().getLong("score0", -1));
		assertTrue(prefs().getBoolean("best.flag", false));
		assertEquals(60, prefs().getInt("daily.record", -1));
	}
}
