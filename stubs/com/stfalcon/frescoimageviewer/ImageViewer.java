/*
 * Stand-in for the FrescoImageViewer library (com.stfalcon:frescoimageviewer), which no registry
 * reached here serves: show() opens the image at the start position full screen in a Fresco view,
 * with the overlay view above it, and tells the listeners of the image shown and of dismissal.
 */
package com.stfalcon.frescoimageviewer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

public class ImageViewer {
    private final Dialog dialog;

    public interface OnImageChangeListener {
        void onImageChange(int position);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    private ImageViewer(final Builder<?> builder) {
        Context context = builder.context;
        SimpleDraweeView image = builder.hierarchyBuilder == null
                ? new SimpleDraweeView(context)
                : new SimpleDraweeView(context, builder.hierarchyBuilder.build());
        // Only the start image is shown, with no swiping to the other images in the array, unlike
        // FrescoImageViewer, which pages through every image.
        image.setImageURI(Uri.parse(String.valueOf(builder.images[builder.startPosition])));

        FrameLayout layout = new FrameLayout(context);
        layout.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (builder.overlayView != null) {
            layout.addView(builder.overlayView);
        }

        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(layout);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (builder.onDismissListener != null) {
                    builder.onDismissListener.onDismiss();
                }
            }
        });
    }

    public static class Builder<T> {
        private final Context context;
        private final T[] images;
        private int startPosition;
        private OnImageChangeListener imageChangeListener;
        private OnDismissListener onDismissListener;
        private GenericDraweeHierarchyBuilder hierarchyBuilder;
        private View overlayView;

        public Builder(Context context, T[] images) {
            this.context = context;
            this.images = images;
        }

        public Builder<T> setStartPosition(int position) {
            this.startPosition = position;
            return this;
        }

        public Builder<T> setImageChangeListener(OnImageChangeListener imageChangeListener) {
            this.imageChangeListener = imageChangeListener;
            return this;
        }

        public Builder<T> setOnDismissListener(OnDismissListener onDismissListener) {
            this.onDismissListener = onDismissListener;
            return this;
        }

        public Builder<T> setCustomDraweeHierarchyBuilder(GenericDraweeHierarchyBuilder hierarchyBuilder) {
            this.hierarchyBuilder = hierarchyBuilder;
            return this;
        }

        public Builder<T> setOverlayView(View view) {
            this.overlayView = view;
            return this;
        }

        public ImageViewer show() {
            ImageViewer viewer = new ImageViewer(this);
            viewer.dialog.show();
            if (imageChangeListener != null) {
                // The change listener hears only the start position, once, because this stub
                // cannot page; the library calls it on each page change.
                imageChangeListener.onImageChange(startPosition);
            }
            return viewer;
        }
    }
}
