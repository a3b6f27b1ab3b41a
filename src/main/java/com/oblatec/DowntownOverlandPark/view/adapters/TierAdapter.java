/*
 * Shows sponsors grouped by Tier as ListView rows of two. sectionsToRows flattens every tier into
 * Row objects that hold a left Sponsor and an optional right one, and marks each tier's first row
 * as a header. getCount predicts that same row count with roundUp, while getItemViewType and
 * getView rebuild the row array on each call and index it by position. Header rows use
 * sponsor_header_cell to add the tier name, other rows use sponsor_cell, and a tap on the left or
 * right image goes to the matching listener.
 */
package com.oblatec.DowntownOverlandPark.view.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.oblatec.DowntownOverlandPark.R;
import com.oblatec.DowntownOverlandPark.data.Sponsor;
import com.oblatec.DowntownOverlandPark.data.Tier;
import com.squareup.picasso.Picasso;

import io.realm.OrderedRealmCollection;
import io.realm.RealmBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class TierAdapter extends RealmBaseAdapter<Tier> implements ListAdapter {

    private Context mContext;
    /**
     * Gets the sponsor in the left slot of a tapped row; rightListener gets the one in the right
     * slot.
     */
    private final OnItemClickListener leftListener;
    private final OnItemClickListener rightListener;


    public TierAdapter(Context context, OrderedRealmCollection<Tier> realmResults, OnItemClickListener leftListener, OnItemClickListener rightListener) {
        super(realmResults);
        this.mContext = context;
        this.leftListener = leftListener;
        this.rightListener = rightListener;
    }

    public interface OnItemClickListener {
        void onItemClick(Sponsor item);
    }

    @Override
    public int getCount() {
        // Each tier adds its sponsor count halved and rounded up, matching sectionsToRows: tiers
        // of 5 and 2 sponsors give 3 + 1 = 4 rows, and a tier with no sponsors adds none and has
        // no header.
        int rows = 0;
        for (Tier tier : adapterData) {
            rows += roundUp(tier.getSponsors().size(), 2);
        }

        return rows;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 for a tier's first row and 1 otherwise; position must be below getCount or the
        // array index throws.
        Row[] rows = sectionsToRows(adapterData);
        Row row = rows[position];
        boolean isHeader = row.getIsHeader();

        if (isHeader) return 0;
        else return 1;
    }

    private static class ViewHolder {
        TextView firstTextView;
        ImageView leftImageView;
        ImageView rightImageView;

        public ViewHolder(FrameLayout v) {
            this.firstTextView = (TextView) v.findViewById(R.id.header_text);
            this.leftImageView = (ImageView) v.findViewById(R.id.left_image_view);
            this.rightImageView = (ImageView) v.findViewById(R.id.right_image_view);
        }
    }

    /**
     * The layout is chosen by row type, and a new view and ViewHolder are inflated for every
     * position.
     */
    public View getView(final int position, final View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        View view;
        if (getItemViewType(position) == 0) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.sponsor_header_cell, parent, false);
            viewHolder = new ViewHolder((FrameLayout) view);
            view.setTag(viewHolder);
        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.sponsor_cell, parent, false);
            viewHolder = new ViewHolder((FrameLayout) view);
            view.setTag(viewHolder);
        }

        if (adapterData != null) {
            Row[] rows = sectionsToRows(adapterData);
            final Row row = rows[position];
            boolean isHeader = row.getIsHeader();

            if (isHeader) {
                Sponsor sponsor = row.getLeft();

                // A row is created only from an existing sponsor, so a header row's left sponsor
                // supplies the tier name; the text view check covers layouts without header_text.
                if (row.getLeft() != null && viewHolder.firstTextView != null) {
                    viewHolder.firstTextView.setText(sponsor.getTier().getName());
                }
            }

            if (row.getLeft() != null) {
                final Sponsor sponsor = row.getLeft();

                // Spaces in the photo URL become %20 before parsing, and Picasso scales the image
                // to fit inside the view without cropping.
                Picasso.with(mContext)
                        .load(Uri.parse(sponsor.getPhotoUrl().replace(" ", "%20")))
                        .fit()
                        .centerInside()
                        .into(viewHolder.leftImageView);

                viewHolder.leftImageView.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        leftListener.onItemClick(sponsor);
                    }
                });
            } else {
                viewHolder.leftImageView.setImageResource(android.R.color.transparent);
            }

            if (row.getRight() != null) {
                final Sponsor sponsor = row.getRight();

                Picasso.with(mContext)
                        .load(Uri.parse(sponsor.getPhotoUrl().replace(" ", "%20")))
                        .fit()
                        .centerInside()
                        .into(viewHolder.rightImageView);

                viewHolder.rightImageView.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rightListener.onItemClick(sponsor);
                    }
                });
            } else {
                // The right slot is empty only on the last row of a tier with an odd sponsor
                // count, and it is cleared to transparent.
                viewHolder.rightImageView.setImageResource(android.R.color.transparent);
            }
        }

        return view;
    }

    /**
     * Steps through each tier's sponsors at even indices, pairing i with i + 1 when it exists:
     * s0..s4 give (header, s0, s1), (s2, s3) and (s4, null). isHeader is reset for each tier and
     * cleared after that tier's first row.
     */
    private Row[] sectionsToRows(OrderedRealmCollection<Tier> sections) {
        List<Row> rows = new ArrayList<>();
        for (Tier section : sections) {
            boolean isHeader = true;
            for (int i = 0; i < section.getSponsors().size(); i++) {

                if (i % 2 == 0) {
                    if (section.getSponsors().size() > i + 1) {
                        rows.add(new Row(isHeader, section.getSponsors().get(i), section.getSponsors().get(i + 1)));
                    } else {
                        rows.add(new Row(isHeader, section.getSponsors().get(i), null));
                    }

                    isHeader = false;
                }
            }
        }

        return rows.toArray(new Row[rows.size()]);
    }

    public class Row {
        private Boolean isHeader;
        private Sponsor left;
        private Sponsor right;

        public Row(Boolean isHeader, Sponsor left, Sponsor right) {
            this.isHeader = isHeader;
            this.left = left;
            this.right = right;
        }

        /**
         * equals calls this on the other object, so a Row only equals an object that also accepts
         * Row as a peer.
         */
        protected boolean canEqual(Object other) {
            return other instanceof Row;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof Row)) return false;
            Row other = (Row) o;
            if (!other.canEqual(this)) return false;
            Object thisIsHeader = this.getIsHeader();
            Object otherIsHeader = other.getIsHeader();
            if (thisIsHeader == null ? otherIsHeader != null : !thisIsHeader.equals(otherIsHeader))
                return false;
            Object thisLeft = this.getLeft();
            Object otherLeft = other.getLeft();
            if (thisLeft == null ? otherLeft != null : !thisLeft.equals(otherLeft))
                return false;
            Object thisRight = this.getRight();
            Object otherRight = other.getRight();
            if (thisRight == null ? otherRight != null : !thisRight.equals(otherRight))
                return false;
            return true;
        }

        @Override
        public int hashCode() {
            int PRIME = 59;
            int result = 1;
            Object thisIsHeader = this.getIsHeader();
            result = result * PRIME + (thisIsHeader == null ? 43 : thisIsHeader.hashCode());
            Object thisLeft = this.getLeft();
            result = result * PRIME + (thisLeft == null ? 43 : thisLeft.hashCode());
            Object thisRight = this.getRight();
            result = result * PRIME + (thisRight == null ? 43 : thisRight.hashCode());
            return result;
        }

        public Boolean getIsHeader() {
            return this.isHeader;
        }

        public Sponsor getLeft() {
            return this.left;
        }

        public Sponsor getRight() {
            return this.right;
        }

        public void setIsHeader(Boolean isHeader) {
            this.isHeader = isHeader;
        }

        public void setLeft(Sponsor left) {
            this.left = left;
        }

        public void setRight(Sponsor right) {
            this.right = right;
        }

        public String toString() {
            return "TierAdapter.Row(isHeader=" + this.getIsHeader() + ", left=" + this.getLeft() + ", right=" + this.getRight() + ")";
        }
    }

    /**
     * Integer ceiling division for a non-negative num and positive divisor: roundUp(5, 2) = (5 +
     * 1) / 2 = 3 and roundUp(4, 2) = 5 / 2 = 2.
     */
    public static long roundUp(long num, long divisor) {
        return (num + divisor - 1) / divisor;
    }
}
