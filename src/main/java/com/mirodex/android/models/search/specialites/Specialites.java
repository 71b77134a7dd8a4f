/*
 * Wraps a list of Specialite entries in the specialites field.
 */
package com.mirodex.android.models.search.specialites;

import java.util.List;

public class Specialites {

    public List<Specialite> specialites;
}
