package com.ixdalio.meteo;

import com.ixdalio.HostTestRunner;
import com.ixdalio.meteocommon.views.PeriodView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way its host does: `mvn -B test -Dtest=Start`. It prints the title and the
 * periods shown, and saves a screenshot of the window to target/start.png. Not a test.
 */
@RunWith(HostTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class Start {

	@Test
	public void start() throws Exception {
		MeteoActivity activity = AppRun.launch().get();
		System.out.println("TITLE: " + AppRun.title(activity));
		for (PeriodView period : AppRun.periodViews(activity).subList(0, 4))
			System.out.println("PERIOD: " + AppRun.texts(period));
		AppRun.screenshot(activity, 720, 1280, "target/start.png");
		System.out.println("SCREENSHOT: target/start.png");
	}
}
