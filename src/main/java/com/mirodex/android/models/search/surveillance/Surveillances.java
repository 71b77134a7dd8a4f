/*
 * Wraps a list of Surveillance entries in the surveillances field.
 */
package com.mirodex.android.models.search.surveillance;

import java.util.List;

public class Surveillances {

    public List<Surveillance> surveillances;
}
