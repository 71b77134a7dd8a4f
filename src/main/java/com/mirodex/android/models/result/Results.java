/*
 * Page of Result entries plus a pub list; hasNext is an int, not a boolean.
 */
package com.mirodex.android.models.result;

import com.mirodex.android.models.pub.Pub;

import java.util.List;

public class Results {

    public List<Result> resultats;
    public List<Pub> pub;
    public int hasNext;

}
