/*
 * Serializable data holder for one entry, with strings, double coordinates and a list of
 * UrlPhotos, so the whole object can go through Java serialization.
 */
package com.mirodex.android.models.details;

import java.io.Serializable;
import java.util.List;

public class Details implements Serializable {

    public int id;
    public String nom;
    public String rue;
    public String ville;
    public String codePostal;
    public String telephone;
    public String urlWeb;
    public String urlCarte;
    public String logo;
    public String urlFiche;
    public String urlDescription;
    public String nbPhotos;
    /**
     * Serialization succeeds only if the runtime List type is serializable; its UrlPhotos elements
     * already are.
     */
    public List<UrlPhotos> urlsPhotos;
    public double latitude;
    public double longitude;
    public String distance;
    public String categorie;

    public String horaire;
    public String acces;
    public String surveillance;
    public String viandelait;
    public String yaPromo;
}
