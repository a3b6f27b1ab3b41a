/*
 * Binds Realm Message records to ListView rows showing the send date and time in upper case, the
 * HTML message body with tappable links, and an optional photo. A link tap opens the link through
 * an ACTION_VIEW intent, and a photo tap opens the photo in a full-screen ImageViewer assembled by
 * showPicker and the helper methods below it. Backgrounds alternate white and light blue, and the
 * photo view's size is reset on every bind so recycled rows match their message.
 */
package com.oblatec.DowntownOverlandPark.view.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.oblatec.DowntownOverlandPark.R;
import com.oblatec.DowntownOverlandPark.common.interfaces.SpannableTextClickListener;
import com.oblatec.DowntownOverlandPark.common.utilities.Common;
import com.oblatec.DowntownOverlandPark.common.utilities.Constant;
import com.oblatec.DowntownOverlandPark.data.Message;
import com.oblatec.DowntownOverlandPark.view.inbox.ImageOverlayView;
import com.squareup.picasso.Picasso;
import com.stfalcon.frescoimageviewer.ImageViewer;

import io.realm.OrderedRealmCollection;
import io.realm.RealmBaseAdapter;

public class InboxAdapter extends RealmBaseAdapter<Message> implements ListAdapter {

    /**
     * Used to start link intents, read resources and screen density, load images and build the
     * image viewer.
     */
    private Context context;

    public InboxAdapter(OrderedRealmCollection<Message> adapterData, Context context) {
        super(adapterData);
        this.context = context;
    }

    private static class ViewHolder {
        LinearLayout linearLayout;
        TextView dateTextView;
        TextView timeTextView;
        TextView textView;
        SimpleDraweeView photoView;
    }

    public View getView(final int innerPosition, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.inbox_cell, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linearlayout);
            viewHolder.dateTextView = (TextView) convertView.findViewById(R.id.date_text_view);
            viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.time_text_view);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.text_view);
            viewHolder.photoView = (SimpleDraweeView) convertView.findViewById(R.id.photo_view);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (adapterData != null) {
            Message message = adapterData.get(innerPosition);
            // Both labels read the message's local send time, formatted with the shared formats in
            // Constant and upper-cased before display.
            viewHolder.dateTextView.setText(Constant.longestDateFormat.format(message.getLocalSendAt()).toUpperCase());
            viewHolder.timeTextView.setText(Constant.timeFormat12Hours.format(message.getLocalSendAt()).toUpperCase());

            // The body is parsed as HTML first. The parsed text and the click listener below go to
            // Common.stripUnderlinesWithClickableSpan, and the TextView shows the Spannable it
            // returns.
            SpannableString stringWithClick = new SpannableString(Html.fromHtml(message.getMessage()));
            Spannable spannable = Common.stripUnderlinesWithClickableSpan(new SpannableTextClickListener() {
                @Override
                public void onClick(View v, String url) {
                    if (!url.startsWith("dtop://") && !url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("tel:") && !url.startsWith("mailto:"))
                        url = "http://" + url;

                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    context.startActivity(i);
                }
            }, stringWithClick);

            viewHolder.textView.setText(spannable);
            int viewColor = innerPosition % 2 == 0 ? R.color.white : R.color.appLightBlue;

            viewHolder.linearLayout.setBackgroundColor(context.getResources().getColor(viewColor));
            // LinkMovementMethod makes the TextView pass touches to its clickable spans; without
            // it the links would show but not respond.
            MovementMethod method = LinkMovementMethod.getInstance();
            viewHolder.textView.setMovementMethod(method);

            // Sizes are dp values multiplied by density: at density 2.0 a photo is 320 px tall,
            // with 30 px side margins and a 14 px top margin.
            float scalar = context.getResources().getDisplayMetrics().density;
            String photoUrl = message.getPhotoUrl();

            LinearLayout.LayoutParams params;

            if (!photoUrl.isEmpty()) {
                params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        (int) (160 * scalar));
                params.setMargins((int) (15 * scalar), (int) (7 * scalar) , (int) (15 * scalar), 0);

                Picasso.with(context)
                        .load(photoUrl)
                        .fit()
                        .centerCrop()
                        .into(viewHolder.photoView);

                viewHolder.photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // innerPosition is captured at bind time, so a tap opens the photo of the
                        // message bound at that position.
                        showPicker(innerPosition);
                    }
                });

                viewHolder.photoView.setImageURI(Uri.parse(photoUrl));
            } else {
                // With no photo the view gets height 0 and no top margin, which collapses it while
                // keeping the side margins; a recycled row that showed a photo collapses as well.
                params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        0);
                params.setMargins((int) (15 * scalar), 0, (int) (15 * scalar), 0);
            }

            viewHolder.photoView.setLayoutParams(params);
        }

        return convertView;
    }

    // Shows the message photo in a full-screen image viewer
    private void showPicker(int position) {
        String[] photos = {
                adapterData.get(position).getPhotoUrl(),
        };

        ImageOverlayView overlayView = new ImageOverlayView(context);

        new ImageViewer.Builder(context, photos)
                .setStartPosition(0)
                .setImageChangeListener(getImageChangeListener())
                .setOnDismissListener(getDismissListener())
                .setCustomDraweeHierarchyBuilder(getHierarchyBuilder())
                .setOverlayView(overlayView)
                .show();
    }

    private ImageViewer.OnImageChangeListener getImageChangeListener() {
        return new ImageViewer.OnImageChangeListener() {
            @Override public void onImageChange(int position) {
            }
        };
    }

    private ImageViewer.OnDismissListener getDismissListener() {
        return new ImageViewer.OnDismissListener() {
            @Override public void onDismiss() {
            }
        };
    }

    private GenericDraweeHierarchyBuilder getHierarchyBuilder() {
        new RoundingParams().setRoundAsCircle(true);
        // Gives the viewer a new drawee hierarchy builder based on the app's resources.
        return GenericDraweeHierarchyBuilder.newInstance(context.getResources());
    }

}
