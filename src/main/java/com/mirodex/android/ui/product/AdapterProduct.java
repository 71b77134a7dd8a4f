/*
 * Fills a list with product names. Each row is inflated from the layout id given to the
 * constructor, and its TextView is kept in a ViewHolder stored as the tag. Recycled rows only get
 * the libelle of the product at their position set.
 */
package com.mirodex.android.ui.product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mirodex.android.R;
import com.mirodex.android.models.product.Product;

import java.util.List;

/**
 * Adapter pour la liste des produits cacher
 */
public class AdapterProduct extends ArrayAdapter<Product> {

    private LayoutInflater layoutInflater;
    /**
     * This row layout is also handed to ArrayAdapter, and it must contain textViewProductName.
     */
    private int resId;

    public AdapterProduct(Context context, int textViewResourceId, List<Product> objects) {
        super(context, textViewResourceId, objects);

        layoutInflater = LayoutInflater.from(context);
        resId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            // The row is inflated without a parent; the list attaches the view that getView
            // returns.
            convertView = layoutInflater.inflate(resId, null);

            viewHolder = new ViewHolder();
            viewHolder.textViewProductName = convertView.findViewById(R.id.textViewProductName);

            convertView.setTag(viewHolder);
        } else {
            // A recycled row already carries its holder, so the view lookup is skipped.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A null product at this position would throw here.
        viewHolder.textViewProductName.setText(getItem(position).libelle);

        return convertView;
    }

    class ViewHolder {
        private TextView textViewProductName;
    }
}
