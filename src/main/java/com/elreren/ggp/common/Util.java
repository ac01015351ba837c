package com.elreren.ggp.common;

import android.content.Context;

/**
 * Utility.
 */
public class Util {
    /**
     * Conver Dp to Px.
     *
     * @param dp dp
     * @param context Context
     * @return px
     */
    public static float convertDp2Px(float dp, Context context){
        // density is pixels per dp, e.g. 2.0 turns 16dp into 32px.
        float scale = context.getResources().getDisplayMetrics().density;
        return (dp * scale);
    }

    /**
     * Conver Px to Dp.
     *
     * @param px Px
     * @param context Context
     * @return dp
     */
    public static float convertPx2Dp(int px, Context context){
        float scale = context.getResources().getDisplayMetrics().density;
        // Not rounded, e.g. 33px at density 2.0 gives 16.5dp.
        float dp = px/scale;
        return dp;
    }
}
