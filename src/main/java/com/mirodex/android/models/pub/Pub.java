/*
 * Holds one pub entry; every field, even isGIF and the counters, is a String that callers must
 * parse.
 */
package com.mirodex.android.models.pub;

public class Pub {

    public String urlvisu;

    public String typeaffichage;

    public String isGIF;

    public String urltarget;

    public String showtimerinsec;

    public String numberofdisplay;
}
