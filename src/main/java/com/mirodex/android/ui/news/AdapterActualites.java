/*
 * Binds news items to the rows of a list. getView inflates the row layout that was given to the
 * constructor the first time a row is needed, and it keeps that row's six views in a ViewHolder
 * stored as the view's tag. On later calls it reuses a recycled row and rewrites only its texts
 * and its picture, which Glide loads from the item's logo address over a default frame.
 */
package com.mirodex.android.ui.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mirodex.android.R;
import com.mirodex.android.models.actualites.Actualite;

import java.util.List;

/**
 * Adapter pour la liste des actualités
 *
 */

 public class AdapterActualites extends ArrayAdapter<Actualite> {
    private LayoutInflater layoutInflater;
    private int resId;

    /**
     * textViewResourceId is used as the layout of a whole row, not of a single text view, as when
     * NewsFragment passes R.layout.item_news. It is kept so getView can inflate it, and the
     * inflater is built once here rather than for each row.
     */
    public AdapterActualites(Context context, int textViewResourceId, List<Actualite> objects) {
        super(context, textViewResourceId, objects);

        layoutInflater = LayoutInflater.from(context);
        resId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // A null convertView means no recycled row is offered, so a new one is inflated and its
        // views are looked up once. Otherwise the holder saved in the tag gives the same views
        // without searching the tree again.
        if (convertView == null) {
            convertView = layoutInflater.inflate(resId, null);

            viewHolder = new ViewHolder();
            viewHolder.imageViewNewsPhoto = convertView.findViewById(R.id.imageViewNewsPhoto);
            viewHolder.textViewNewsName = convertView.findViewById(R.id.textViewNewsName);
            viewHolder.textViewNewsTitle = convertView.findViewById(R.id.textViewNewsTitle);
            viewHolder.textViewNewsRue = convertView.findViewById(R.id.textViewNewsRue);
            viewHolder.TextViewNewsCPVille = convertView.findViewById(R.id.TextViewNewsCPVille);
            viewHolder.textViewNewsDistance = convertView.findViewById(R.id.textViewNewsDistance);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Actualite item = getItem(position);

        viewHolder.textViewNewsTitle.setText(item.accroche);
        viewHolder.textViewNewsName.setText(item.nom);
        viewHolder.textViewNewsRue.setText(item.rue);
        // The postal code and the town share one line, joined by a single space.
        viewHolder.TextViewNewsCPVille.setText(item.codePostal + " " + item.ville);
        viewHolder.textViewNewsDistance.setText(item.distance);
        // The default frame is set before every load so a recycled row never shows the previous
        // item's logo while the new one loads, or when this item has no logo; a load still under
        // way for the row is dropped first.
        Glide.clear(viewHolder.imageViewNewsPhoto);
        viewHolder.imageViewNewsPhoto.setImageResource(R.drawable.cadre_photo_defaut);
        if (item.logo != null && item.logo.length() > 0) {
            Glide.with(getContext()).load(item.logo).into(viewHolder.imageViewNewsPhoto);
        }

        return convertView;
    }

    class ViewHolder {
        private ImageView imageViewNewsPhoto;
        private TextView textViewNewsName;
        private TextView textViewNewsTitle;
        private TextView textViewNewsRue;
        private TextView TextViewNewsCPVille;
        private TextView textViewNewsDistance;

    }
}
