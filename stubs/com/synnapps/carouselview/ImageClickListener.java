/* Stand-in for the CarouselView library's com.synnapps.carouselview.ImageClickListener (see CarouselView.java). */
package com.synnapps.carouselview;

public interface ImageClickListener {
    void onClick(int position);
}
