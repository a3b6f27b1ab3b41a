/*
 * Shows the device's camera images in a grid and hands a tapped one to the editor. The list comes
 * from Common.getCameraImagePaths and is given to CameraRollAdapter, so grid positions index the
 * same list. A tap decodes that image at about screen width, rotates it by its EXIF orientation,
 * stores it in the static savedBitmap and opens CameraEditFragment with the CameraRoll image type.
 */
package com.oblatec.DowntownOverlandPark.view.camera;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.oblatec.DowntownOverlandPark.R;
import com.oblatec.DowntownOverlandPark.common.camera.BitmapHelper;
import com.oblatec.DowntownOverlandPark.common.camera.ExifUtil;
import com.oblatec.DowntownOverlandPark.common.camera.ImageData;
import com.oblatec.DowntownOverlandPark.common.utilities.Common;
import com.oblatec.DowntownOverlandPark.common.utilities.Menu;
import com.oblatec.DowntownOverlandPark.view.adapters.CameraRollAdapter;
import com.oblatec.DowntownOverlandPark.view.main.BaseFragment;
import com.oblatec.DowntownOverlandPark.view.main.MainActivity;

import java.util.List;

public class CameraRollFragment extends BaseFragment {
    public static final String CAMERA_IMAGE_TYPE = "ImageType";
    /**
     * Filled once per fragment instance. When the view is rebuilt on return from the back stack,
     * the same list is reused, so newer images appear only in a new instance.
     */
    private List<ImageData> imageDataList;
    /**
     * Static so CameraEditFragment can read it after this fragment is replaced.
     */
    public static Bitmap savedBitmap;

    @Override
    public Menu getMenu() {
        return Menu.cameraRoll;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.camera_roll_fragment, container, false);
        ((MainActivity) getActivity()).mToolbar.setNavigationIcon(R.drawable.menu_icon_back);
        ((MainActivity) getActivity()).mToolbar_title.setText(" CAMERA ROLL ");

        if (imageDataList == null) {
            imageDataList = Common.getCameraImagePaths(getActivity());
        }

        PreferenceManager.getDefaultSharedPreferences(getActivity());
        GridView gridView = (GridView) rootView.findViewById(R.id.camera_roll_grid_view);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                String imagePath = imageDataList.get(position).getPath();
                // Decoded down to about the screen's width. ExifUtil then applies the stored
                // orientation.
                int side = getResources().getDisplayMetrics().widthPixels;
                // Example: on a 1080 px wide screen the image is requested at 1080 by 1080.
                Bitmap scaledBitmap = BitmapHelper.decodeSampledBitmapFromImageData(imageDataList.get(position), side, side);
                savedBitmap = ExifUtil.rotateBitmap(imagePath, scaledBitmap);

                Bundle bundle = new Bundle();
                // Makes CameraEditFragment show this class's savedBitmap instead of the camera's.
                bundle.putString(CAMERA_IMAGE_TYPE, "CameraRoll");

                Fragment fragment = new CameraEditFragment();
                fragment.setArguments(bundle);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.flContent, fragment);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.addToBackStack(null);
                // Added to the back stack so Back returns to this grid.
                ft.commit();
            }
        });

        gridView.setAdapter(new CameraRollAdapter(getActivity(), imageDataList));
        return rootView;
    }
}
