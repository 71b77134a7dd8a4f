/*
 * Feeds the photo gallery, one image per item's URL. Each row is inflated from the constructor's
 * layout id, and its ImageView is kept in a ViewHolder stored as the tag. On every call the row is
 * reset to a default frame, and then Glide loads the item's url into it.
 */
package com.mirodex.android.ui.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mirodex.android.R;
import com.mirodex.android.models.details.UrlPhotos;

import java.util.List;

/**
 * Adapter pour la galerie : une photo par élément
 */
public class AdapterGalleryPhotos extends ArrayAdapter<UrlPhotos> {

    private LayoutInflater layoutInflater;
    /**
     * This row layout is also handed to ArrayAdapter, and it must contain imageViewGalleryPhoto.
     */
    private int resId;

    public AdapterGalleryPhotos(Context context, int textViewResourceId, List<UrlPhotos> objects) {
        super(context, textViewResourceId, objects);

        layoutInflater = LayoutInflater.from(context);
        resId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            // The row is inflated without a parent; the gallery attaches the view that getView
            // returns.
            convertView = layoutInflater.inflate(resId, null);

            viewHolder = new ViewHolder();
            viewHolder.imageViewGalleryPhoto = convertView.findViewById(R.id.imageViewGalleryPhoto);

            convertView.setTag(viewHolder);
        } else {
            // A recycled row reuses its holder, but it still shows the previous item's photo until
            // the reset below.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The default frame stays while the photo loads, or when it cannot be loaded.
        viewHolder.imageViewGalleryPhoto.setImageResource(R.drawable.cadre_photo_defaut);
        // Glide loads asynchronously. Passing it the same ImageView replaces any earlier request
        // made for that view, so a slow old photo does not land on a reused row.
        Glide.with(getContext()).load(getItem(position).url).into(viewHolder.imageViewGalleryPhoto);

        return convertView;
    }

    class ViewHolder {
        private ImageView imageViewGalleryPhoto;
    }
}
