/*
 * Holds id_codepostal and nom_ville, both strings, so the code is not numeric here.
 */
package com.mirodex.android.models.search.villes;

public class Ville {

    public String id_codepostal;
    public String nom_ville;
}
