/*
 * A compound view that inflates menu_button into itself and shows a primary and a secondary line
 * of text over an optional star overlay. A selection flag sets the colour of both lines and the
 * star's visibility, and every setter refreshes the view at once.
 */
package com.oblatec.DowntownOverlandPark.view.event;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblatec.DowntownOverlandPark.R;

public class DateButton extends RelativeLayout {

    TextView primaryTextView;

    TextView secondaryTextView;

    ImageView eventStar;

    /**
     * Field initializers run after super(context) and before init(), so resources are available
     * here, and mSelected is already true when init first paints the view, so new buttons start
     * selected with the star shown.
     */
    private int mSelectedColor = getResources().getColor(R.color.appNavyBlue);
    private int mUnselectedColor = getResources().getColor(R.color.appNavyBlue);
    private boolean mSelected = true;
    private String mPrimaryText;
    private String mSecondaryText;

    public DateButton(Context context) {
        super(context);
        init();
    }

    public DateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Inflating with this as the root attaches the layout's children, so the findViewById
        // calls below depend on those ids existing in menu_button.
        inflate(getContext(), R.layout.menu_button, this);

        primaryTextView = (TextView) findViewById(R.id.primary_text_view);
        secondaryTextView = (TextView) findViewById(R.id.secondary_text_view);
        eventStar = (ImageView) findViewById(R.id.event_overlay);

        updateViewForSelected();
    }

    private void updateViewForSelected() {
        primaryTextView.setTextColor(mSelected ? mSelectedColor : mUnselectedColor);
        secondaryTextView.setTextColor(mSelected ? mSelectedColor : mUnselectedColor);
        eventStar.setVisibility(mSelected ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isSelected() {
        return mSelected;
    }

    /**
     * Does not call super, so the View's own selected state and its drawable states stay
     * untouched; only the flag, the text colours and the star change.
     */
    @Override
    public void setSelected(boolean selected) {
        mSelected = selected;

        updateViewForSelected();

        // New text or a new star visibility can change the measured size, so both a redraw and a
        // new layout pass are requested.
        invalidate();
        requestLayout();
    }

    public String getPrimaryText() {
        return mPrimaryText;
    }

    /**
     * The string is kept in a field so getPrimaryText returns exactly what was set.
     */
    public void setPrimaryText(String primaryText) {
        mPrimaryText = primaryText;
        primaryTextView.setText(mPrimaryText);

        invalidate();
        requestLayout();
    }

    public String getSecondaryText() {
        return mSecondaryText;
    }

    public void setSecondaryText(String secondaryText) {
        mSecondaryText = secondaryText;
        secondaryTextView.setText(mSecondaryText);

        invalidate();
        requestLayout();
    }
}
