/*
 * Drives the shop's activities under Robolectric against a live HTTP shop server whose base URL
 * comes from the shop.url system property, then checks what each screen shows and what it writes
 * to the local database, cache files, shared preferences and the server profile. Each test first
 * runs setUp, which registers a new email and installs an enabled download provider package. Each
 * test then builds an activity and pumps the main looper with waitFor or idle until background
 * network tasks deliver their results, before asserting on views, started intents, dialogs and
 * activity results. Helpers call the server directly over HTTP, so expected values come from the
 * server rather than from the app's own code.
 */
package com.ralveno.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;


import com.google.gson.Gson;
import com.ralveno.activity.RegisterActivity;
import com.ralveno.billing.IabResult;
import com.ralveno.billing.Purchase;
import com.ralveno.camera.photoeditor.paid.R;
import com.ralveno.constants.StaticVariables;
import com.ralveno.customview.CustomAlertDialogNew;
import com.ralveno.dialog.CoinPurchaseDialog;
import com.ralveno.dialog.FreeCoinsDialog;
import com.ralveno.middlelayer.xml.JsonParser;
import com.ralveno.response.DynamicPack;
import com.ralveno.response.DynamicPackResponse;
import com.ralveno.response.ShopEntity;
import com.ralveno.response.ShopEntityWrapper;
import com.ralveno.shop.adapter.CoinPurchaseAdapter;
import com.ralveno.shop.adapter.FreeCoinAdapter;
import com.ralveno.shop.adapter.ShopListLazyAdapter;
import com.ralveno.shop.db.ShopDbPersister;
import com.ralveno.shop.fragment.ShopListFragment;
import com.ralveno.utils.ShopUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The shop's screens against the stand-in shop server, run as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopUiTest {

	/**
	 * The order matches the action bar's tab indices, because the loop selects tab i and expects
	 * pager item i. Each name is also compared, ignoring case, with a pack's type and with each
	 * page fragment's "tabType" argument.
	 */
	private static final String[] TABS = {"Presets", "Camera", "Frames", "Overlay", "Installed", "Artistic"};

	private Application app;
	private String email;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// System.nanoTime makes the address differ on each run, and the profile helpers pass it as
		// the server profile id, so each test's coin and pack transactions start on their own
		// profile.
		email = "shopui" + System.nanoTime() + "@example.com";
		// commit writes synchronously, so the activities read this email as soon as they are
		// built. coinPurchaseWithoutEmailRegistersFirst removes the key to take the registration
		// path.
		app.getSharedPreferences("Shared_pref_online", 0).edit().putString("RegisteredEmail", email).commit();
		// Enabled by default, so a detail's Download button queues a download unless a test
		// changes the provider.
		installDownloadProvider(true);
	}

	/** The host's system download provider, which DetailPackActivity checks before it queues a download. */
	private void installDownloadProvider(boolean enabled) {
		// The package info is built by hand under the downloads provider's package name. Calling
		// this method again with another flag lets detailRefusesPricedNewerAndOfflinePacks switch
		// the provider between enabled and disabled.
		PackageInfo downloads = new PackageInfo();
		downloads.packageName = "com.android.providers.downloads";
		downloads.applicationInfo = new ApplicationInfo();
		downloads.applicationInfo.packageName = downloads.packageName;
		downloads.applicationInfo.enabled = enabled;
		shadowOf(app.getPackageManager()).installPackage(downloads);
	}

	// ------------------------------------------------------------------ shop tabs

	@Test
	public void shopTabsListTheServersPacksAndARowOpensTheDetail() throws Exception {
		// The catalog is fetched straight from the server and parsed with Gson, so the expected
		// row counts below do not depend on the app's parsing.
		ShopEntity[] catalog = new Gson().fromJson(http("GET", "shopRefresh", null), ShopEntityWrapper.class).getEntities();
		// Marking camera_warm installed before the shop is built means it should appear only on
		// the Installed tab, and the counting rule below expects exactly that.
		new ShopDbPersister(app).UpdateInstalledStatus("camera_warm");
		ShopTabSwipeActivity shop = Robolectric.buildActivity(ShopTabSwipeActivity.class).setup().get();
		final ViewPager pager = (ViewPager) shop.findViewById(R.id.pager);
		// The pager gets its adapter only after the shop has loaded in the background, so the tab
		// checks must wait for it.
		waitFor(() -> pager.getAdapter() != null);
		assertEquals(6, shop.getActionBar().getTabCount());

		for (int tab = 0; tab < TABS.length; tab++) {
			shop.getActionBar().setSelectedNavigationItem(tab);
			idle();
			assertEquals(tab, pager.getCurrentItem());
			ShopListLazyAdapter rows = page(shop, TABS[tab]);
			int expected = 0;
			for (ShopEntity pack : catalog) {
				boolean installed = pack.getPackId().equals("camera_warm");
				// Parsed as: on Installed, count the pack only if it is camera_warm; on any other
				// tab, count it only if it is not installed and its type equals the tab name
				// ignoring case. For example, camera_warm counts toward Installed but not toward
				// Camera.
				if (TABS[tab].equals("Installed") ? installed : !installed && pack.getType().equalsIgnoreCase(TABS[tab]))
					expected++;
			}
			assertEquals(TABS[tab], expected, rows.getCount());
			// Guards against a pass where both the expected and the actual count are zero.
			assertTrue(TABS[tab], expected > 0);
		}

		// Index 1 is the Camera tab in TABS.
		shop.getActionBar().setSelectedNavigationItem(1);
		idle();
		ListView list = pageFragment(shop, "Camera").getListView();
		ShopListLazyAdapter rows = (ShopListLazyAdapter) list.getAdapter();
		View row = rows.getView(0, null, list);
		// The adapter renders each title with three leading spaces.
		assertEquals("   " + rows.getDataList().get(0).getTitle(), ((TextView) row.findViewById(R.id.entity_title)).getText().toString());
		list.performItemClick(row, 0, 0);
		// The detail is started for a result, so the shop can reload its pages when it returns.
		Intent detail = shadowOf(shop).getNextStartedActivityForResult().intent;
		assertEquals(DetailPackActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(rows.getPackId(0), ((ShopEntity) detail.getSerializableExtra("entity")).getPackId());

		// Back from the detail, the pages show the database's new state
		new ShopDbPersister(app).UpdateInstalledStatus(rows.getPackId(0));
		shadowOf(shop).receiveResult(detail, Activity.RESULT_OK, null);
		idle();
		// rows still holds the adapter captured before the result, so its count is the old one,
		// while page looks up the fragment's current adapter, which should have one row fewer.
		assertEquals(rows.getCount() - 1, page(shop, "Camera").getCount());
	}

	@Test
	public void packIdIntentOpensThatPacksDetailDirectlyFromTheCachedShop() throws Exception {
		// The shop refresh service's first run left the shop in the cache file
		try (OutputStream out = new FileOutputStream(new File(app.getCacheDir(), "shop-details-cached.txt"))) {
			// The full catalog is written under the cache file name that the shop reads at
			// start-up.
			out.write(http("GET", "shopRefresh", null).getBytes(StandardCharsets.UTF_8));
		}
		Intent intent = new Intent(app, ShopTabSwipeActivity.class).putExtra("packIdIntent", "camera_sepia");
		final ShopTabSwipeActivity shop = Robolectric.buildActivity(ShopTabSwipeActivity.class, intent).setup().get();
		// The shop starts the pack's detail and then finishes itself, so finishing marks the point
		// where the detail intent exists.
		waitFor(shop::isFinishing);
		Intent detail = shadowOf(shop).getNextStartedActivityForResult().intent;
		ShopEntity entity = (ShopEntity) detail.getSerializableExtra("entity");
		assertEquals("camera_sepia", entity.getPackId());
		assertEquals("Sepia", entity.getTitle());
		// The default "YES" makes the assertion fail if the key was never written.
		assertEquals("NO", app.getSharedPreferences("Shared_pref_online", 0).getString("First_time_refresh", "YES"));
	}

	/** A cached shop file that cannot be read is passed over: the shop is downloaded as without it. */
	@Test
	public void unreadableCachedShopIsDownloadedInstead() throws Exception {
		String catalog = http("GET", "shopRefresh", null);
		try (OutputStream out = new FileOutputStream(new File(app.getCacheDir(), "shop-details-cached.txt"))) {
			// Half of the JSON cannot be parsed, which forces the shop to fall back to
			// downloading.
			out.write(catalog.substring(0, catalog.length() / 2).getBytes(StandardCharsets.UTF_8));
		}
		ShopTabSwipeActivity shop = Robolectric.buildActivity(ShopTabSwipeActivity.class).setup().get();
		final ViewPager pager = (ViewPager) shop.findViewById(R.id.pager);
		waitFor(() -> pager.getAdapter() != null);
		// The downloaded catalog reached the database even though the cache file was unreadable.
		assertEquals("Sepia", new ShopDbPersister(app).getShopEntity("camera_sepia").getTitle());
		// The last dialog shown during the load has been closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("NO", app.getSharedPreferences("Shared_pref_online", 0).getString("First_time_refresh", "YES"));
	}

	// ------------------------------------------------------------------ pack detail

	@Test
	public void freePackDownloadsInstallsAndUninstalls() throws Exception {
		// The sepia pack is expected to unpack into the files directory at Live/FXLive/ followed
		// by the pack's title.
		File effect = new File(app.getFilesDir(), "Live/FXLive/Sepia");
		DetailPackActivity detail = openDetail("camera_sepia");
		assertEquals("Sepia", ((TextView) detail.findViewById(R.id.title_effect)).getText().toString());
		assertEquals("Old-time sepia tones for the live camera.", ((TextView) detail.findViewById(R.id.description_effect)).getText().toString());
		LinearLayout tray = (LinearLayout) detail.findViewById(R.id.presetsTray);
		assertEquals(3, tray.getChildCount());
		final ImageView cover = (ImageView) detail.findViewById(R.id.cover_effect), result = (ImageView) detail.findViewById(R.id.result_effect);
		// shows compares each image's centre pixel with an ARGB value. The images arrive from the
		// server in the background, so the check has to poll.
		waitFor(() -> shows(cover, 0xffcc6633) && shows(result, 0xffaa3333));
		// Tapping the preset thumbnail tagged "Two.png" swaps the result image.
		tray.findViewWithTag("Two.png").performClick();
		waitFor(() -> shows(result, 0xff33aa33));
		Button buy = (Button) detail.findViewById(R.id.buy_effect);
		assertEquals("Download", buy.getText().toString());
		buy.performClick();
		// Clicking Download queues a request with the DownloadManager, then the detail finishes
		// and the database marks the pack PROGRESS.
		long id = queuedDownload();
		waitFor(detail::isFinishing);
		assertEquals("PROGRESS", installedStatus("camera_sepia"));

		// The host's download manager does the transfer and reports it
		ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id));
		File zip = new File(request.getDestination().getPath());
		// The zip is fetched and written to the destination here, doing the transfer the system
		// would otherwise do.
		byte[] bytes = httpBytes(request.getUri().toString());
		try (OutputStream out = new FileOutputStream(zip)) {
			out.write(bytes);
		}
		// Sizes and status are set before the broadcast, so the completion receiver's query
		// already reports a finished transfer.
		request.setTotalSize(bytes.length);
		request.setBytesSoFar(bytes.length);
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		// YES appears only after the zip has been handled, and pack.xml shows that the pack's
		// files were unpacked.
		waitFor(() -> "YES".equals(installedStatus("camera_sepia")));
		assertTrue(new File(effect, "pack.xml").isFile());

		// The detail is reopened with the entity now read from the database, so the button shows
		// UnInstall.
		detail = openDetail("camera_sepia");
		buy = (Button) detail.findViewById(R.id.buy_effect);
		assertEquals("UnInstall", buy.getText().toString());
		buy.performClick();
		// Uninstalling finishes the activity and deletes the files synchronously, so nothing is
		// awaited here.
		assertTrue(detail.isFinishing());
		assertFalse(effect.exists());
		assertEquals("NO", installedStatus("camera_sepia"));
	}

	/** The detail's error path: a download that the host's download manager reports failed leaves the pack not installed. */
	@Test
	public void failedDownloadLeavesThePackNotInstalled() throws Exception {
		// The provider is enabled by setUp, so this click queues a download.
		openDetail("camera_sepia").findViewById(R.id.buy_effect).performClick();
		long id = queuedDownload();
		assertEquals("PROGRESS", installedStatus("camera_sepia"));
		DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		// Only the status is changed; no file is written, and the broadcast then reports a failed
		// transfer.
		shadowOf(shadowOf(manager).getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		waitFor(() -> "NO".equals(installedStatus("camera_sepia")));
		assertFalse(new File(app.getFilesDir(), "Live/FXLive/Sepia").exists());
	}

	@Test
	public void detailRefusesPricedNewerAndOfflinePacks() throws Exception {
		// camera_vintage goes down the premium path and frames_wood the version check; each shows
		// a dialog and the detail stays open.
		assertEquals("Premium Packs are available on updated version. Update the Application now?", buyAndGetDialog("camera_vintage"));
		assertEquals("This pack is not compatible with current Version. Update the Application now?", buyAndGetDialog("frames_wood"));

		// A disabled provider leads to a dialog asking the user to enable it.
		installDownloadProvider(false);
		assertTrue(buyAndGetDialog("presets_soft").startsWith("Click on \"Enable Now\"."));

		// With the provider package removed altogether, the detail shows an error toast instead of
		// a dialog.
		shadowOf(app.getPackageManager()).removePackage("com.android.providers.downloads");
		DetailPackActivity noProvider = openDetail("presets_soft");
		noProvider.findViewById(R.id.buy_effect).performClick();
		waitFor(() -> "Some Error Occured".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(noProvider.isFinishing());

		installDownloadProvider(true);
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app treat the device as offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		DetailPackActivity detail = openDetail("presets_soft");
		detail.findViewById(R.id.buy_effect).performClick();
		waitFor(() -> "Network Not Available".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(detail.isFinishing());
		// None of the refused cases in this test queued a download.
		assertEquals(0, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
	}

	// ------------------------------------------------------------------ dynamic packs

	@Test
	public void dynamicPackListsAndReturnsAnUnlockedItem() {
		DynamicPackActivity dynamic = openDynamic();
		// The scroll row lists two packs; openDynamic leaves the first one selected, and it is
		// unlocked.
		assertEquals(2, ((LinearLayout) dynamic.findViewById(R.id.quotes_scrollView_linearLayout)).getChildCount());
		assertEquals(0, dynamic.dynamicGridAdapter.getPackDetails().getIsLocked());
		GridView grid = (GridView) dynamic.findViewById(R.id.quotes_gridview);
		assertEquals(2, grid.getAdapter().getCount());
		// Tapping an unlocked item saves its image to the cache and returns the path under
		// "tempDynamicItem".
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		waitFor(dynamic::isFinishing);
		String path = shadowOf(dynamic).getResultIntent().getStringExtra("tempDynamicItem");
		assertEquals(app.getCacheDir(), new File(path).getParentFile());
		assertTrue(new File(path).length() > 0);
	}

	/** A type for which the server lists no packs shows no pack, and the screen stays. */
	@Test
	public void dynamicPackWithAnEmptyListShowsNoPack() {
		DynamicPackActivity dynamic = openDynamic();
		// The listener is called directly on the main thread with an empty list, as if the network
		// task had just returned it.
		dynamic.new NetworkRequestCompleteListner().onTaskComplete("{\"dynamicPackList\":[]}");
		assertEquals(0, ((LinearLayout) dynamic.findViewById(R.id.quotes_scrollView_linearLayout)).getChildCount());
		assertEquals(0, ((GridView) dynamic.findViewById(R.id.quotes_gridview)).getAdapter().getCount());
		assertFalse(dynamic.isFinishing());
	}

	@Test
	public void lockedDynamicItemShowsBalanceFreeCoinsAndUnpaidPurchase() throws Exception {
		// The user has spent the starting coins on two other packs
		for (String pack : new String[] {"stickers_premium", "quotes_premium"})
			http("POST", "updateProfile?id=" + email, "{\"coinTransaction\":{},\"packTransaction\":{\"packId\":\"" + pack + "\"}}");
		DynamicPackActivity dynamic = openDynamic();
		((LinearLayout) dynamic.findViewById(R.id.quotes_scrollView_linearLayout)).getChildAt(1).performClick();
		// The second pack is locked, because this profile has already spent its coins.
		assertEquals(1, dynamic.dynamicGridAdapter.getPackDetails().getIsLocked());
		GridView grid = (GridView) dynamic.findViewById(R.id.quotes_gridview);
		// A null view is passed because the locked path does not use the tapped view.
		grid.performItemClick(null, 0, 0);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof DynamicPackActivity.InSufficientBalanceDialog);
		Dialog balance = ShadowDialog.getLatestDialog();
		assertEquals("You have 0coins", ((TextView) balance.findViewById(R.id.dialog_insufficient_balance_text2)).getText().toString());
		// Loading the balance also caches the profile in a file.
		assertTrue(new File(app.getCacheDir(), "profile-data-cached.txt").isFile());

		// button2 opens the free coins offers; the first offer is a video, and none is available
		// here.
		balance.findViewById(R.id.dialog_insufficient_balance_coinpurchase_button2).performClick();
		idle();
		Dialog freeCoins = ShadowDialog.getLatestDialog();
		assertTrue(freeCoins instanceof FreeCoinsDialog);
		ListView offers = (ListView) freeCoins.findViewById(R.id.free_coins_listview);
		offers.performItemClick(null, 0, 0);
		idle();
		assertEquals(app.getString(R.string.no_video_available), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// A social offer is taken once
		int offered = new FreeCoinAdapter(app).getCount();
		grid.performItemClick(null, 0, 0);
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_insufficient_balance_coinpurchase_button2).performClick();
		idle();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.free_coins_listview)).performItemClick(null, 1, 0);
		// Taking that offer stores a YES flag in shared preferences, and a fresh adapter then
		// lists one offer fewer.
		assertEquals("YES", app.getSharedPreferences("Shared_pref_online", 0).getString("likedOnFacebook", "NO"));
		assertEquals(offered - 1, new FreeCoinAdapter(app).getCount());

		// Billing answers unpaid: nothing owned, nothing consumed, the wait ends
		grid.performItemClick(null, 0, 0);
		idle();
		// button1 starts the paid coin purchase through the billing helper.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_insufficient_balance_coinpurchase_button1).performClick();
		idle();
		assertNotNull(dynamic.mHelper);
		// The connecting spinner has either never been created or has already been closed.
		assertTrue(dynamic.pdConnecting == null || !dynamic.pdConnecting.isShowing());
		// The coin picker lists the SKUs asked for; a pick ends in the unpaid answer
		assertTrue(ShadowDialog.getLatestDialog() instanceof CoinPurchaseDialog);
		ListView skus = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.coin_purchase_listview);
		// The picker has one row per SKU, in the same order as ShopUtils.getSkuList.
		assertEquals(ShopUtils.getSkuList().size(), skus.getAdapter().getCount());
		for (int i = 0; i < skus.getAdapter().getCount(); i++)
			assertEquals(ShopUtils.getSkuList().get(i), ((CoinPurchaseAdapter) skus.getAdapter()).getSkuDetailList().get(i).getSku());
		skus.performItemClick(null, 1, 0);
		idle();
		// Billing answers that the purchase was not paid, so an error alert is shown and the
		// balance stays at zero.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Error purchasing"));
		assertEquals(0, profileCoins());
	}

	@Test
	public void lockedDynamicItemBoughtWithCoinsIsUnlockedAndReturned() throws Exception {
		DynamicPackActivity dynamic = openDynamic();
		((LinearLayout) dynamic.findViewById(R.id.quotes_scrollView_linearLayout)).getChildAt(1).performClick();
		// The id of the locked pack, used to check the server profile and the cache after the
		// purchase.
		String packId = dynamic.dynamicGridAdapter.getPackDetails().getPackId();
		GridView grid = (GridView) dynamic.findViewById(R.id.quotes_gridview);
		grid.performItemClick(null, 0, 0);
		// A new profile still has its starting coins, so the sufficient balance dialog appears.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof DynamicPackActivity.SufficientBalanceDialog);
		long coins = profileCoins();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sufficient_balance_purchase_button).performClick();
		// pdConnecting is set back to null once the purchase completes.
		waitFor(() -> dynamic.pdConnecting == null);
		// The price is a string in the pack details; a balance of 100 with price "30" would have
		// to leave 70.
		assertEquals(coins - Integer.parseInt(dynamic.dynamicGridAdapter.getPackDetails().getPrice()), profileCoins());
		assertTrue(http("GET", "profile?id=" + email, null).contains(packId));
		// The cached dynamic list for Camera is rewritten, with the bought pack now unlocked.
		DynamicPackResponse cached = new JsonParser<DynamicPackResponse>().DeSerialize(
				app.getCacheDir() + "/" + StaticVariables.getDynamicCacheName("Camera"), DynamicPackResponse.class);
		for (DynamicPack pack : cached.getDynamicPackList())
			if (pack.getPackId().equals(packId))
				assertEquals(0, pack.getIsLocked());

		// Tapping the item again returns it the way an unlocked item is returned.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		waitFor(dynamic::isFinishing);
		assertTrue(new File(shadowOf(dynamic).getResultIntent().getStringExtra("tempDynamicItem")).length() > 0);
	}

	// ------------------------------------------------------------------ dynamic overlays

	@Test
	public void dynamicOverlayReturnsThePickedOverlayOrNothing() {
		DynamicOverlayActivity overlay = Robolectric.buildActivity(DynamicOverlayActivity.class).setup().get();
		final GridView grid = (GridView) overlay.findViewById(R.id.overlay_gridview);
		waitFor(() -> grid.getAdapter().getCount() > 0);
		assertEquals(2, ((LinearLayout) overlay.findViewById(R.id.overlay_scrollView_linearLayout)).getChildCount());
		// Item 1 is saved as vignette_50.png in the cache directory.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 0);
		waitFor(overlay::isFinishing);
		String path = shadowOf(overlay).getResultIntent().getStringExtra("tempOverlayItem");
		assertEquals(new File(app.getCacheDir(), "vignette_50.png"), new File(path));
		assertTrue(new File(path).length() > 0);

		DynamicOverlayActivity back = Robolectric.buildActivity(DynamicOverlayActivity.class).setup().get();
		// Going back without a pick still gives RESULT_OK, but with an empty path, which is how a
		// caller sees that nothing was picked.
		back.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(back).getResultCode());
		assertEquals("", shadowOf(back).getResultIntent().getStringExtra("tempOverlayItem"));
	}

	/** Offline, or with an empty reply, the cached overlays stay on screen after the alert. */
	@Test
	public void dynamicOverlayKeepsTheCachedOverlaysWhenTheRefreshFails() throws Exception {
		// The overlay cache is filled from the server, so the screen has overlays to show before
		// any refresh.
		try (OutputStream out = new FileOutputStream(new File(app.getCacheDir(), "overlay-data-cached.txt"))) {
			out.write(http("GET", "getDynamicOverlays", null).getBytes(StandardCharsets.UTF_8));
		}
		// The current time in milliseconds is stored as the last dynamic refresh time.
		app.getSharedPreferences("Shared_pref_online", 0).edit().putLong("lastDynamicRefreshTime", System.currentTimeMillis()).commit();
		DynamicOverlayActivity overlay = Robolectric.buildActivity(DynamicOverlayActivity.class).setup().get();
		GridView grid = (GridView) overlay.findViewById(R.id.overlay_gridview);
		// A null reply and an empty reply each raise an alert; closing it with the neutral button
		// leaves the screen open.
		for (String reply : new String[] {null, ""}) {
			overlay.new NetworkRequestCompleteListner().onTaskComplete(reply);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			idle();
			assertFalse(overlay.isFinishing());
		}
		assertTrue(grid.getAdapter().getCount() > 0);
	}

	// ------------------------------------------------------------------ more results

	@Test
	public void moreResultsListsThePacksResults() {
		Intent intent = new Intent(app, MoreResultsActivity.class).putExtra("packId", "camera_sepia");
		MoreResultsActivity more = Robolectric.buildActivity(MoreResultsActivity.class, intent).setup().get();
		final ListView list = more.getListView();
		waitFor(() -> list.getAdapter().getCount() > 0);
		// The server has five results for camera_sepia, and index 4 is the last row.
		assertEquals(5, list.getAdapter().getCount());
		View row = list.getAdapter().getView(4, null, list);
		assertEquals("More two", ((TextView) row.findViewById(R.id.more_result_entity_title)).getText().toString());

		// An answer that is not JSON, such as a proxy's page, shows that no data was found
		more.new NetworkRequestCompleteListner().onTaskComplete("<html><body>Sign in to the network</body></html>");
		// The page that is not JSON ends in a no_data_found alert rather than an exception.
		assertEquals(app.getString(R.string.no_data_found), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** Leaving the screen while the results load closes the spinner. */
	@Test
	public void moreResultsLeftWhileLoadingClosesTheSpinner() {
		// The executor drops every task, so the request never completes and the spinner stays up
		// until the activity goes away.
		ShadowPausedAsyncTask.overrideExecutor(request -> { });  // the request is still running
		Intent intent = new Intent(app, MoreResultsActivity.class).putExtra("packId", "camera_sepia");
		ActivityController<MoreResultsActivity> controller = Robolectric.buildActivity(MoreResultsActivity.class, intent).setup();
		Dialog spinner = controller.get().pd;
		assertTrue(spinner.isShowing());
		// The lifecycle runs through pause, stop and destroy, as happens when the user leaves the
		// screen.
		controller.pause().stop().destroy();
		assertFalse(spinner.isShowing());
	}

	// ------------------------------------------------------------------ coin purchase

	@Test
	public void coinPurchaseShowsCoinsAndCreditsAConsumedPurchase() {
		CoinPurchaseActivity coins = Robolectric.buildActivity(CoinPurchaseActivity.class).setup().get();
		idle();
		// The placeholder texts shown before the balance has loaded.
		assertEquals("You have : ", ((TextView) coins.findViewById(R.id.textview_my_coins)).getText().toString());
		assertEquals(" -", ((TextView) coins.findViewById(R.id.textview_my_coins_detail)).getText().toString());
		// An email is registered, so no registration screen is started.
		assertEquals(null, shadowOf(coins).getNextStartedActivity());

		// A consumed purchase of 1300 coins is credited in full
		Purchase purchase = new Purchase();
		purchase.setmSku("1300_coins");
		// The consume listener is called directly with response code 0, as billing would report a
		// finished consume.
		coins.mConsumeFinishedListener.onConsumeFinished(purchase, new IabResult(0, "ok"));
		final TextView detail = (TextView) coins.findViewById(R.id.textview_my_coins_detail);
		waitFor(() -> !detail.getText().toString().equals(" -"));
		// 1340 is the 1300 coins credited plus the 40 that this new profile holds before the
		// credit.
		assertEquals(" 1340", detail.getText().toString());
	}

	@Test
	public void coinPurchaseWithoutEmailRegistersFirst() {
		// Removing the key leaves the app with no registered email.
		app.getSharedPreferences("Shared_pref_online", 0).edit().remove("RegisteredEmail").commit();
		CoinPurchaseActivity coins = Robolectric.buildActivity(CoinPurchaseActivity.class).setup().get();
		Intent next = shadowOf(coins).getNextStartedActivityForResult().intent;
		assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
	}

	// ------------------------------------------------------------------ helpers

	private DetailPackActivity openDetail(String packId) throws Exception {
		// The catalog is fetched only when the pack is missing, so statuses written earlier in a
		// test (PROGRESS, YES) are what a reopened detail receives.
		ShopDbPersister db = new ShopDbPersister(app);
		if (db.getShopEntity(packId) == null)
			db.PersistRows(http("GET", "shopRefresh", null));
		Intent intent = new Intent(app, DetailPackActivity.class).putExtra("entity", db.getShopEntity(packId));
		return Robolectric.buildActivity(DetailPackActivity.class, intent).setup().get();
	}

	/**
	 * Clicks Download and waits for the refusal dialog. It asserts that the detail stays open and
	 * returns the dialog's message.
	 */
	private String buyAndGetDialog(String packId) throws Exception {
		DetailPackActivity detail = openDetail(packId);
		detail.findViewById(R.id.buy_effect).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomAlertDialogNew);
		assertFalse(detail.isFinishing());
		return ((CustomAlertDialogNew) ShadowDialog.getLatestDialog()).getMessage();
	}

	private DynamicPackActivity openDynamic() {
		Intent intent = new Intent(app, DynamicPackActivity.class).putExtra("DynamicItem", "Camera");
		final DynamicPackActivity dynamic = Robolectric.buildActivity(DynamicPackActivity.class, intent).setup().get();
		// The grid adapter's pack details are set only after the dynamic list has loaded in the
		// background.
		waitFor(() -> dynamic.dynamicGridAdapter.getPackDetails() != null);
		return dynamic;
	}

	/** Waits for DetailPackActivity to queue a download with Android's DownloadManager; returns its id. */
	private long queuedDownload() {
		DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		waitFor(() -> shadowOf(manager).getRequestCount() > 0);
		// All queued downloads are queried and the loop keeps the last row's id. The waitFor above
		// ensures there is at least one row, so -1 is not returned.
		android.database.Cursor queued = manager.query(new DownloadManager.Query());
		long id = -1;
		while (queued.moveToNext())
			id = queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID));
		queued.close();
		return id;
	}

	/** Whether the view shows one of the server's plain-coloured images, of that colour. */
	private static boolean shows(ImageView view, int color) {
		// A placeholder, or no drawable at all, gives false, so waitFor keeps polling until the
		// real bitmap arrives.
		if (!(view.getDrawable() instanceof BitmapDrawable))
			return false;
		Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// Only the centre pixel is sampled, which is enough for single-colour images.
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) == color;
	}

	private String installedStatus(String packId) {
		ShopEntity entity = new ShopDbPersister(app).getShopEntity(packId);
		// Null when the pack is not in the database.
		return entity == null ? null : entity.getInstalled();
	}

	private long profileCoins() throws Exception {
		String profile = http("GET", "profile?id=" + email, null);
		// The profile JSON is parsed with Gson to read the coin balance.
		return new Gson().fromJson(profile, com.ralveno.shop.response.ProfileResponse.class).getProfile().getCoinBalance();
	}

	private static ShopListLazyAdapter page(ShopTabSwipeActivity shop, String tab) {
		return (ShopListLazyAdapter) pageFragment(shop, tab).getListAdapter();
	}

	private static ShopListFragment pageFragment(ShopTabSwipeActivity shop, String tab) {
		// Page fragments are matched by their "tabType" argument; if no page matches, an
		// AssertionError is thrown.
		for (Fragment f : shop.getSupportFragmentManager().getFragments())
			if (f instanceof ShopListFragment && tab.equals(f.getArguments().getString("tabType")))
				return (ShopListFragment) f;
		throw new AssertionError("no page " + tab);
	}

	private static void idle() {
		// Advances the paused main looper's clock by 50 ms and runs the tasks that fall due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Runs the main looper until the condition holds; network tasks finish on background threads. */
	private static void waitFor(BooleanSupplier condition) {
		// The 20-second limit uses wall-clock time, because background network threads run in real
		// time.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			idle();
			try {
				// Sleeping lets the background threads make progress before the looper is pumped
				// again.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private static String http(String method, String path, String body) throws Exception {
		// The path is appended as is, so shop.url must end with its own "/".
		String base = System.getProperty("shop.url");
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		c.setRequestMethod(method);
		// A JSON body is sent only when one is given; GET calls pass null.
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		}
		// The reply is decoded as UTF-8; an error status makes getInputStream throw, which fails
		// the test.
		return new String(read(c.getInputStream()), StandardCharsets.UTF_8);
	}

	private static byte[] httpBytes(String url) throws Exception {
		// Used for the download URI, which is already a full URL.
		return read(new URL(url).openStream());
	}

	private static byte[] read(InputStream in) throws Exception {
		// try-with-resources closes the stream once it has been read to the end.
		try (InputStream stream = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			// Copies the stream in 8 KiB chunks.
			while ((n = stream.read(buffer)) > 0)
				out.write(buffer, 0, n);
			return out.toByteArray();
		}
	}
}
