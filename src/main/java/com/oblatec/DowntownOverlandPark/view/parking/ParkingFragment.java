/*
 * onCreateView inflates the map and caps its zoom. It then waits for the first global layout, when
 * the view has its real width, to work out the scale that fits the map to that width and to zoom
 * to it.
 */
package com.oblatec.DowntownOverlandPark.view.parking;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.oblatec.DowntownOverlandPark.R;
import com.oblatec.DowntownOverlandPark.common.ui.MapImageView;
import com.oblatec.DowntownOverlandPark.common.utilities.Menu;
import com.oblatec.DowntownOverlandPark.view.main.BaseFragment;

/**
 * The parking map: it opens fitted to the screen's width and can be panned, pinched and
 * double-tapped up to MAX_SCALE times that size.
 */
public class ParkingFragment extends BaseFragment {

    private static final float MAX_SCALE = 4f;

    @Override
    public Menu getMenu() {
        return Menu.parking;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.parking_fragment, container, false);

        refreshNavigation();

        final MapImageView mapImageView = (MapImageView) rootView.findViewById(R.id.map_image_view);
        mapImageView.setMaxScale(MAX_SCALE);
        mapImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the initial zoom runs once and not on
                // every later layout.
                mapImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The fit scale is the view's width over the drawable's own width: a
                // 1080-pixel-wide view and a 2160-pixel-wide map give 0.5. This needs the drawable
                // to be set by now. The value is stored in originalScale before zooming.
                mapImageView.originalScale = (float) mapImageView.getWidth() / mapImageView.getDrawable().getIntrinsicWidth();
                mapImageView.zoomToInitialScale(mapImageView.originalScale);
            }
        });
        return rootView;
    }
}
