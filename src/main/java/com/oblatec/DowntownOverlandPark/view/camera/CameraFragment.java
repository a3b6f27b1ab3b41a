/*
 * Runs the live camera screen: on resume it opens the back camera and puts a PreviewSurfaceView
 * for it into the preview frame, and on pause it removes that view and releases the camera. The
 * switch button swaps between back and front cameras, the flash checkbox sets the open camera's
 * flash mode, and the snap button takes a picture. The captured bytes go to DecodeImageCameraTask
 * with the preview dimensions. Its result is stored in the static savedBitmap, and
 * CameraEditFragment is opened with the Camera image type. Each camera change also writes the
 * current preview sizes to the default shared preferences.
 */
package com.oblatec.DowntownOverlandPark.view.camera;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.oblatec.DowntownOverlandPark.R;
import com.oblatec.DowntownOverlandPark.common.camera.BitmapHelper;
import com.oblatec.DowntownOverlandPark.common.camera.DecodeImageCameraTask;
import com.oblatec.DowntownOverlandPark.common.camera.ImageData;
import com.oblatec.DowntownOverlandPark.common.camera.PreviewSurfaceView;
import com.oblatec.DowntownOverlandPark.common.utilities.Common;
import com.oblatec.DowntownOverlandPark.common.utilities.Menu;
import com.oblatec.DowntownOverlandPark.view.main.BaseFragment;

import java.io.File;
import java.util.ArrayList;

public class CameraFragment extends BaseFragment {
    public static final String CAMERA_IMAGE_TYPE = "ImageType";
    /**
     * Null whenever no camera is open. Every path that opens a camera releases the previous
     * instance first, so at most one Camera is held.
     */
    private Camera camera;
    private FrameLayout cameraPreviewLayout;
    private PreviewSurfaceView previewSurfaceView;
    private ImageButton flashButton;
    private ImageButton snapButton;
    private ImageButton switchCameraButton;
    private ImageView lastImageView;
    private Button photoRollButton;
    /**
     * Decides which camera the switch button opens next, and is passed to the decode task with
     * every picture.
     */
    private boolean backCameraInUse;
    private CheckBox checkBoxToggleFlash;
    private ArrayList<ImageData> imageDataList;
    /**
     * Static so CameraEditFragment can read the processed picture after this fragment is replaced;
     * it keeps the last capture until the next one.
     */
    public static Bitmap savedBitmap;

