/*
 * Pairs a list of Product entries, held under actus, with a list of Pub.
 */
package com.mirodex.android.models.product;

import com.mirodex.android.models.pub.Pub;

import java.util.List;

public class Products {

    public List<Product> actus;
    public List<Pub> pub;
}
