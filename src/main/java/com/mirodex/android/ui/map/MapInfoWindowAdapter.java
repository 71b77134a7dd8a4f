package com.mirodex.android.ui.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.mirodex.android.R;

/**
 * Info window of a place's marker: its name, then the lines of the snippet (street, postal code and
 * city), which the default window would show on one line.
 */
public class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private LayoutInflater layoutInflater;

    public MapInfoWindowAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // null keeps the default frame around the contents below.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // A new view for every marker. The map draws the returned view as an image, so later
        // changes to it do not show.
        View view = layoutInflater.inflate(R.layout.map_info_window, null);
        ((TextView) view.findViewById(R.id.textViewInfoWindowTitle)).setText(marker.getTitle());
        ((TextView) view.findViewById(R.id.textViewInfoWindowSnippet)).setText(marker.getSnippet());
        return view;
    }
}
