/*
 * Fills a list with category names. Each row is inflated from the layout id given to the
 * constructor, and its TextView is kept in a ViewHolder stored as the view's tag. Recycled rows
 * then only need the name of the category at their position set.
 */
package com.mirodex.android.ui.categories;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mirodex.android.R;
import com.mirodex.android.models.categories.Categorie;

import java.util.List;

/**
 * Adapter pour la liste des catégories
 */
public class AdapterCategories extends ArrayAdapter<Categorie> {

    private LayoutInflater layoutInflater;
    /**
     * This row layout is also handed to ArrayAdapter, and it must contain textViewCategorieName.
     */
    private int resId;

    public AdapterCategories(Context context, int textViewResourceId, List<Categorie> objects) {
        super(context, textViewResourceId, objects);

        layoutInflater = LayoutInflater.from(context);
        resId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            // The row is inflated without a parent, so it is not attached here; the list attaches
            // whatever getView returns.
            convertView = layoutInflater.inflate(resId, null);

            viewHolder = new ViewHolder();
            viewHolder.textViewCategorieName = convertView.findViewById(R.id.textViewCategorieName);

            convertView.setTag(viewHolder);
        } else {
            // A recycled row already carries its holder, so findViewById is not repeated while
            // scrolling.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The row shows the category's nom field. A null item at this position would throw here.
        viewHolder.textViewCategorieName.setText(getItem(position).nom);

        return convertView;
    }

    class ViewHolder {
        private TextView textViewCategorieName;
    }
}
