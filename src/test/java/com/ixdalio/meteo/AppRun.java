package com.ixdalio.meteo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdalio.meteocommon.views.PeriodView;
import com.ixdalio.meteolib.menu.LocalizeItem;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/**
 * The host's part of a run: the stand-in servers, the launcher activity as the system starts it, and
 * the waiting for the app's background tasks, whose results come back through the main looper.
 */
public class AppRun {

	/** Starts the stand-ins and MeteoActivity, and waits until the launch shows a forecast. */
	public static ActivityController<MeteoActivity> launch() {
		host();
		ActivityController<MeteoActivity> controller = Robolectric.buildActivity(MeteoActivity.class).setup();
		MeteoActivity activity = controller.get();
		waitFor(() -> !periodViews(activity).isEmpty(), 30000);
		return controller;
	}

	/** The device's side: the stand-in servers, reached over a connected Wi-Fi network. */
	public static void host() {
		StandInServer.start();
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
				true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(connectivity).setActiveNetworkInfo(wifi);
	}

	/** Runs the main looper until the condition holds, letting background threads work between. */
	public static void waitFor(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for the app");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Presses a bottom-bar button the way its layout does, through the parent that has the onClick. */
	public static void tab(Activity activity, int button) {
		((View) activity.findViewById(button).getParent()).performClick();
	}

	/** A menu row's view, as the list makes it. */
	public static View row(ListView menu, int position) {
		return menu.getAdapter().getView(position, null, menu);
	}

	/** A tap on the title: on a phone it opens or closes the right menu. */
	public static void tapTitle(MeteoActivity activity) {
		((View) activity.findViewById(R.id.title_textview).getParent()).performClick();
		AppRun.waitFor(() -> true, 0);
	}

	/** Types the text in the search box and presses its button. */
	public static void search(MeteoActivity activity, String text) {
		View box = activity.getRightMenuListView().getChildAt(0);
		((EditText) box.findViewById(R.id.search)).setText(text);
		box.findViewById(R.id.search_button).performClick();
		if (!text.isEmpty())
			waitForResults(activity);
	}

	/** A search first removes the rows of the last one, then shows its own above the Locate me row. */
	public static void waitForResults(MeteoActivity activity) {
		AppRun.waitFor(() -> !(activity.getRightMenuListView().getAdapter().getItem(1) instanceof LocalizeItem), 30000);
		AppRun.waitFor(() -> true, 0);
	}

	public static void tapRow(MeteoActivity activity, int position) {
		ListView list = activity.getRightMenuListView();
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
	}

	/**
	 * A finger drags the pager three quarters of a page on (direction 1) or back (-1), rests and
	 * lifts; the pager settles on the next page as the device draws its frames.
	 */
	public static void swipe(View pager, int direction) {
		int width = pager.getWidth(), y = pager.getHeight() / 2;
		long down = SystemClock.uptimeMillis();
		int[] xs = { width - 1, width * 3 / 4, width / 2, width / 4, 0, 0 };
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i < xs.length - 1 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
			int x = direction > 0 ? xs[i] : width - 1 - xs[i];
			pager.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
			frames(pager.getRootView(), i < xs.length - 2 ? 100 : 1000);
		}
	}

	/** The device's frames: the main looper runs, and the window is drawn every 16 ms. */
	private static void frames(View root, int millis) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		for (int time = 0; time < millis; time += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			root.draw(canvas);
		}
	}

	/** The items of a menu, in order. */
	public static List<Object> items(ListAdapter adapter) {
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < adapter.getCount(); i++)
			items.add(adapter.getItem(i));
		return items;
	}

	public static String title(Activity activity) {
		TextView title = (TextView) activity.findViewById(R.id.title_textview);
		return title == null ? null : title.getText().toString();
	}

	/** The PeriodViews shown, in the order of the view tree (the current day first). */
	public static List<PeriodView> periodViews(Activity activity) {
		List<PeriodView> found = new ArrayList<PeriodView>();
		collect(activity.getWindow().getDecorView(), PeriodView.class, found);
		return found;
	}

	public static <T extends View> List<T> views(Activity activity, Class<T> type) {
		List<T> found = new ArrayList<T>();
		collect(activity.getWindow().getDecorView(), type, found);
		return found;
	}

	private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view) && view.isShown())
			found.add(type.cast(view));
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				collect(group.getChildAt(i), type, found);
		}
	}

	/** The texts of a view and its children, joined by " | ". */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		List<TextView> texts = new ArrayList<TextView>();
		collect(view, TextView.class, texts);
		for (TextView text : texts) {
			if (text.getText().length() > 0)
				out.append(out.length() > 0 ? " | " : "").append(text.getText());
		}
		return out.toString();
	}

	public static void screenshot(Activity activity, int width, int height, String file) throws Exception {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
