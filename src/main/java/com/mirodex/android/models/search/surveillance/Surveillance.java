/*
 * Holds idsurveillance and nomsurveillance, both strings, so the id is not numeric here.
 */
package com.mirodex.android.models.search.surveillance;

public class Surveillance {

    public String idsurveillance;
    public String nomsurveillance;
}
