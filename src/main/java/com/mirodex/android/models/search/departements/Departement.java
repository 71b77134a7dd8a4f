/*
 * Holds iddepartement and nomdepartement, both strings, so the id is not numeric here.
 */
package com.mirodex.android.models.search.departements;

public class Departement {

    public String iddepartement;
    public String nomdepartement;
}
