package com.xiaomi.ad.mediation.server;

import com.xiaomi.ad.mediation.internal.DspWeight;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A stand-in for the mediation's ad servers and the DSPs behind them, which are not rebuilt here.
 * Whoever hosts the SDK puts in, for an app id and an ad position, each DSP that bids there with
 * its priority and its answer; loads are answered from that alone.
 */
public final class MediationServer {

    /** One DSP's bid on a position: mTitle is its ad's title, or null for no fill. */
    public static final class Bid {
        public final int mPriority;
        public final String mTitle;
        public final List<DspWeight> mWeights;

        Bid(int priority, String title, List<DspWeight> weights) {
            mPriority = priority;
            mTitle = title;
            mWeights = weights;
        }
    }

    private static final Map<String, Map<String, Bid>> BIDS = new ConcurrentHashMap<>();

    public static void put(String appId, String adId, String dsp, int priority, String title, DspWeight... weights) {
        BIDS.computeIfAbsent(appId + "/" + adId, k -> new ConcurrentHashMap<>())
                .put(dsp, new Bid(priority, title, Arrays.asList(weights)));
    }

    /** Each DSP that bids on the position, with its bid: what a load of it answers. */
    public static Map<String, Bid> bids(String appId, String adId) {
        return BIDS.getOrDefault(appId + "/" + adId, Collections.<String, Bid>emptyMap());
    }
}
