/*
 * Serializable data holder with the same fields as Result: an int id, strings and double
 * coordinates, so it can go through Java serialization.
 */
package com.mirodex.android.models.subcategories;

import java.io.Serializable;

public class SubCategorie implements Serializable {

    public int id;
    public String membre;
    public String distance;
    public String nom;
    public String rue;
    public String ville;
    public String codePostal;
    public String categorie;
    public String logo;
    public double latitude;
    public double longitude;
}
