package com.oblatec.DowntownOverlandPark.view.web;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.oblatec.DowntownOverlandPark.R;
import com.oblatec.DowntownOverlandPark.view.main.BaseFragment;

/**
 * A web page inside the app: the url under "About_to_Web", or the downtown map when opened
 * without one (dtop://map).
 */
public class WebFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.web_fragment, container, false);

        refreshNavigation();

        String url = getArguments() == null ? null : getArguments().getString("About_to_Web");
        if (url == null) {
            url = getString(R.string.map_url);
        }

        WebView webView = (WebView) rootView.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links the page opens stay in this view.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        return rootView;
    }
}
