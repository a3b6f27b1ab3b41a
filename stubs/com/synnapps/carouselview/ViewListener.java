/* Stand-in for the CarouselView library's com.synnapps.carouselview.ViewListener (see CarouselView.java). */
package com.synnapps.carouselview;

import android.view.View;

public interface ViewListener {
    View setViewForPosition(int position);
}
