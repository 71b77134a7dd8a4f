/*
 * Binds each search Result to a row of the given layout, reusing row views through a ViewHolder
 * kept in the view's tag. When the owner has set a positive hasNext, the last row shows a button
 * that calls ResultFragment.nextData. That call loads the next page into the same list, and the
 * owner refreshes this adapter once the page is appended.
 */
package com.mirodex.android.ui.result;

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
import com.mirodex.android.models.result.Result;

import java.util.List;

public class AdapterResult extends ArrayAdapter<Result> {

    private LayoutInflater layoutInflater;
    /**
     * Layout resource inflated for each new row; the same id is also handed to ArrayAdapter.
     */
    private int resId;

    /**
     * Set by the owner from the server's hasNext count; any value above zero shows the button on
     * the last row, zero or below hides it.
     */
    private int hasNext;

    public AdapterResult(Context context, int textViewResourceId, List<Result> objects) {
        super(context, textViewResourceId, objects);
        layoutInflater = LayoutInflater.from(context);
        resId = textViewResourceId;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;

        // A null view means no recycled row is available, so the layout is inflated and its
        // children are looked up once; a recycled row reuses the holder stored in its tag.
        if (view == null) {
            view = layoutInflater.inflate(resId, null);

            viewHolder = new ViewHolder();
            viewHolder.imageViewSubCatPhoto = (ImageView) view.findViewById(R.id.imageViewSubCatPhoto);
            viewHolder.textViewSubCatName = (TextView) view.findViewById(R.id.textViewSubCatName);
            viewHolder.textViewSubCatRue = (TextView) view.findViewById(R.id.textViewSubCatRue);
            viewHolder.TextViewSubCatCPVille = (TextView) view.findViewById(R.id.TextViewSubCatCPVille);
            viewHolder.textViewSubCat = (TextView) view.findViewById(R.id.textViewSubCat);
            viewHolder.textViewSubCatDistance = (TextView) view.findViewById(R.id.textViewSubCatDistance);
            viewHolder.buttonNext = (Button) view.findViewById(R.id.buttonNext);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        Result result = getItem(position);

        viewHolder.textViewSubCatName.setText(result.nom);
        viewHolder.textViewSubCatRue.setText(result.rue);
        viewHolder.TextViewSubCatCPVille.setText(result.codePostal + " " +  result.ville);
        viewHolder.textViewSubCat.setText(result.categorie.trim());
        viewHolder.textViewSubCatDistance.setText(result.distance);

        // Drops a load still under way for the row and resets the placeholder first, so a recycled
        // row never keeps the previous result's logo when this one has none.
        Glide.clear(viewHolder.imageViewSubCatPhoto);
        viewHolder.imageViewSubCatPhoto.setImageResource(R.drawable.cadre_photo_defaut);
        if (result.logo != null && result.logo.length() > 0) {
            Glide.with(getContext())
                    .load(result.logo)
                    .into(viewHolder.imageViewSubCatPhoto);
        }

        // Only the last position can show the button: with 20 rows and hasNext 1, row 19 shows it
        // and rows 0 to 18 hide it. The else branch is needed because a recycled view that last
        // served the final row may come back with the button still visible.
        if (position == getCount() - 1 && hasNext > 0) {
            viewHolder.buttonNext.setVisibility(View.VISIBLE);
            viewHolder.buttonNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ResultFragment.nextData(view.getContext());
                }
            });
        } else {
            viewHolder.buttonNext.setVisibility(View.GONE);
        }

        return view;
    }

    public void setHasNext(int hasNext) {
        this.hasNext = hasNext;
    }

    /**
     * Keeps the child views found once per inflated row, so rebinding a recycled row skips
     * findViewById.
     */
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
