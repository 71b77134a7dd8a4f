/*
 * Binds each SubCategorie to one list row. getView reuses a recycled row through its ViewHolder
 * tag or inflates a new one, then fills the texts and loads the logo with Glide over a default
 * frame. On the last row it shows a next button when the server reported more pages. The owner
 * passes that count through setHasNext before refreshing, and a tap on the button calls
 * SubCategoriesFragment.nextData to fetch and append the following page.
 */
package com.mirodex.android.ui.subcategories;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mirodex.android.R;
import com.mirodex.android.models.subcategories.SubCategorie;

import java.util.List;

public class AdapterSubCategories extends ArrayAdapter<SubCategorie> {

    private LayoutInflater layoutInflater;
    private int resId;
    /**
     * Count of further pages as last reported by the server; a value above zero enables the next
     * button. It starts at 0, so no button shows until setHasNext is called.
     */
    private int hasNext;


    public AdapterSubCategories(final Context context, final int resource, final List<SubCategorie> subcategories) {
        super(context, resource, subcategories);
        layoutInflater = LayoutInflater.from(context);

        resId = resource;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Only a null convertView is inflated and given a holder, so the findViewById lookups
            // run once per row view.
            convertView = layoutInflater.inflate(resId, null);

            // Set Holder
            holder = new ViewHolder();
            holder.imageViewSubCatPhoto = (ImageView) convertView.findViewById(R.id.imageViewSubCatPhoto);
            holder.textViewSubCatName = (TextView) convertView.findViewById(R.id.textViewSubCatName);
            holder.textViewSubCatRue = (TextView) convertView.findViewById(R.id.textViewSubCatRue);
            holder.TextViewSubCatCPVille = (TextView) convertView.findViewById(R.id.TextViewSubCatCPVille);
            holder.textViewSubCat = (TextView) convertView.findViewById(R.id.textViewSubCat);
            holder.textViewSubCatDistance = (TextView) convertView.findViewById(R.id.textViewSubCatDistance);
            holder.buttonNext = (Button) convertView.findViewById(R.id.buttonNext);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set Data
        SubCategorie subcategorie = getItem(position);
        holder.textViewSubCatName.setText(subcategorie.nom);

        holder.textViewSubCatRue.setText(subcategorie.rue);
        // Joined with one space, e.g. codePostal 75001 and ville Paris give "75001 Paris".
        holder.TextViewSubCatCPVille.setText(subcategorie.codePostal + " " + subcategorie.ville);
        holder.textViewSubCat.setText(subcategorie.categorie.trim());
        holder.textViewSubCatDistance.setText(subcategorie.distance);
        // Set image, once a load still under way for a recycled row is dropped
        Glide.clear(holder.imageViewSubCatPhoto);
        // Reset to the default frame on every bind, so a recycled row whose new item has no logo
        // does not keep the previous item's photo.
        holder.imageViewSubCatPhoto.setImageResource(R.drawable.cadre_photo_defaut);

        if(subcategorie.logo != null && subcategorie.logo.length() > 0) {
            Glide.with(getContext())
                    .load(subcategorie.logo)
                    .into(holder.imageViewSubCatPhoto);
        }

        // Show the "next" button on the last row when more pages exist
        if(position == getCount()-1 && hasNext > 0) {
            holder.buttonNext.setVisibility(View.VISIBLE);
            holder.buttonNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SubCategoriesFragment.nextData(view.getContext());
                }
            });
        } else {
            // Hidden for every other row, including a recycled row last drawn as the final row
            // with the button visible.
            holder.buttonNext.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Takes effect on the next bind of the last row; the fragment calls notifyDataSetChanged right
     * after it.
     */
    public void setHasNext(int hasNext){
        this.hasNext = hasNext;
    }

    class ViewHolder {

        private ImageView imageViewSubCatPhoto;
        private TextView textViewSubCatName;
        private TextView textViewSubCatRue;
        private TextView TextViewSubCatCPVille;
        private TextView textViewSubCat;
        private TextView textViewSubCatDistance;

        private Button buttonNext;
    }

}
