/*
 * Drives MMAdapter end to end under Robolectric. setUp starts SDKManager with a fresh game
 * activity, puts bids for a unique app id into MediationServer, and starts the adapter with that
 * id. Loads answer on pool threads, so the helpers poll ADParam status while idling the main
 * looper, which also runs the posted splash view. The tests then check status, error code and the
 * views left in the container or in the activity's content frame.
 */
package com.brilavan.mi.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.ADSourceParam;
import com.brilavan.ad.common.SDKManager;
import com.xiaomi.ad.mediation.server.MediationServer;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MMAdapterTest {

    /**
     * BIDS in MediationServer is static, so a per-instance id keeps bids from earlier tests out of
     * this one.
     */
    private final String appId = "app-" + System.nanoTime();
    private ViewGroup content;
    private ADContainer container;
    private MMAdapter adapter;

    @Before
    public void setUp() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        content = game.findViewById(android.R.id.content);
        container = new ADContainer(game);
        SDKManager.getInstance().init(game);
        MediationServer.put(appId, "banner", "mimo", 1, "Mimo ad");
        // Two bids on one position: the priority 2 bid outranks the priority 1 bid, which
        // openShowsThePreferredAd relies on.
        MediationServer.put(appId, "banner", "bytedance", 2, "Bytedance ad");
        MediationServer.put(appId, "splash", "mimo", 1, "Splash ad");
        adapter = new MMAdapter();
        assertTrue(adapter.init(game));
        adapter.loadAdSource(new ADSourceParam(appId));
    }

    /** Waits, running what the main thread is handed, until done holds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // A ten-second deadline. Each round runs the tasks posted to the main looper, such as the
        // splash view, then sleeps 20 ms, and the final assert fails the test once time runs out.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private ADParam load(String positionId) throws InterruptedException {
        ADParam adParam = new ADParam(positionId);
        adapter.loadAD(adParam);
        // This waits for any status other than NONE, leaving callers to assert LOADED or LOAD_FAIL
        // themselves.
        await(() -> adParam.getStatus() != ADParam.Status.NONE);
        return adParam;
    }

    private ADParam splash() throws InterruptedException {
        ADParam adParam = new ADParam("game-splash");
        adapter.openSplash(adParam, "splash");
        // This waits for OPENED rather than LOADED, because the view is added in a later
        // main-thread post.
        await(() -> adParam.getStatus() == ADParam.Status.OPENED);
        return adParam;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void loadAdSourceKeepsTheAppIdForLaterLoads() throws InterruptedException {
        assertEquals(ADParam.Status.LOADED, load("banner").getStatus());
        adapter.loadAdSource(new ADSourceParam("another-app"));
        // "another-app" has no bids, so the same position now fails, which shows the app id is
        // read on each load.
        assertEquals(ADParam.Status.LOAD_FAIL, load("banner").getStatus());
    }

    @Test
    public void loadOfAPositionThatNobodyBidsOnFailsWithMinus800() throws InterruptedException {
        ADParam adParam = load("nobody-bids");
        assertEquals(ADParam.Status.LOAD_FAIL, adParam.getStatus());
        // No bids means a group with no tasks, whose failure code reaches the ADParam.
        assertEquals(-800, adParam.getErrorCode());
    }

    @Test
    public void openShowsThePreferredAd() throws InterruptedException {
        ADParam adParam = load("banner");
        adapter.openAD(adParam, container);
        assertEquals(ADParam.Status.OPENED, adParam.getStatus());
        // Child 0 is the TextView that openAD added, carrying the priority 2 bid's title.
        assertEquals("Bytedance ad", text(container.getChildAt(0)));
    }

    @Test
    public void closeTakesTheViewOut() throws InterruptedException {
        ADParam adParam = load("banner");
        adapter.openAD(adParam, container);
        adapter.closeAD(adParam);
        assertEquals(0, container.getChildCount());
        assertEquals(ADParam.Status.CLOSED, adParam.getStatus());
    }

    @Test
    public void splashShowsOverTheActivityUntilTapped() throws InterruptedException {
        ADParam adParam = splash();
        assertEquals("Splash ad", text(content.getChildAt(0)));
        // The click runs the listener from showSplash, which closes the ad synchronously.
        content.getChildAt(0).performClick();
        assertEquals(ADParam.Status.CLOSED, adParam.getStatus());
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void splashFromAppSettingsUsesItsAppId() throws InterruptedException {
        adapter.loadAdSource(new ADSourceParam("another-app"));
        // This overload resets the app id from "another-app" back to appId, so the "splash" bid is
        // found.
        adapter.openSplash(appId, "key", "Game", "splash");
        // The ADParam this overload creates is not returned, so the test waits on the content
        // frame instead.
        await(() -> content.getChildCount() > 0);
        assertEquals("Splash ad", text(content.getChildAt(0)));
    }

    @Test
    public void openFailsOnceTheAdIsCleared() throws InterruptedException {
        ADParam adParam = load("banner");
        // Clearing after a successful load removes the title, so the open that follows cannot find
        // an ad.
        adapter.clearTimeOutAd(adParam);
        adapter.openAD(adParam, container);
        assertEquals(ADParam.Status.OPEN_FAIL, adParam.getStatus());
    }

    @Test
    public void pauseLogsAndDestroyReleasesTheShownAds() throws InterruptedException {
        adapter.onPause();
        // onPause must write this message as the first log under MMAdapter.TAG, which ShadowLog
        // captures.
        assertEquals("==onPause==", ShadowLog.getLogsForTag(MMAdapter.TAG).get(0).msg);
        adapter.openAD(load("banner"), container);
        splash();
        // Both views have the game activity as their context, so onDestroy removes the banner from
        // the container and the splash from the content frame.
        adapter.onDestroy();
        assertEquals(0, container.getChildCount());
        assertEquals(0, content.getChildCount());
    }
}
