/*
 * Lets the user lay one of eleven decorative frames over a captured or chosen picture, then passes
 * the combined result on. When the picture view is first laid out, it shows the bitmap that
 * CameraRollFragment or CameraFragment left in its static field, chosen by the ImageType argument.
 * Thumbnails built in createMaskImageViews call showMaskImage, which loads the matching frame
 * drawable into the overlay view, either stretched or placed with a scale matrix. The Next menu
 * item renders the whole preview layout, picture plus overlay, into the static savedBitmap and
 * opens CameraShareFragment.
 */
package com.oblatec.DowntownOverlandPark.view.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.oblatec.DowntownOverlandPark.R;
import com.oblatec.DowntownOverlandPark.common.camera.BitmapHelper;
import com.oblatec.DowntownOverlandPark.common.camera.CustomImageView;
import com.oblatec.DowntownOverlandPark.common.utilities.Menu;
import com.oblatec.DowntownOverlandPark.view.main.BaseFragment;
import com.oblatec.DowntownOverlandPark.view.main.MainActivity;

public class CameraEditFragment extends BaseFragment {
    public static final String CAMERA_IMAGE_TYPE = "ImageType";
    /**
     * Holds the rendered preview from the last Next tap. It is static, so it outlives this
     * fragment instance and stays set until the next Next tap replaces it.
     */
    public static Bitmap savedBitmap;
    private LinearLayout maskImageContainer;
    private static final int MASK_THUMB_WIDTH = 94;
    private static final int MASK_THUMB_HEIGHT = 94;
    private static final int MASK_THUMB_PADDING = 1;
    private static final int MASK_THUMB_MARGIN = 6;
    private int frameID;
    private RelativeLayout framePreviewLayout;
    private ImageView clickedPictureImageView;
    private CustomImageView maskImageView;
    /**
     * True until a matrix-placed frame has been positioned. showMaskImage sets it back to true
     * only for the stretched frames, so moving between two matrix frames keeps the first one's
     * scale and offset.
     */
    private boolean displayImageInTheCentre = true;

    @Override
    public Menu getMenu() {
        return Menu.cameraEdit;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment and the Next item never appears.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.camera_edit_fragment, container, false);

        ((MainActivity) getActivity()).mToolbar.setNavigationIcon(R.drawable.menu_icon_back);

        framePreviewLayout = (RelativeLayout) rootView.findViewById(R.id.edit_image_frame_preview);
        clickedPictureImageView = (ImageView) rootView.findViewById(R.id.edit_image_view_picture);
        maskImageView = (CustomImageView) rootView.findViewById(R.id.edit_image_image_mask);
        maskImageContainer = (LinearLayout) rootView.findViewById(R.id.edit_image_mask_image_container);

