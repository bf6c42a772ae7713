/*
 * A plain FrameLayout that the framework passes to openAD; MiAdManager adds the ad's TextView into
 * it.
 */
package com.brilavan.ad.common;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The game's view group that an ad is shown in.
 */
public class ADContainer extends FrameLayout {

    public ADContainer(Context context) {
        super(context);
    }
}
