/*
 * Plain holder for a libelle string and a urlPdf string.
 */
package com.mirodex.android.models.product;

public class Product {

    public String libelle;
    public String urlPdf;
}