        ImageView removeMaskImage = (ImageView) rootView.findViewById(R.id.edit_remove_mask_thumb);
        removeMaskImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the bitmap hides the overlay but leaves the view in the preview layout,
                // so a later thumbnail tap can remove and re-add it as usual.
                frameID = 0;
                maskImageView.setImageBitmap(null);
            }
        });

        clickedPictureImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Set the picture once the view has been laid out, then stop listening
                if("CameraRoll".equals(getArguments().getString(CAMERA_IMAGE_TYPE))) {
                    clickedPictureImageView.setImageBitmap(CameraRollFragment.savedBitmap);
                } else {
                    // Any type other than CameraRoll lands here and shows the camera's static
                    // bitmap. The arguments bundle must be set, since the check above calls
                    // getString on it.
                    clickedPictureImageView.setImageBitmap(CameraFragment.savedBitmap);
                }

                // Removing the listener makes this run once; otherwise later layout passes, such
                // as those caused by re-adding the overlay, would reset the picture each time.
                clickedPictureImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        createMaskImageViews();

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(android.view.Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.camera_edit, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Fragment fragment;

        switch (item.getItemId()) {
            case R.id.next:
                // The layout is rendered as currently drawn, so the chosen frame and its matrix
                // position are baked into this single bitmap.
                savedBitmap = BitmapHelper.createBitmapFromView(getContext(), framePreviewLayout);

                fragment = new CameraShareFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.flContent, fragment);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.addToBackStack(null);
                ft.commit();
                return true;
            default:
                ((MainActivity)getActivity()).mToolbar_title.setText(Menu.camera.title().toUpperCase());
                return super.onOptionsItemSelected(item);
        }
    }

    private void createMaskImageViews() {
        // Builds thumbnails 1 to 11 from drawables named frame_thumb_1 to frame_thumb_11. Each tag
        // holds the zero-based index as a string, and both click paths add one to it to get the
        // drawable number.
        for (int i = 0; i < 11; i++) {
            ImageView imageView = new ImageView(getContext());
            int id = i+1;
            imageView.setImageResource(getResourceID("frame_thumb_" + id));
            imageView.setTag(String.valueOf(i));

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    convertDpToPixels(MASK_THUMB_WIDTH),
                    convertDpToPixels(MASK_THUMB_HEIGHT)
            );
            // Sizes go through convertDpToPixels so thumbnails keep the same physical size on
            // every density. The right margin spaces them along the strip, and the 1 dp padding
            // lets the green background show as a border.
            layoutParams.setMargins(0, 0, convertDpToPixels(MASK_THUMB_MARGIN), 0);
            imageView.setPadding(convertDpToPixels(MASK_THUMB_PADDING), convertDpToPixels(MASK_THUMB_PADDING), convertDpToPixels(MASK_THUMB_PADDING), convertDpToPixels(MASK_THUMB_PADDING));
            imageView.setLayoutParams(layoutParams);
            imageView.setBackgroundColor(getResources().getColor(R.color.appSeafoamGreenColor));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tag "0" gives frameID 1, matching the frame_1 drawable that showMaskImage
                    // loads for the same tap.
                    frameID = Integer.parseInt((String) v.getTag()) + 1;
                    showMaskImage(v);
                }
            });
            maskImageContainer.addView(imageView);
        }
    }

    private void showMaskImage(View v) {
        // The overlay is taken out and added back at the end so that it is the last child and is
        // drawn above the picture.
        framePreviewLayout.removeView(maskImageView);
        int position = Integer.parseInt((String) v.getTag()) + 1;
        int imageID = getResourceID("frame_" + position);

        // Frames 1, 2, 3, 10 and 11 are stretched to fill the view, the view is disabled, and
        // centring is re-armed for the next matrix frame. This branch keeps whatever layout params
        // the view already has.
        if(position == 1 || position == 2 || position == 3 || position == 10 || position == 11){
            displayImageInTheCentre = true;
            maskImageView.setEnabled(false);
            maskImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        else{
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
            maskImageView.setEnabled(true);
            maskImageView.setLayoutParams(layoutParams);
            maskImageView.setScaleType(ImageView.ScaleType.MATRIX);
            // Decoded only to read its width and height for the matrix; the view itself is filled
            // from the resource id further down.
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), imageID);

            if (displayImageInTheCentre) {
                Matrix m = new Matrix();
                // Scales so the frame's width matches the view's. Example: a view 1080 px wide and
                // a bitmap 540 px wide give 2.0.
                float scaleWidth = getScaleFactor(maskImageView.getWidth(), bmp.getWidth());

                m.postScale(scaleWidth,scaleWidth);

                // The height difference is divided by 20 in integer arithmetic before the float
                // division by the scale. Example: view 1080 px high, bitmap 540 px gives 540 / 20
                // = 27, then 27 / 2.0 = 13.5 px downward.
                m.postTranslate(0,(maskImageView.getHeight() - bmp.getHeight()) / 20 / scaleWidth);

                maskImageView.setImageMatrix(m);
                // Also hands the matrix to CustomImageView through its own setter, so it holds the
                // same transform the image is drawn with.
                maskImageView.setMatrix(m);
                displayImageInTheCentre = false;
            }
        }
        maskImageView.setImageResource(imageID);
        framePreviewLayout.addView(maskImageView);
    }

    public int convertDpToPixels(int dp){
        // Uses 160 dpi as the baseline and truncates. Example: 94 dp at 480 dpi is 94 × 3 = 282
        // px, and 1 dp at 240 dpi is 1.5, truncated to 1.
        return (int) (dp * (getActivity().getResources().getDisplayMetrics().densityDpi / 160.0f));
    }

    private int getResourceID(String variableName){
        // Looks up a drawable by name in this app's package at run time; Resources.getIdentifier
        // returns 0 when none matches.
        return getResources().getIdentifier(variableName, "drawable", getActivity().getPackageName());
    }

    private float getScaleFactor(int targetSize, int bitmapSize){
        // Float division keeps the fraction; a bitmapSize of 0 yields infinity or NaN rather than
        // an exception.
        return  (float)targetSize/(float)bitmapSize;
    }
}
