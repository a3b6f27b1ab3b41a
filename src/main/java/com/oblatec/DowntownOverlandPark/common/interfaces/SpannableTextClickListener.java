/*
 * Receives a click on text, with the clicked view and a url string.
 */
package com.oblatec.DowntownOverlandPark.common.interfaces;

import android.view.View;

public interface SpannableTextClickListener {
		void onClick(View widget, String url);
}
