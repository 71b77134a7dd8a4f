/*
 * Serializable wrapper for a single photo URL string, used in Details.urlsPhotos.
 */
package com.mirodex.android.models.details;

import java.io.Serializable;

public class UrlPhotos implements Serializable {

    public String url;
}
