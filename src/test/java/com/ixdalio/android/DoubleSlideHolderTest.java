package com.ixdalio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.ixdalio.HostTestRunner;
import com.ixdalio.android.menu.MenuListItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * The side-menu shell of DoubleSideMenuActivity opens and closes each drawer of its holder.
 */
@RunWith(HostTestRunner.class)
@Config(application = android.app.Application.class)
public class DoubleSlideHolderTest {

	public static class ShellActivity extends DoubleSideMenuActivity {
		final List<String> slides = new ArrayList<String>();

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setWrapContentView(true);
			setOnSlideListener(new DoubleSlideHolder.OnSlideListener() {
				@Override
				public void onSlideStart(boolean opening) {
					slides.add("start " + opening);
				}

				@Override
				public void onSlideCompleted(boolean opening) {
					slides.add("completed " + opening);
				}
			});
			setContentView(new View(this));
		}

		public List<MenuListItem> getGoogleMenuItems() { return null; }
		public List<MenuListItem> getAmazonMenuItems() { return null; }
		public List<MenuListItem> getSamsungMenuItems() { return null; }
		public void notifyAction() { }
		public boolean onCancelProgressDialog() { return true; }
		public void showHelpDialog(int resId) { }
	}

	private static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void opensAndClosesEachSide() {
		ShellActivity activity = Robolectric.buildActivity(ShellActivity.class).setup().get();
		DoubleSlideHolder holder = activity.getSlideHolder();
		View main = holder.getChildAt(holder.getChildCount() - 1);
		int drawerWidth = activity.getLeftMenuListView().getLayoutParams().width;
		assertTrue(drawerWidth > 0);

		activity.toggleLeft();
		settle();
		assertTrue(holder.isLeftOpened());
		assertEquals(drawerWidth, main.getTranslationX(), 0.5f);
		assertEquals(View.VISIBLE, activity.getLeftMenuListView().getVisibility());
		assertEquals(View.INVISIBLE, activity.getRightMenuListView().getVisibility());

		// Back closes the open drawer and is consumed.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		settle();
		assertFalse(holder.isOpened());
		assertEquals(0f, main.getTranslationX(), 0.5f);
		assertEquals(View.INVISIBLE, activity.getLeftMenuListView().getVisibility());

		activity.toggleRight();
		settle();
		assertTrue(holder.isRightOpened());
		assertEquals(-drawerWidth, main.getTranslationX(), 0.5f);
		assertEquals(View.VISIBLE, activity.getRightMenuListView().getVisibility());

		// The left button closes whichever drawer is open rather than switching sides.
		activity.onClickOnLeftMenuButton(null);
		settle();
		assertFalse(holder.isOpened());
		assertEquals(0f, main.getTranslationX(), 0.5f);

		List<String> expected = new ArrayList<String>();
		for (int i = 0; i < 2; i++) {
			expected.add("start true");
			expected.add("completed true");
			expected.add("start false");
			expected.add("completed false");
		}
		assertEquals(expected, activity.slides);
	}
}
