/*
 * Checks that MainActivity starts an activity chosen by the scene number saved in preferences.
 * setup on fresh preferences starts TitleActivity once, and each later resume starts the activity
 * for the saved scene. A resume with END saved, or with the preferences cleared, finishes the
 * activity, and back saves END.
 */
package com.beldavan.zombieblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import com.beldavan.ranking.RankingActivity;
import com.beldavan.result.ResultActivity;
import com.beldavan.stage.StageActivity;
import com.beldavan.title.TitleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void opensTitleThenTheSavedScene() {
		// Pausing right after setup lets each later resume().pause() in the loop count as a fresh
		// resume.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().pause();
		MainActivity activity = controller.get();
		assertEquals(TitleActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// A second null read shows that setup started exactly one activity.
		assertNull(shadowOf(activity).getNextStartedActivity());

		// scenes[scene - 1] pairs each scene with its activity, which assumes TITLE is 1 and
		// RANKING is 4, matching the 2 and 4 the title screen saves for stage and ranking.
		Class<?>[] scenes = {TitleActivity.class, StageActivity.class, ResultActivity.class, RankingActivity.class};
		for (int scene = MainActivity.TITLE; scene <= MainActivity.RANKING; scene++) {
			prefs(activity).edit().putInt(PreferenceKeys.SCENE, scene).commit();
			controller.resume().pause();
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(scenes[scene - 1].getName(), started.getComponent().getClassName());
		}
		assertFalse(activity.isFinishing());

		prefs(activity).edit().putInt(PreferenceKeys.SCENE, MainActivity.END).commit();
		controller.resume();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void finishesWhenNoSceneIsSaved() {
		// Only create and start run here, so the preferences are cleared before the first resume.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
		prefs(controller.get()).edit().clear().commit();
		controller.resume();
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void backSavesEnd() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainActivity.END, prefs(activity).getInt(PreferenceKeys.SCENE, -1));
		assertTrue(activity.isFinishing());
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PreferenceKeys.PREFERENCE, Context.MODE_PRIVATE);
	}
}