    @Override
    public Menu getMenu() {
        return Menu.camera;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = getActivity().getLayoutInflater().inflate(R.layout.camera_fragment, container, false);
        cameraPreviewLayout = (FrameLayout) rootView.findViewById(R.id.camera_preview);
        lastImageView = (ImageView) rootView.findViewById(R.id.last_image_view);
        flashButton = (ImageButton) rootView.findViewById(R.id.toggle_flash);

        snapButton = (ImageButton) rootView.findViewById(R.id.cam_image_button_snap);
        snapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no camera open there is nothing to take a picture with.
                if (camera == null) return;
                // Buttons stay disabled while the shot is taken and decoded;
                // onDecodeBitmapCompletion turns them back on.
                enableButtons(false);
                camera.takePicture(null, null, pictureCallback);
            }
        });


        photoRollButton = (Button) rootView.findViewById(R.id.photo_roll_btn);
        photoRollButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the current sizes before the roll screen replaces this one.
                saveCameraSize();
                Fragment fragment = new CameraRollFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.flContent, fragment);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.addToBackStack(null);
                ft.commit();
            }
        });


        checkBoxToggleFlash = (CheckBox) rootView.findViewById(R.id.cam_checkbox_toggle_flash);
        checkBoxToggleFlash.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // With no camera open, only the checkbox state changes; showBackCamera applies it
                // when the back camera next opens.
                if (camera != null) {
                    toggleFlash(isChecked);
                }
            }
        });

        switchCameraButton = (ImageButton) rootView.findViewById(R.id.cam_image_button_switch_camera);
        switchCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableButtons(false);

                // showFrontCamera hides the flash controls, and they are shown again here only
                // when returning to the back camera.
                if (backCameraInUse) {
                    showFrontCamera();
                } else {
                    showBackCamera();
                    toggleFlashButtonVisibility(View.VISIBLE);
                }
                enableButtons(true);
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        toggleFlashButtonVisibility(View.VISIBLE);
        // A fresh back camera is opened on every resume, so a front-camera session comes back on
        // the back camera after the screen is paused.
        showBackCamera();

        try
        {
            // Any failure while loading the thumbnail is logged and ignored so the camera stays
            // usable.
            displayLastUsedImage();
        }
        catch (Exception e)
        {
            Log.d("NLI", "ERROR");
        }

        enableButtons(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The preview view is detached and the camera released so other apps can open it; onResume
        // opens it again.
        removePreview();
        releaseCamera();
    }

    private void enableButtons(boolean enable) {
        switchCameraButton.setEnabled(enable);
        snapButton.setEnabled(enable);
        photoRollButton.setEnabled(enable);
        checkBoxToggleFlash.setEnabled(enable);
    }

    private void showBackCamera() {
        // Released first so only one camera is held at a time.
        releaseCamera();
        camera = getCameraInstance(Camera.CameraInfo.CAMERA_FACING_BACK);

        // If the back camera cannot be opened, no preview is attached and backCameraInUse keeps
        // its old value.
        if (camera != null) {
            if (previewSurfaceView != null) removePreview();
            // The newly opened Camera gets its own parameters, so the checkbox's flash state is
            // written into them again.
            if (checkBoxToggleFlash.isChecked()) toggleFlash(true);
            backCameraInUse = true;
            attachCameraToView();
        }
        saveCameraSize();
    }

    private void showFrontCamera() {
        // On a device with a single camera, the switch leaves the current camera and preview in
        // place and only re-saves the sizes.
        if (Camera.getNumberOfCameras() > 1) {
            releaseCamera();
            camera = getCameraInstance(Camera.CameraInfo.CAMERA_FACING_FRONT);
            backCameraInUse = false;
            removePreview();
            attachCameraToView();
            toggleFlashButtonVisibility(View.INVISIBLE);
        }
        saveCameraSize();
    }

    /**
     * Release the camera
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    private void removePreview() {
        cameraPreviewLayout.removeView(previewSurfaceView);
    }

    /**
     * Attach camera to surface view.
     */
    private void attachCameraToView() {
        // A new surface view is built for each opened camera, so any old one must already be
        // removed from the layout.
        previewSurfaceView = new PreviewSurfaceView(getActivity(), camera);
        cameraPreviewLayout.addView(previewSurfaceView);
        saveCameraSize();
    }

    // store the preview sizes in the default shared preferences
    public void saveCameraSize() {

        // Sizes read 0 until the layout has been measured, for example when this runs from the
        // first onResume before any layout pass.
        Log.d("DEBUG", cameraPreviewLayout.getWidth() + " x " + cameraPreviewLayout.getHeight());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("camera_height", cameraPreviewLayout.getHeight());
        editor.putInt("camera_width", cameraPreviewLayout.getWidth());
        // No preview view exists until a camera has opened; its height then reads 0.
        editor.putInt("camera_preview_height", previewSurfaceView != null ? previewSurfaceView.getHeight() : 0);
        // commit writes synchronously, so the values are stored before this method returns.
        editor.commit();
    }

    // set visibility for both flash buttons
    private void toggleFlashButtonVisibility(int visibility) {
        checkBoxToggleFlash.setVisibility(visibility);
        flashButton.setVisibility(visibility);
    }

    /**
     * The argument is passed straight to Camera.open as the camera index; callers must handle a
     * null result.
     */
    private Camera getCameraInstance(int cameraId) {
        Camera c = null;
        try {
            c = Camera.open(cameraId);
        } catch (Exception e) {
            // Camera is not available (in use or does not exist)
            e.printStackTrace();
        }
        return c; // returns null if camera is unavailable
    }

    /**
     * Requires an open camera, which callers check for. It writes FLASH_MODE_ON or FLASH_MODE_OFF
     * into the camera's parameters and swaps the flash icon to match.
     */
    private void toggleFlash(boolean show) {

        if (isFlashSupported()) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(show ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
            if (show) {
                flashButton.setImageResource(R.drawable.flash_on);
            } else {
                flashButton.setImageResource(R.drawable.flash_off);
            }
            if (show) camera.startPreview();
        }
    }

    private boolean isFlashSupported() {
        PackageManager pm = getActivity().getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            return true;
        } else {
            return false;
        }
    }

    private void displayLastUsedImage() {
        // The list is re-read on each resume, and only its first entry is shown.
        imageDataList = Common.getCameraImagePaths(getActivity());

        if (imageDataList.size() > 0) {
           ImageData imageData = imageDataList.get(0);
           // If that path's file no longer exists, the thumbnail is left unchanged.
           if(new File(imageData.getPath()).exists()){
               // Decoded with 100 by 100 as the requested size so the thumbnail stays small in
               // memory.
               Bitmap lastImage = BitmapHelper.decodeSampledBitmapFromImageData(imageData, 100, 100);
               lastImageView.setImageBitmap(lastImage);
           }
        }
    }

    /**
     * Picture callback
     */
    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            camera.stopPreview();
            if (data != null) {

                // decode image in separate thread to prevent unnecessary UI hanging issues.
                new DecodeImageCameraTask(data, cameraPreviewLayout.getHeight(), previewSurfaceView.getHeight(), cameraPreviewLayout.getWidth(), cameraPreviewLayout.getHeight(), backCameraInUse, new DecodeImageCameraTask.DecodeBitmapListener() {
                    @Override
                    public void onDecodeBitmapCompletion(Bitmap postProcessedBitmap) {

                        // Buttons are re-enabled as soon as the task finishes, even if the
                        // fragment has been left.
                        enableButtons(true);
                        // Stored before the isAdded check, so the bitmap is kept even when no
                        // editor is opened.
                        savedBitmap = postProcessedBitmap;

                        // A screen that was left meanwhile shows nothing more.
                        if (!isAdded()) return;

                        Bundle bundle = new Bundle();
                        // Tells CameraEditFragment to read this class's savedBitmap rather than
                        // the roll's.
                        bundle.putString(CAMERA_IMAGE_TYPE, "Camera");

                        Fragment fragment = new CameraEditFragment();
                        fragment.setArguments(bundle);
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        ft.replace(R.id.flContent, fragment);
                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                        ft.addToBackStack(null);
                        // The app may be in the background by now; the editor shows on return.
                        ft.commitAllowingStateLoss();
                    }
                }).execute();
            }
        }
    };
}
