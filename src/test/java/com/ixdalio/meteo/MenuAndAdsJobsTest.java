/*
 * Robolectric tests, each starting from a fresh launch, for the left menu's app, share, bug
 * report, rating and help rows, the rating and help dialogs, the popups, the remove-ads purchase
 * and the ad cascades. Menu rows are found by the label at the end of each adapter item's text and
 * pressed as the list would press them. Later effects are checked through started intents, the
 * latest dialog, the saved preferences or the app's log lines. Since dialogs and popups post work
 * to the main looper, the local waitFor also moves that looper's clock on while it polls. Static
 * settings for purchases and ad fill are restored after each test, so no test sees another's.
 */
package com.ixdalio.meteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.ixdalio.HostTestRunner;
import com.ixdalio.android.RatingDao;
import com.ixdalio.android.ad.combo.ComboNativeAdView;
import com.ixdalio.android.ad.common.Ad;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.moreapps.MoreappsActivity;
import com.ixdalio.meteocommon.views.Pager;
import com.ixdalio.meteolib.ShareActivity;
import com.smaato.soma.AdSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The left menu's own apps, share, bug report, rating and help rows, the popups, the remove-ads
 * purchase and the ads, each run from the start.
 */
@RunWith(HostTestRunner.class)
public class MenuAndAdsJobsTest {

	@After
	public void standInsAsBefore() {
		// These statics outlive a test, so the purchases added and the no-fill flag are put back
		// for the next test.
		BillingClient.clearPurchasesForTest();
		AdSettings.NO_FILL = false;
	}

	private static SharedPreferences preferences() {
		// The app's own preferences file, opened in mode 0, private; tests write rating and popup
		// counts here before launch.
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.ixdalio.meteo", 0);
	}

	/** Presses the left menu row with this label, as its list does. */
	private static void press(MeteoActivity activity, String label) {
		ListView list = activity.getLeftMenuListView();
		int row = rowOf(activity, label);
		assertTrue(label, row >= 0);
		// The row view is built from the adapter with no view to reuse, and the position doubles
		// as the id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	private static int rowOf(MeteoActivity activity, String label) {
		ListView list = activity.getLeftMenuListView();
		for (int row = 0; row < list.getAdapter().getCount(); row++) {
			// A row matches when its item's text ends with the label in brackets, so "Share"
			// matches only an item ending in "[Share]".
			if (String.valueOf(list.getAdapter().getItem(row)).endsWith("[" + label + "]"))
				return row;
		}
		// No row has the label; press() then fails on its assertion.
		return -1;
	}

	/** The user leaves the app, which finishes it, and starts it again. */
	private static ActivityController<MeteoActivity> restart(ActivityController<MeteoActivity> running) {
		// finish() is called before the lifecycle teardown, as when the user leaves, so the next
		// launch counts as a new start.
		running.get().finish();
		running.pause().stop().destroy();
		// Clears the remembered dialogs, so getLatestAlertDialog after the restart sees only the
		// new run's dialogs.
		ShadowAlertDialog.reset();
		return AppRun.launch();
	}

	/** Like AppRun.waitFor, but the main looper's clock also moves on, for delayed posts. */
	private static void waitFor(BooleanSupplier condition) {
		AppRun.waitFor(() -> {
			// Each poll moves the clock on by 100 ms, so a post delayed 3 s falls due after about
			// 30 polls.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.getAsBoolean();
		}, 30000);
	}

