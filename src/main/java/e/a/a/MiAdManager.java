/*
 * Keeps the adapter's ad state: one app id, plus, for each ADParam instance, the title of the
 * loaded ad and the view showing it. Each outcome is reported back on the ADParam. A load builds a
 * bid group from the app id and position, and its answer arrives on a pool thread. openAd and the
 * splash path turn the stored title into a TextView added to a parent on the main thread.
 * loadAdSource must run first, because each load reads mAppId when it starts.
 */
package e.a.a;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.internal.loader.AdBaseTask;
import com.xiaomi.ad.mediation.internal.loader.load.AdBidLoadTaskGroup;
import com.xiaomi.ad.mediation.internal.loader.load.DspAdLoadTask;
import com.xiaomi.ad.mediation.server.MediationServer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds all of the Mi adapter's ad state: the app id, the loaded ads and the ad views shown.
 * Loads answer on a background thread; views are shown on the main thread.
 */
public class MiAdManager {

    private static final MiAdManager INSTANCE = new MiAdManager();

    /**
     * Volatile because loads read it when they start. A later loadAdSource affects only the loads
     * started after it, as loadAdSourceKeepsTheAppIdForLaterLoads checks.
     */
    private volatile String mAppId;
    /** The title of the ad loaded for each ADParam. */
    private final Map<ADParam, String> mAds = new ConcurrentHashMap<>();
    /**
     * Touched only on the main thread (opens, the posted splash, closes and onDestroy), so a plain
     * HashMap is used, unlike mAds.
     */
    private final Map<ADParam, View> mAdViews = new HashMap<>();

    public static MiAdManager getInstance() {
        return INSTANCE;
    }

    public void loadAdSource(String appId) {
        mAppId = appId;
    }

    public void loadAd(ADParam adParam) {
        load(adParam, adParam.getPositionId(), false);
    }

    /** Bids one load task for each DSP on the position adId and keeps the preferred ad answered. */
    private void load(final ADParam adParam, String adId, final boolean splash) {
        // A fresh group is made per call, so repeated loads of the same ADParam share no tasks;
        // the last load to succeed sets the title.
        final AdBidLoadTaskGroup group = new AdBidLoadTaskGroup(0);
        // One task per DSP that bids on appId/adId, at that bid's priority. With no bids the group
        // is empty, and the group tests expect it to fail with -800.
        for (Map.Entry<String, MediationServer.Bid> bid : MediationServer.bids(mAppId, adId).entrySet()) {
            group.mTasks.add(new DspAdLoadTask(mAppId, adId, bid.getKey(), bid.getValue().mPriority));
        }
        group.execute(new AdBaseTask.AdTaskListener() {
            @Override
            public void onExecuteSuccess(AdBaseTask adTask) {
                // This picks the highest-priority task in group.mRunedTask, because compareTo is
                // reversed. With banner bids at priorities 1 and 2, the priority 2 title wins, as
                // openShowsThePreferredAd expects. On equal priorities, min keeps the first in
                // iteration order.
                DspAdLoadTask best = (DspAdLoadTask) Collections.min(group.mRunedTask);
                mAds.put(adParam, best.getAdTitle());
                adParam.onLoaded();
                if (splash) {
                    // This listener runs on a pool thread, so the splash view is built through the
                    // main looper. onLoaded comes first, so a splash ADParam briefly reads LOADED
                    // before OPENED.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            showSplash(adParam);
                        }
                    });
                }
            }

            @Override
            public void onExecuteFail(AdBaseTask adTask, MMAdError error) {
                // The group's code reaches the ADParam: -800 with no bids, -300 when every task
                // fails, and -200 on timeout.
                adParam.onLoadFail(error.getCode());
            }
        });
    }

    public void openAd(ADParam adParam, ADContainer container) {
        show(adParam, container, container.getContext());
    }

    /**
     * Fails with OPEN_FAIL and null when there is no title, whether the ad never loaded, failed,
     * or was cleared. Otherwise it adds a TextView that fills the parent and remembers it for
     * closeAd and onDestroy.
     */
    private View show(ADParam adParam, ViewGroup parent, Context context) {
        String title = mAds.get(adParam);
        if (title == null) {
            adParam.onOpenFail();
            return null;
        }
        TextView view = new TextView(context);
        view.setText(title);
        parent.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mAdViews.put(adParam, view);
        adParam.onOpened();
        return view;
    }

    private void showSplash(final ADParam adParam) {
        Activity activity = SDKManager.getInstance().getCurrentActivity();
        // The activity's content frame, so the splash covers the whole activity.
        View view = show(adParam, activity.findViewById(android.R.id.content), activity);
        if (view != null) {
            // A tap runs closeAd, which takes the splash out and reports CLOSED.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeAd(adParam);
                }
            });
        }
    }

    /**
     * The view is taken out of the map and out of its parent. CLOSED is reported even when no view
     * was shown.
     */
    public void closeAd(ADParam adParam) {
        View view = mAdViews.remove(adParam);
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        adParam.onClosed();
    }

    /**
     * The ad is loaded from adId, not from the ADParam's position id, and is shown on its own once
     * the load succeeds.
     */
    public void openSplash(ADParam adParam, String adId) {
        load(adParam, adId, true);
    }

    public void openSplash(String appId, String appKey, String appName, String adId) {
        // This overwrites the shared app id, so later loadAd calls also use appId. The ADParam
        // created here takes adId as its position and is not returned.
        loadAdSource(appId);
        openSplash(new ADParam(adId), adId);
    }

    public void clearTimeOutAd(ADParam adParam) {
        // Only the title is dropped: a view already shown stays until closeAd, and the next openAd
        // reports OPEN_FAIL.
        mAds.remove(adParam);
    }

    /** Takes out every ad view shown in the activity and forgets it. */
    public void onDestroy(Activity activity) {
        // Views are compared to the activity by context identity. Removing through the iterator
        // keeps the loop valid while the map shrinks.
        Iterator<View> views = mAdViews.values().iterator();
        while (views.hasNext()) {
            View view = views.next();
            if (view.getContext() == activity) {
                ((ViewGroup) view.getParent()).removeView(view);
                views.remove();
            }
        }
    }
}
