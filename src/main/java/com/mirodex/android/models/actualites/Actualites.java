/*
 * Pairs a list of Actualite entries with a list of Pub entries.
 */
package com.mirodex.android.models.actualites;

import com.mirodex.android.models.pub.Pub;

import java.util.List;

public class Actualites {

    public List<Actualite> actualites;
    public List<Pub> pub;
}
