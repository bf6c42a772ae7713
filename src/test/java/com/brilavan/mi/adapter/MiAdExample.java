/*
 * Loads a banner and a splash at the same time on app "1001". It then takes the banner through
 * open, close, clear and reopen, and finally destroys the adapter, printing the ADParam status
 * after each step.
 */
package com.brilavan.mi.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.ADSourceParam;
import com.brilavan.ad.common.SDKManager;
import com.xiaomi.ad.mediation.server.MediationServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the ad framework: starts the SDK with a game activity, puts an app's ads into the ad
 * servers' stand-in and drives MMAdapter, printing each outcome. mvn -q test -Dtest=MiAdExample
 */
@RunWith(RobolectricTestRunner.class)
public class MiAdExample {

    @Test
    public void run() throws InterruptedException {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SDKManager.getInstance().init(game);
        MediationServer.put("1001", "banner", "mimo", 1, "Mimo banner");
        MediationServer.put("1001", "splash", "bytedance", 1, "Bytedance splash");
        MMAdapter adapter = new MMAdapter();
        adapter.init(game);
        adapter.loadAdSource(new ADSourceParam("1001"));
        ADParam banner = new ADParam("banner"), splash = new ADParam("splash");
        adapter.loadAD(banner);
        adapter.openSplash(splash, "splash");
        // A splash status past NONE and LOADED means the view was shown (OPENED) or the load
        // failed; LOADED alone comes before the posted view.
        MMAdapterTest.await(() -> banner.getStatus() != ADParam.Status.NONE
                && splash.getStatus() != ADParam.Status.NONE && splash.getStatus() != ADParam.Status.LOADED);
        System.out.println("loadAD: " + banner.getStatus() + ", openSplash: " + splash.getStatus());
        // The container is not attached to the activity, so the banner never appears in the
        // content frame.
        adapter.openAD(banner, new ADContainer(game));
        System.out.println("openAD: " + banner.getStatus());
        adapter.closeAD(banner);
        System.out.println("closeAD: " + banner.getStatus());
        adapter.clearTimeOutAd(banner);
        adapter.openAD(banner, new ADContainer(game));
        // After clearTimeOutAd the title is gone, so this prints OPEN_FAIL.
        System.out.println("openAD after clearTimeOutAd: " + banner.getStatus());
        adapter.onDestroy();
        ViewGroup screen = game.findViewById(android.R.id.content);
        // Expected to print 0, since onDestroy took the splash view out of the content frame.
        System.out.println("onDestroy: ad views left on screen: " + screen.getChildCount());
    }
}
