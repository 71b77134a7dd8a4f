/*
 * Checks the news and product tabs: news near the position lists three items and opens a place's
 * record when tapped, and a product opens its PDF through a viewer chooser.
 */
package com.mirodex.android;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.mirodex.android.models.actualites.Actualite;
import com.mirodex.android.models.product.Product;

import org.junit.Test;

public class NewsProductsTest extends PhoneCase {

    @Test
    public void newsNearThePositionOpenTheirPlace() {
        launchAtHome();
        click(R.id.imageButtonNews);

        ListView news = waitForList(R.id.listViewNews);
        assertEquals(3, news.getAdapter().getCount());
        assertEquals("Nouvelle carte d'hiver", ((Actualite) news.getAdapter().getItem(0)).accroche);
        // Item 0 is checked by its tagline, items 1 and 2 by their place name.
        assertEquals("Boulangerie Tordjman", ((Actualite) news.getAdapter().getItem(1)).nom);
        assertEquals("Chez Élie", ((Actualite) news.getAdapter().getItem(2)).nom);

        // Index 1 is Boulangerie Tordjman, so that record must open.
        clickItem(R.id.listViewNews, 1);
        waitForRecord("Boulangerie Tordjman");
    }

    @Test
    public void productOpensItsPdfInAViewerChooser() {
        launchAtHome();
        click(R.id.imageButtonProduct);

        ListView products = waitForList(R.id.listViewProduct);
        assertEquals("Liste des produits cacher 2026", ((Product) products.getAdapter().getItem(0)).libelle);

        clickItem(R.id.listViewProduct, 0);
        Intent chooser = nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // ACTION_CHOOSER carries the intent it offers in EXTRA_INTENT.
        Intent pdf = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", pdf.getType());
        // The address is the backend's base URL followed by /pdf/produits.pdf.
        assertEquals(Uri.parse(backend.baseUrl() + "/pdf/produits.pdf"), pdf.getData());
    }
}
