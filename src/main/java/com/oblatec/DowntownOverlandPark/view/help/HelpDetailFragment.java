/*
 * Shows one help entry from the local Realm store. onCreate finds the Help record from the
 * fragment arguments and logs a view event. onCreateView sets the question, renders the HTML
 * answer with tappable links and, when a photo URL is present, shows that photo. Tapping the photo
 * calls showPicker, which opens a full-screen ImageViewer for that single image with an
 * ImageOverlayView on top. The help field found in onCreate is read by every later step, so it has
 * to exist before the view is built.
 */
package com.oblatec.DowntownOverlandPark.view.help;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.oblatec.DowntownOverlandPark.R;
import com.oblatec.DowntownOverlandPark.common.interfaces.SpannableTextClickListener;
import com.oblatec.DowntownOverlandPark.common.utilities.Common;
import com.oblatec.DowntownOverlandPark.common.utilities.Menu;
import com.oblatec.DowntownOverlandPark.data.Help;
import com.oblatec.DowntownOverlandPark.view.inbox.ImageOverlayView;
import com.oblatec.DowntownOverlandPark.view.main.BaseFragment;
import com.oblatec.DowntownOverlandPark.view.main.MainActivity;
import com.stfalcon.frescoimageviewer.ImageViewer;

import io.realm.Realm;

public class HelpDetailFragment extends BaseFragment {

    Help help;

    @Override
    public Menu getMenu() {
        return Menu.helpDetail;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = this.getArguments();
        // HelpFragment sets Help_To_Detail when a list row is tapped. When that key is absent, the
        // id comes from the MainActivity notification key instead.
        String sent_id = bundle.getString("Help_To_Detail");
        String main_notification_id = bundle.getString("MainAcitivity_To_Detail");
        if(sent_id != null) {
            // Exact match on the record id.
            help = Realm.getDefaultInstance().where(Help.class).equalTo("id", sent_id).findFirst();
        } else {
            // Prefix match: the first record whose id starts with the notification id is chosen.
            help = Realm.getDefaultInstance().where(Help.class).beginsWith("id", main_notification_id).findFirst();
        }

        // Expects a record to have been found, since its id and question are read here.
        Common.trackEvent(getContext(), "help_detail", help.getId(), help.getQuestion());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LayoutInflater localinflater = getActivity().getLayoutInflater();
        View rootView = localinflater.inflate(R.layout.help_detail_fragment, container, false);

        ((MainActivity) getActivity()).mToolbar.setNavigationIcon(R.drawable.menu_icon_back);
        TextView questionTextView = (TextView) rootView.findViewById(R.id.question_text);
        questionTextView.setText(help.getQuestion());
        TextView answerTextView = (TextView) rootView.findViewById(R.id.answer_text);

        String htmlString = help.getAnswer();
        // Newlines become <br /> tags because Html.fromHtml would otherwise fold them into spaces.
        htmlString = htmlString.replace("\n", "<br />");
        Spanned result = Html.fromHtml(htmlString);
        final SpannableString s = new SpannableString(result);

        Spannable strippedSpannable = Common.stripUnderlinesWithClickableSpan(new SpannableTextClickListener() {
            @Override
            public void onClick(View view, String url) {
                if(!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("tel:") && !url.startsWith("mailto:")){
                    url = "http://" + url;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url));
                getContext().startActivity(intent);
            }
        }, s);

        answerTextView.setText(strippedSpannable);
        // Lets the TextView pass taps on to the clickable link spans.
        answerTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // The photo is shown and made tappable only when a URL is present; getPhotoUrl must not
        // return null here.
        if(!help.getPhotoUrl().isEmpty()) {
            SimpleDraweeView photoView = (SimpleDraweeView) rootView.findViewById(R.id.photo_view);
            // Fresco fetches and displays the image from the parsed URI without blocking this
            // method.
            photoView.setImageURI(Uri.parse(help.getPhotoUrl()));
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPicker();
                }
            });
        }
        return rootView;
    }

    private void showPicker(){
        // A one-element array, so the start position 0 is the only page the viewer has.
        String [] images = { help.getPhotoUrl() };
        ImageOverlayView overlayView = new ImageOverlayView(getContext());

        // Builds and shows the viewer in one chain. The change and dismiss listeners and the
        // drawee hierarchy come from the helper methods below.
        new ImageViewer.Builder<>(getContext(), images)
                .setStartPosition(0)
                .setImageChangeListener(getImageChangeListener())
                .setOnDismissListener(getDismissListener())
                .setCustomDraweeHierarchyBuilder(getHierarchyBuilder())
                .setOverlayView(overlayView)
                .show();
    }

    /**
     * Returns a listener with an empty body, which fits a viewer that holds a single image.
     */
    private ImageViewer.OnImageChangeListener getImageChangeListener() {
        return new ImageViewer.OnImageChangeListener() {
            @Override public void onImageChange(int position) {}
        };
    }

    /**
     * Returns a listener that does nothing when the viewer is closed.
     */
    private ImageViewer.OnDismissListener getDismissListener() {
        return new ImageViewer.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        };
    }

    /**
     * Returns a hierarchy builder created from the context's resources with the builder's default
     * settings.
     */
    private GenericDraweeHierarchyBuilder getHierarchyBuilder() {
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(true);
        return GenericDraweeHierarchyBuilder.newInstance(getContext().getResources());
    }
}
