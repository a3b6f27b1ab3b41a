/*
 * A RelativeLayout used as the overlay above the full-screen image viewer in HelpDetailFragment.
 * Each of its three constructors passes its arguments to the matching RelativeLayout constructor
 * and then calls init.
 */
package com.oblatec.DowntownOverlandPark.view.inbox;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ImageOverlayView extends RelativeLayout {

    private TextView tvDescription;
    private String sharingText;

    public ImageOverlayView(Context context) {
        super(context);
        init();
    }

    public ImageOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
    }


}
