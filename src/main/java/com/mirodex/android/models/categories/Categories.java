/*
 * Gson target in CategoriesFragment; either list stays null when its key is absent.
 */
package com.mirodex.android.models.categories;

import com.mirodex.android.models.pub.Pub;

import java.util.List;

public class Categories {

    public List<Categorie> categories;

    public List<Pub> pub;
}
