/*
 * Plain data holder with only public fields: an int id, several strings, a pair of double
 * coordinates, and accroche as one more string.
 */
package com.mirodex.android.models.actualites;

public class Actualite {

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

    public String accroche;
}
