/*
 * Plain holder for one category: an int id and the string nom.
 */
package com.mirodex.android.models.categories;

public class Categorie {

    public int id;
    public String nom;
}
