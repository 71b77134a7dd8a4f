/*
 * Plain data holder with Actualite's fields minus accroche: an int id, strings and double
 * coordinates.
 */
package com.mirodex.android.models.result;

public class Result {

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
