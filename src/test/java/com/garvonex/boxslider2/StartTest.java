/*
 * Resolves the package's launch intent, builds that activity through its whole lifecycle, then
 * checks App's state after loading and every row under the four level lists. It expects one
 * tutorial row, then eleven group rows whose titles follow app.groupNames in order and of which
 * only the first is unlocked. The helper show renders the decor view into a bitmap written out as
 * a PNG, then prints each row title with a lock mark. show must run after setup, because it needs
 * the decor view's laid-out size.
 */
package com.garvonex.boxslider2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the manifest's launcher activity opens over App, on a fresh install. It also prints
 * the first screen's rows and draws the screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void launcherOpensGroupListWithTutorialAndElevenGroups() throws Exception {
		// The Robolectric application is cast to App, so the manifest must name App as its
		// application class or this line throws ClassCastException.
		App app = (App) RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(GroupList.class.getName(), launch.getComponent().getClassName());

		// setup() runs the activity through create, start and resume, so the checks below see
		// whatever loading GroupList starts on opening.
		Activity activity = Robolectric.buildActivity(GroupList.class, launch).setup().get();
		assertTrue(app.loaded);
		// A fresh install is expected to start with three hints.
		assertEquals(3, app.getAvailableHints());

		LinearLayout tut = activity.findViewById(R.id.levelListt);
		assertEquals(1, tut.getChildCount());
		assertEquals("Learning The Ropes", ((GroupCategory) tut.getChildAt(0)).title);
		// row keeps counting across all three lists, so it indexes groupNames continuously: the
		// first child of levelListm takes the index after the last child of levelListe.
		int row = 0;
		for (int id : new int[] { R.id.levelListe, R.id.levelListm, R.id.levelListh }) {
			LinearLayout list = activity.findViewById(id);
			for (int i = 0; i < list.getChildCount(); i++, row++) {
				GroupCategory group = (GroupCategory) list.getChildAt(i);
				assertEquals(app.groupNames[row], group.title);
				// Only row 0 is expected unlocked; for row 3 the message reads "group 4 locked"
				// and the expected value is true.
				assertEquals("group " + (row + 1) + " locked", row > 0, group.locked);
			}
		}
		// Eleven rows in all across the three lists, matched one to one against groupNames.
		assertEquals(11, row);
		show(activity);
	}

	/** Prints the rows and draws the screen as it stands. */
	private static void show(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; createBitmap throws if either size is
		// zero, so the view must already be measured.
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		// The relative path resolves against the working directory, and FileOutputStream throws if
		// the target directory is missing.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			// PNG is lossless, so the quality value of 100 has no effect.
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		for (int id : new int[] { R.id.levelListt, R.id.levelListe, R.id.levelListm, R.id.levelListh }) {
			LinearLayout list = activity.findViewById(id);
			for (int i = 0; i < list.getChildCount(); i++) {
				GroupCategory row = (GroupCategory) list.getChildAt(i);
				System.out.println("GroupList row: " + row.title + (row.locked ? " (locked)" : ""));
			}
		}
		System.out.println("GroupList drawn to target/start.png");
	}
}
