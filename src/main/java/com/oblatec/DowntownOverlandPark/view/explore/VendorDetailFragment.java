/*
 * Shows one business from the local Realm store. onCreate looks up the Vendor from the id in the
 * fragment arguments and logs a view event. onCreateView then fills in the name, the address, an
 * HTML about text with tappable links, an optional photo and four profile buttons. The vendor
 * field set in onCreate is read by every later step and click handler, so the lookup has to run
 * first. Each tap on a link or button opens its URL with an ACTION_VIEW intent.
 */
package com.oblatec.DowntownOverlandPark.view.explore;

import android.content.Intent;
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblatec.DowntownOverlandPark.R;
import com.oblatec.DowntownOverlandPark.common.interfaces.SpannableTextClickListener;
import com.oblatec.DowntownOverlandPark.common.utilities.Common;
import com.oblatec.DowntownOverlandPark.common.utilities.Menu;
import com.oblatec.DowntownOverlandPark.data.Vendor;
import com.oblatec.DowntownOverlandPark.view.main.BaseFragment;
import com.oblatec.DowntownOverlandPark.view.main.MainActivity;
import com.squareup.picasso.Picasso;

import io.realm.Realm;

public class VendorDetailFragment extends BaseFragment {

    /**
     * Set once in onCreate; the view setup and all click handlers read this same instance.
     */
    Vendor vendor;
    Button directionButton;

    @Override
    public Menu getMenu() {
        return Menu.exploreDetail;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The caller must set the arguments bundle. An id under Explore_to_Detail comes from the
        // explore list; without it, the notification id key is used instead.
        Bundle bundle = this.getArguments();
        String sent_id = bundle.getString("Explore_to_Detail");
        String main_notification_id = bundle.getString("MainAcitivity_To_Detail");
        if(sent_id  != null) {
            // Exact match on the record id.
            vendor = Realm.getDefaultInstance().where(Vendor.class).equalTo("id", sent_id).findFirst();
        } else {
            // Prefix match: findFirst takes the first record whose id starts with the notification
            // id.
            vendor = Realm.getDefaultInstance().where(Vendor.class).beginsWith("id", main_notification_id).findFirst();
        }

        // Expects a record to have been found, since its id and name are read here.
        Common.trackEvent(getContext(), "explore_detail", vendor.getId(), vendor.getName());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LayoutInflater localinflater = getActivity().getLayoutInflater();
        View rootView = localinflater.inflate(R.layout.vendor_detail_fragment, container, false);

        ((MainActivity) getActivity()).mToolbar.setNavigationIcon(R.drawable.menu_icon_back);
        ((MainActivity) getActivity()).mToolbar_title.setText("Business Details");
        // Set texts
        TextView nameTextView = (TextView) rootView.findViewById(R.id.vendor_name_text);
        TextView aboutTextView = (TextView) rootView.findViewById(R.id.vendor_about_text);
        nameTextView.setText(vendor.getName());
        TextView addressView = (TextView) rootView.findViewById(R.id.vendor_address_text);
        addressView.setText(vendor.getAddress());

        String htmlString = vendor.getAbout();
        // Html.fromHtml treats plain newlines as ordinary whitespace, so each one becomes a <br />
        // tag to keep the line breaks.
        htmlString = htmlString.replace("\n", "<br />");
        Spanned result = Html.fromHtml(htmlString);
        final SpannableString s = new SpannableString(result);

        // The listener below is called with the URL string of the tapped link in the parsed text.
        Spannable strippedSpannable = Common.stripUnderlinesWithClickableSpan(new SpannableTextClickListener() {
            @Override
            public void onClick(View view, String url) {
                if(!url.startsWith("dtop://") && !url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("tel:") && !url.startsWith("mailto:")){
                    url = "http://" + url;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url));
                getContext().startActivity(intent);
            }
        }, s);

        aboutTextView.setText(strippedSpannable);
        // Without LinkMovementMethod the TextView would not send taps to the clickable spans.
        aboutTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // Set vendor photo
        if(!vendor.getPhotoUrl().isEmpty()) {
            ImageView photoView = (ImageView) rootView.findViewById(R.id.image_view);
            // fit() sizes the decoded image to the view's bounds, and centerCrop() fills the view,
            // cropping whatever overflows.
            Picasso.with(getContext()).load(vendor.getPhotoUrl()).fit().centerCrop().into(photoView);
        }

        // Set profile links
        final ImageButton fbButton = (ImageButton) rootView.findViewById(R.id.foot_facebook);
        final ImageButton twButton = (ImageButton) rootView.findViewById(R.id.foot_twitter);
        final ImageButton inButton = (ImageButton) rootView.findViewById(R.id.foot_instagram);
        final ImageButton linkButton = (ImageButton) rootView.findViewById(R.id.foot_link);

        // Buttons and URLs are paired by index, so both arrays must keep the same order: fb, tw,
        // in, site.
        final ImageButton[] buttons = {fbButton, twButton, inButton, linkButton};
        final String[] urls = new String[]{vendor.getFbUrl(), vendor.getTwUrl(), vendor.getInUrl(), vendor.getSiteUrl()};
        for(int i = 0; i < buttons.length; i++) {
            // Copied into a final local so that each listener captures its own URL.
            final String url = urls[i];
            // An empty URL makes the button's image fully transparent and disables it, so the
            // listener set below never fires for it. Every URL must be non-null for isEmpty to
            // work.
            if(url.isEmpty()) {
                buttons[i].setImageAlpha(0);
                buttons[i].setEnabled(false);
            }
            buttons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Logs the share with the vendor id before the profile opens.
                    Common.trackShare(getContext(), "social", vendor.getId(), url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url));
                    getContext().startActivity(intent);
                }
            });
        }
        return rootView;
    }
}
