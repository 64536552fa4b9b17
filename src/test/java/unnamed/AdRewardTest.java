/*
 * Tests the ad-reward code of package unnamed under Robolectric. They cover four things: manifest
 * metadata loaded into GreeAdsRewardConfig on the first call only, the overlay's show and close
 * paths (close button or "close" link), the config request sent to a local HTTP server, and the
 * callback given when no advertising ID can be had.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.gree.reward.sdk.RewardListener;
import net.gree.reward.sdk.RewardSession;
import net.gree.reward.sdk.RewardUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AdRewardTest {

	/** Records what the overlay tells its listener. */
	static class Calls implements RewardListener {
		/**
		 * Keeps the listener calls in order, so toString can be compared with the exact sequence,
		 * such as "[show, close]".
		 */
		final List<String> calls = new ArrayList<>();

		public void onShow() {
			calls.add("show");
		}

		public void onClose() {
			calls.add("close");
		}
	}

	@Test
	public void loadConfigReadsTheManifestMetaDataOnce() {
		Context context = RuntimeEnvironment.getApplication();
		Bundle metaData = new Bundle();
		metaData.putBoolean("TEST_MODE", true);
		metaData.putString("SITE_ID", "site-7");
		metaData.putString("SITE_KEY", "key-7");
		metaData.putString("MARKET", "GOOGLE");
		metaData.putInt("MEDIA_ID", 42);
		// Puts the bundle on the package's own ApplicationInfo, which is where loadConfig reads
		// the metadata from.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = metaData;
		GreeAdsRewardConfig.loadConfig(context);
		assertEquals("site-7", GreeAdsRewardConfig.getSiteId());
		assertEquals("key-7", GreeAdsRewardConfig.getSiteKey());
		assertEquals(Market.GOOGLE, GreeAdsRewardConfig.getMarket());
		assertEquals(42, GreeAdsRewardConfig.getMediaId());
		assertTrue(GreeAdsRewardConfig.isTestMode());

		// The second load after the change still gives "site-7", so the values read by the first
		// loadConfig stay fixed.
		metaData.putString("SITE_ID", "site-8");
		GreeAdsRewardConfig.loadConfig(context);
		assertEquals("site-7", GreeAdsRewardConfig.getSiteId());
	}

	@Test
	public void overlayShowsTheMarkupAndClosesByButtonOrPageLink() {
		Activity host = Robolectric.setupActivity(Activity.class);
		RewardOverlayView overlay = new RewardOverlayView(host, 0);
		Calls listener = new Calls();
		overlay.setListener(listener);
		// Loading markup calls onShow right away, before any click.
		overlay.loadHtml("<a href='close'>close</a>");
		assertEquals("[show]", listener.calls.toString());
		ShadowWebView.LoadDataWithBaseURL page = shadowOf(overlay.webView).getLastLoadDataWithBaseURL();
		assertEquals("<a href='close'>close</a>", page.data);
		// The relative href 'close' resolves against this base URL, which is the URL that the
		// close check matches.
		assertEquals(RewardUtils.getBaseUrl(), page.baseUrl);
		// portrait: the slot is layout mode 1
		assertEquals(1, GreeAdsRewardConfig.getAdSlot());

		((ViewGroup) overlay.getChildAt(0)).getChildAt(1).performClick();
		// Clicking the overlay's second child (its close button) calls onClose and finishes the
		// host activity.
		assertEquals("[show, close]", listener.calls.toString());
		assertTrue(host.isFinishing());

		Activity second = Robolectric.setupActivity(Activity.class);
		RewardOverlayView page2 = new RewardOverlayView(second, 2);
		page2.setListener(listener);
		page2.loadHtml("<a href='close'>close</a>");
		// Robolectric's web view loads no pages, so the link's navigation is handed straight to
		// the client.
		shadowOf(page2.webView).getWebViewClient().shouldOverrideUrlLoading(page2.webView, RewardUtils.getBaseUrl() + "close");
		assertEquals("[show, close, show, close]", listener.calls.toString());
		assertTrue(second.isFinishing());
	}

	@Test
	public void configLoaderRequestsTheConfigUrlWithTheSiteId() throws Exception {
		BlockingQueue<String> queries = new ArrayBlockingQueue<>(1);
		// Port 0 lets the system pick a free port, which is read back to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/config", exchange -> {
			// The handler runs on a server thread, so the query goes through a queue. poll waits
			// up to 10 s for it.
			queries.add(exchange.getRequestURI().getQuery());
			byte[] body = "{}".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/config";
			new ConfigLoader(new RewardSession("1", "site-7", "https://live.example/", url)).run();
			// site_id comes before test_mode in the expected query, and "1" is the session's test
			// mode.
			assertEquals("site_id=site-7&test_mode=1", queries.poll(10, TimeUnit.SECONDS));
		} finally {
			server.stop(0);
		}
		// Runs any tasks the loader left on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void advertisingIdIsUnavailableWithoutPlayServices() throws Exception {
		// The callback may come from another thread, so the test waits on a latch for up to 10 s.
		CountDownLatch unavailable = new CountDownLatch(1);
		new AdvertisingIdManager(RuntimeEnvironment.getApplication(), new AdvertisingIdManager.Callback() {
			public void onAvailable(AdvertisingIdClient.Info info) {
			}

			public void onUnavailable() {
				unavailable.countDown();
			}
		}).loadAdvertisingId();
		assertTrue(unavailable.await(10, TimeUnit.SECONDS));
		// After the failure no ID is cached, so getCachedAdvertisingId gives null.
		assertNull(AdvertisingIdManager.getCachedAdvertisingId());
	}
}