	private static AlertDialog latestAlert() {
		// The latest dialog of any kind, cast because these tests show only alert dialogs.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Presses a button of the dialog; the dialog hands the press on through the main looper. */
	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Running the main looper delivers the handed-on press to the dialog's listener.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AdNetwork bannerNetwork(MeteoActivity activity) {
		// The ad layout's first child is the combo view, whose first child is the ad now shown.
		ViewGroup combo = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.ad_layout)).getChildAt(0);
		return ((Ad) combo.getChildAt(0)).getAdNetwork();
	}

	private static boolean logged(String start) {
		// Scans the log lines of the tag "IDMOBILE" for one that begins with the given text.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IDMOBILE")) {
			if (item.msg.startsWith(start))
				return true;
		}
		return false;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void appRowsOpenTheirStorePagesAndTheTabletPlusShowsTheMakersApps() {
		MeteoActivity phone = AppRun.launch().get();
		List<String> opened = new ArrayList<String>();
		for (String app : Arrays.asList("Horoscope", "Fashion horoscope", "Flashlight", "Russia Weather", "Japan Weather",
				"World Weather", "All our apps")) {
			press(phone, app);
			// getNextStartedActivity takes intents in the order they were started, so each press
			// yields its own store link.
			opened.add(shadowOf(phone).getNextStartedActivity().getDataString());
		}
		assertEquals(Arrays.asList("market://details?id=com.ixdalio.horoscope", "market://details?id=com.ixdalio.ellehoroscope",
				"market://details?id=com.ixdalio.flashlight", "market://details?id=com.ixdalio.rumeteo",
				"market://details?id=com.ixdalio.japanmeteo", "market://details?id=com.ixdalio.worldmeteo",
				"https://play.google.com/store/apps/developer?id=Sample+Developer"), opened);

		// On a tablet the title bar's right button, "+", loads moreapps.php and shows its apps.
		phone.finish();
		// Without "+", the qualifiers replace the whole configuration with a tablet one.
		RuntimeEnvironment.setQualifiers("sw600dp-w800dp-h1280dp-port");
		MeteoActivity tablet = AppRun.launch().get();
		View titleBar = (View) tablet.findViewById(R.id.title_textview).getParent().getParent();
		((ViewGroup) titleBar).getChildAt(2).performClick();
		// The list of apps loads first, so the intent is started only later.
		waitFor(() -> shadowOf(tablet).peekNextStartedActivity() != null);
		Intent intent = shadowOf(tablet).getNextStartedActivity();
		assertEquals(MoreappsActivity.class.getName(), intent.getComponent().getClassName());
		// Builds the started activity from its own intent, as the system would.
		MoreappsActivity moreapps = Robolectric.buildActivity(MoreappsActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) moreapps.findViewById(R.id.pager);
		assertEquals(4, pager.getAdapter().getCount());
		String texts = AppRun.texts(pager);
		assertTrue(texts, texts.startsWith("World Weather | Forecasts for the whole world. | Install | Japan Weather"));
		ImageView header = (ImageView) pager.findViewById(R.id.header);
		// A width above 0 needs real bitmaps, hence the test's native graphics mode.
		assertTrue(((BitmapDrawable) header.getDrawable()).getBitmap().getWidth() > 0);
	}

	@Test
	public void shareOffersTheShareTextToTheAppsThatSendText() {
		MeteoActivity activity = AppRun.launch().get();
		press(activity, "Share");
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		String text = "I use China Meteo - Weather forecast, a free weather app on Google Play: "
				+ "https://play.google.com/store/apps/details?id=com.ixdalio.meteo";
		assertEquals(text, share.getStringExtra("text"));

		// ShareActivity turns the text into a chooser over plain text senders and finishes itself.
		ShareActivity shareActivity = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
		Intent chooser = shadowOf(shareActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(shareActivity.isFinishing());
	}

	@Test
	public void bugReportMailsTheReportToSupport() {
		MeteoActivity activity = AppRun.launch().get();
		press(activity, "Report a bug");
		// The bug report is started as a chooser that wraps the mail intent.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(Arrays.asList("support@meteo.example"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
		assertEquals("bug report: China Meteo", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String report = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(report, report.contains("China Meteo (com.ixdalio.meteo)\nversion: 3.1.12.11g (131)"));
		assertTrue(report, report.contains("STORE: google\n\nGeonameid: 1816670\n"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void rateRowOpensTheStoreAndTheDialogComesAtTheTwentiethCount() {
		// The help was seen and 19 session starts are counted: this start counts the 20th.
		preferences().edit().putBoolean("help_viewed", true).putInt("rating_count", 19).commit();
		ActivityController<MeteoActivity> first = AppRun.launch();
		// The 20th count is saved on this start, but no dialog shows yet.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(20, new RatingDao(first.get()).getRatingCount());

		MeteoActivity activity = restart(first).get();
		// The dialog shows on the next start, once its delayed post falls due.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog rating = latestAlert();
		assertTrue(AppRun.texts(rating.getWindow().getDecorView()).startsWith("Rate this app | "));
		// The neutral button, later, saves RATING_LATER as the count.
		press(rating, AlertDialog.BUTTON_NEUTRAL);
		assertEquals(RatingDao.RATING_LATER, new RatingDao(activity).getRatingCount());

		// The same dialog again, as the launch shows it: "No, thanks", then "Rate it now".
		activity.showRateDial(0);
		waitFor(() -> latestAlert() != rating);
		// "No, thanks" saves RATING_NOMORE.
		press(latestAlert(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(RatingDao.RATING_NOMORE, new RatingDao(activity).getRatingCount());
		// The count is set back to 20 before the dialog is shown once more.
		new RatingDao(activity).saveRatingCount(20);
		AlertDialog again = latestAlert();
		activity.showRateDial(0);
		waitFor(() -> latestAlert() != again);
		// "Rate it now" also stops the dialog and opens the app's store page.
		press(latestAlert(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(RatingDao.RATING_NOMORE, new RatingDao(activity).getRatingCount());
		assertEquals("market://details?id=com.ixdalio.meteo", shadowOf(activity).getNextStartedActivity().getDataString());

		// The rating row is found by the app's own string for it.
		press(activity, activity.getString(R.string.rating_text));
		assertEquals("market://details?id=com.ixdalio.meteo", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	private static int helpPage(Dialog help) {
		// Each help page is told apart by the resource id its image's background was made from.
		return shadowOf(help.findViewById(R.id.imageView1).getBackground()).getCreatedFromResId();
	}

	@Test
	public void helpShowsItsTwoPagesOnTheFirstLaunchAndAgainFromTheMenu() {
		MeteoActivity activity = AppRun.launch().get();
		AlertDialog first = latestAlert();
		assertTrue(first.isShowing());
		assertEquals(R.drawable.help, helpPage(first));
		// The positive button of page one closes it and shows page two.
		press(first, AlertDialog.BUTTON_POSITIVE);
		AlertDialog second = latestAlert();
		assertFalse(first.isShowing());
		assertEquals(R.drawable.help2, helpPage(second));
		press(second, AlertDialog.BUTTON_POSITIVE);
		assertFalse(second.isShowing());
		// No third dialog follows page two.
		assertTrue(latestAlert() == second);

		press(activity, "Help");
		assertTrue(latestAlert().isShowing());
		assertEquals(R.drawable.help, helpPage(latestAlert()));
	}

	@Test
	public void popupsShowMoreappsThenTheInterstitial() {
		// The stand-in's popups: more apps every 3rd start, the interstitial every 5th (offset by
		// its type, 1), 3 s after the action. Two starts were counted.
		preferences().edit().putBoolean("help_viewed", true).putInt("popup_start_count", 2).commit();
		ActivityController<MeteoActivity> third = AppRun.launch();
		// The tab press is the action after which the popup is shown.
		AppRun.tab(third.get(), R.id.weather_button);
		waitFor(() -> shadowOf(third.get()).peekNextStartedActivity() != null);
		assertEquals(MoreappsActivity.class.getName(), shadowOf(third.get()).getNextStartedActivity().getComponent().getClassName());

		ActivityController<MeteoActivity> fourth = restart(third);
		AppRun.tab(fourth.get(), R.id.weather_button);
		// The next start, the fourth, shows the interstitial; the wait lasts until its close is
		// logged.
		waitFor(() -> logged("OguryInterstitialAd.loadAndShow.onAdClosed.run"));
		assertTrue(logged("OguryInterstitialAd.loadAndShow.onAdDisplayed"));
		// Showing the popup saves its time under the key of item 1.
		assertTrue(preferences().getLong("popup_item_1_last_popup_time", 0) > 0);
	}

	@Test
	public void removeAdsEndsUnpaidAlsoAfterATurnAndRefusesAPurchaseNotSignedWithTheLicenceKey() throws Exception {
		// The device grants the billing permission that the manifest asks for at install.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.android.vending.BILLING");
		ActivityController<MeteoActivity> running = AppRun.launch();
		// The positive button buys the one-year removal and the negative subscribes, as the
		// product names checked below show.
		int[] buttons = { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE,
				AlertDialog.BUTTON_NEGATIVE };
		for (int run = 0; run < buttons.length; run++) {
			int button = buttons[run];
			// The third run comes after the phone is turned to landscape and back.
			if (run == 2) {
				RuntimeEnvironment.setQualifiers("+land");
				running.recreate();
				RuntimeEnvironment.setQualifiers("+port");
				running.recreate();
			}
			// In the last, the stand-in reports the subscription, with a signature that is not the key's.
			if (run == 3) {
				// The purchase JSON names the subscription, carries the present time and a token,
				// and comes with a signature string.
				BillingClient.addPurchaseForTest(BillingClient.SkuType.SUBS, new Purchase("{\"productId\":\"subadsfree\","
						+ "\"purchaseTime\":" + System.currentTimeMillis() + ",\"purchaseToken\":\"t\"}", "c2lnbmVkIGJ5IGFub3RoZXIga2V5"));
			}
			MeteoActivity activity = running.get();
			ViewGroup adLayout = (ViewGroup) activity.findViewById(R.id.ad_layout);
			press(activity, "Remove ads");
			AlertDialog offer = latestAlert();
			assertEquals("China Meteo - Weather forecast without ads | Remove all ads for one year, or subscribe. | Subscribe | One year",
					AppRun.texts(offer.getWindow().getDecorView()));
			press(offer, button);
			waitFor(() -> latestAlert() != offer);
			String ended = AppRun.texts(latestAlert().getWindow().getDecorView());
			// Every run ends in an error dialog naming the product that was asked for.
			assertTrue(ended, ended.startsWith("Error: Error purchasing: purchase of "
					+ (button == AlertDialog.BUTTON_POSITIVE ? "otadsfree" : "subadsfree")));
			assertFalse(activity.userPaid());
			// The ads stay: the ad layout keeps its one child and the menu its "Remove ads" row.
			assertEquals(1, adLayout.getChildCount());
			assertTrue(rowOf(activity, "Remove ads") >= 0);
		}

		// After a restart the app still finds no paid state.
		MeteoActivity restarted = restart(running).get();
		assertFalse(restarted.userPaid());
		assertTrue(rowOf(restarted, "Remove ads") >= 0);
		assertEquals(1, ((ViewGroup) restarted.findViewById(R.id.ad_layout)).getChildCount());
	}

	@Test
	public void bannerAndNativePageShowTheForecastsCascadesAndNoFillMovesOn() {
		// The forecast reply's cascades: banner Smaato, AdMob, DFP; native Leadbolt, Mobfox,
		// Smaato, DFP, whose first two answer "no ad" here.
		MeteoActivity activity = AppRun.launch().get();
		// The banner starts at the first network of the forecast's cascade.
		assertEquals(AdNetwork.SMAATO, bannerNetwork(activity));
		// The loaded banner's text is "Ad".
		waitFor(() -> "Ad".equals(AppRun.texts(activity.findViewById(R.id.ad_layout))));

		Pager pager = AppRun.views(activity, Pager.class).get(0);
		// Jumps straight to the native ad page, without a scroll animation.
		pager.setCurrentItem(Pager.NATIVE_AD_POSITION, false);
		// The native cascade reaches the same network as the banner once its first two networks
		// report no ad.
		waitFor(() -> !AppRun.views(activity, ComboNativeAdView.class).isEmpty()
				&& ((Ad) AppRun.views(activity, ComboNativeAdView.class).get(0).getChildAt(0)).getAdNetwork() == AdNetwork.SMAATO);

		// Smaato has no fill: the details' new banner comes from AdMob, the next network.
		AdSettings.NO_FILL = true;
		// Opening the details builds a new banner, which now goes through the cascade with that
		// network empty.
		AppRun.tab(activity, R.id.details_button);
		waitFor(() -> bannerNetwork(activity) == AdNetwork.ADMOB);
		waitFor(() -> "Ad".equals(AppRun.texts(activity.findViewById(R.id.ad_layout))));
	}
}
