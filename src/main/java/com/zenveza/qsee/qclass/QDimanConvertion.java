package com.zenveza.qsee.qclass;

import android.content.Context;

public class QDimanConvertion {
    /**
     * dp to px with the display density, rounded. For example, 230 dp at density 3.0 gives 690.
     */
    public static int dip2px(Context context, float dpValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
