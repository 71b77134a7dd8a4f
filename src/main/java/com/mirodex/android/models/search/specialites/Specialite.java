/*
 * Holds idspecialites and nomspecialites, both strings, so the id is not numeric here.
 */
package com.mirodex.android.models.search.specialites;

public class Specialite {

    public String idspecialites;
    public String nomspecialites;
}
