/*
 * Feeds a list view with one header row followed by one row per contaxt, so every position after 0
 * is shifted by one against the backing list. The header shows the signed-in user's masked avatar,
 * the given user's masked avatar, a blurred copy of that user's avatar as background, and the
 * number of contaxts. Each other row shows a contaxt's logo and title. All images load through the
 * shared Picasso instance from SwiftPicasso. getCount, getItem and getItemId read the list on each
 * call, so a list swapped in through setContaxts is used from the next call on.
 */
package com.renbezo.contaxt.view.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Transformation;
import com.renbezo.contaxt.R;
import com.renbezo.contaxt.controller.DataController;
import com.renbezo.contaxt.controller.ImageController;
import com.renbezo.contaxt.controller.SwiftPicasso;
import com.renbezo.contaxt.model.Contaxt;
import com.renbezo.contaxt.model.User;

import java.util.List;

/**
 *
 * Adapter for the shared contaxts list, with a header row at position 0
 *
 */
public class SharedContaxtsListAdapter extends BaseAdapter {

    /**
     * User whose avatars fill the header; the other header avatar comes from
     * DataController.getMe(), not from this field.
     */
    private User user;
    /**
     * Backing list without the header. Example: 3 contaxts give getCount() 4, and positions 1..3
     * map to list indices 0..2.
     */
    private List<Contaxt> contaxts;
    LayoutInflater inflater;

    public SharedContaxtsListAdapter(List<Contaxt> contaxts, User user, BaseActivity baseActivity) {
        this.contaxts = contaxts;
        this.user = user;
        // Obtained once here and reused for every row built in getView.
        inflater = (LayoutInflater) baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the reference; the list is not copied.
     */
    public void setContaxts(List<Contaxt> contaxts) {
        this.contaxts = contaxts;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;

        final ImageView logoImageView;
        final TextView titleTextView;

        // Position 0 always builds the header layout, and any other position builds an item row.
        if (position == 0) {

            rowView = inflater.inflate(R.layout.shared_contaxts_header_list_item, parent, false);

            ImageView myProfileImageView = (ImageView) rowView.findViewById(R.id.my_profile_image_view);

            // Masked avatar of the signed-in user, scaled to fit the view.
            SwiftPicasso.getPicasso()
                    .load(DataController.getMe().getAvatarWithAlphaMaskUrl())
                    .fit()
                    .into(myProfileImageView);

            final ImageView headerImageView = (ImageView) rowView.findViewById(R.id.header_image);

            ImageView profileImageView = (ImageView) rowView.findViewById(R.id.profile_image_view);

            SwiftPicasso.getPicasso()
                    .load(user.getAvatarWithAlphaMaskUrl())
                    .fit()
                    .centerCrop()
                    .into(profileImageView);

            // Blurred avatar as the header background
            SwiftPicasso.getPicasso()
                    .load(user.getAvatarUrl())
                    .transform(new Transformation() {

                        @Override public Bitmap transform(Bitmap source) {
                            Bitmap blurred = ImageController.fastblur(source, 10);
                            // The blur returns a new bitmap, and Picasso expects the source to be
                            // recycled when a transformation returns a different bitmap.
                            source.recycle();
                            return blurred;
                        }

                        // Picasso uses this key in its cache key, so the blurred result is cached
                        // apart from the plain avatar loaded from the same URL.
                        @Override public String key() { return "blur"; }

                    })
                    .into(headerImageView);

            TextView numberOfSharedContaxts = (TextView) rowView.findViewById(R.id.number_shared_contaxts);

            // Counts only the contaxts, which is getCount() minus the header.
            numberOfSharedContaxts.setText(Integer.toString(contaxts.size()));

        } else {

            // getItem subtracts one, so position 1 yields the first contaxt.
            Contaxt contaxt = (Contaxt) getItem(position);

            rowView = inflater.inflate(R.layout.shared_contaxts_list_item, parent, false);

            logoImageView = (ImageView) rowView.findViewById(R.id.logo_image_view);

            SwiftPicasso.getPicasso()
                    .load(contaxt.getLogoUrl())
                    .fit()
                    .centerCrop()
                    .into(logoImageView);

            titleTextView = (TextView) rowView.findViewById(R.id.title_text_view);

            titleTextView.setText(contaxt.getTitle());

        }

        return rowView;
    }

    @Override
    public int getCount() {
        // One extra for the header; an empty list still yields 1, the header alone.
        return contaxts.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The header has no backing item; getView never asks for it.
        if (position == 0) return null;
        else return contaxts.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        // The header gets id 0. Item ids are the contaxt ids.
        if (position == 0) return 0;
        else return contaxts.get(position - 1).getId();
    }
}
