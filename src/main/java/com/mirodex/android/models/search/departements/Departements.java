/*
 * Wraps a list of Departement entries in the departements field.
 */
package com.mirodex.android.models.search.departements;

import java.util.List;

public class Departements {

    public List<Departement> departements;
}
