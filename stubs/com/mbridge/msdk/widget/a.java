// Stand-in for Mintegral's click listener base (an ad service, not rebuilt here): a click is handed
// to a(View).
package com.mbridge.msdk.widget;

import android.view.View;

public abstract class a implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        a(view);
    }

    protected abstract void a(View view);
}
