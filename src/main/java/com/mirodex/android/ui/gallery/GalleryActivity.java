/*
 * Full-screen photo viewer. show() starts the activity with the photo list as a Serializable
 * extra, onCreate reads it back into a Gallery adapter, and the back button simply finishes.
 */
package com.mirodex.android.ui.gallery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Gallery;

import com.google.android.gms.analytics.HitBuilders;
import com.mirodex.android.AppActivity;
import com.mirodex.android.R;
import com.mirodex.android.models.details.UrlPhotos;

import java.io.Serializable;
import java.util.List;

public class GalleryActivity extends AppActivity {

    /**
     * The cast needs the list's runtime class to be Serializable, otherwise it throws
     * ClassCastException before the activity starts.
     */
    public static void show(Context context, List<UrlPhotos> urlPhotosList) {
        context.startActivity(
                new Intent(context, GalleryActivity.class)
                        .putExtra("INTENT_OBJECT", (Serializable) urlPhotosList)
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        findViewById(R.id.imageButtonBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Without extras the Gallery gets no adapter and stays empty. The unchecked cast assumes
        // the extra holds a List of UrlPhotos.
        if (getIntent().getExtras() != null) {
            Gallery gallery_photos = (Gallery) findViewById(R.id.gallery_photos);

            gallery_photos.setAdapter(new AdapterGalleryPhotos(this, R.layout.item_gallery, (List<UrlPhotos>) getIntent().getExtras().getSerializable("INTENT_OBJECT")));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        mTracker.setScreenName("GalleryScreen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
