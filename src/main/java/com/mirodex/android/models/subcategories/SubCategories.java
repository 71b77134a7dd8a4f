/*
 * Page of SubCategorie entries plus a pub list; hasNext is an int, not a boolean.
 */
package com.mirodex.android.models.subcategories;

import com.mirodex.android.models.pub.Pub;

import java.util.List;

public class SubCategories {

    public List<SubCategorie> resultats;
    public List<Pub> pub;
    public int hasNext;
}
