/*
 * Checks that ParticlePainter and AnimationStation keep an add or remove made on another thread
 * while draw is partway through a frame. racing hands draw a Canvas that starts the action on a
 * second thread at its first drawBitmap call and keeps that thread in others. joinOthers waits for
 * every such thread before the assertions, so the checks see the finished state.
 */
package com.garvonex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The effect lists that the drawing thread draws while other threads add to and take from them. */
@RunWith(RobolectricTestRunner.class)
public class EffectListsTest {
	Bitmap bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
	List<Thread> others = new ArrayList<Thread>();

	/** A canvas whose first drawn bitmap runs the action on a second thread, mid-frame. */
	private Canvas racing(final Runnable action) {
		return new Canvas() {
			// raced limits each canvas to one racing thread, even when draw draws several bitmaps.
			boolean raced;

			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
				if (!raced) {
					raced = true;
					// The thread is kept so joinOthers can wait for it before the test asserts.
					others.add(SecondThread.run(action));
				}
			}
		};
	}

	private void joinOthers() throws InterruptedException {
		for (Thread t : others)
			t.join();
	}

	@Test
	public void effectsAddedDuringAFrameWaitForItsEnd() throws Exception {
		final ParticlePainter painter = new ParticlePainter(bmp, 10, 5);
		painter.add(0, 0);
		painter.draw(racing(() -> painter.add(1, 1)));
		final AnimationStation station = new AnimationStation(new Bitmap[] { bmp, bmp, bmp }, 10);
		station.add(0, 0);
		station.draw(racing(() -> station.add(1, 1)));
		joinOthers();
		// One effect added before the frame and one added during it give a size of 2.
		assertEquals(2, painter.getSize());
		assertFalse(station.isEmpty());
	}

	@Test
	public void animationsRemovedDuringAFrameWaitForItsEnd() throws Exception {
		final AnimationStation station = new AnimationStation(new Bitmap[] { bmp, bmp, bmp }, 10);
		station.add(0, 0);
		station.add(1, 1);
		station.add(2, 2);
		station.draw(racing(() -> station.remove(2, 2)));
		joinOthers();
		// 2,2 is removed during the frame and the other two afterwards, so nothing may remain.
		station.remove(0, 0);
		station.remove(1, 1);
		assertTrue(station.isEmpty());
	}
}
