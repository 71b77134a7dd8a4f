/*
 * Wraps a list of Ville entries in the villes field.
 */
package com.mirodex.android.models.search.villes;

import java.util.List;

public class Villes {

    public List<Ville> villes;
}
