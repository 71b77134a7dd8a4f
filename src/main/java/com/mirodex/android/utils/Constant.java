/*
 * Holds the server endpoint templates and the string keys shared by intents, fragment arguments
 * and broadcasts. The templates use positional specifiers such as %1$s, which String.format fills
 * in argument order.
 */
package com.mirodex.android.utils;

public class Constant {

    /**
     * Every endpoint below is built on this host; the system property mirodex.base_url, when set,
     * points them at another one.
     */
    public static final String BASE_URL = System.getProperty("mirodex.base_url", "https://www.api-host.example");

    public static final String URL_NEWS = BASE_URL + "/iphone/actujson.php?lat=%1$s&lon=%2$s&page=1";
    public static final String URL_PRODUCT = BASE_URL + "/iphone/cacherjson.php?lat=%1$s&lon=%2$s&page=1";
    public static final String URL_SPECIALITES = BASE_URL + "/iphone/specialitesjson.php";
    public static final String URL_SURVEILLANCE = BASE_URL + "/iphone/surveillancesjson.php";
    /**
     * Takes latitude, longitude, category id and page, in that order; e.g. 48.85, 2.35, 7 and 2
     * give resultatjson.php?lat=48.85&lon=2.35&id_categorie=7&page=2.
     */
    public static final String URL_SUBCATEGORIES = BASE_URL + "/iphone/resultatjson.php?lat=%1$s&lon=%2$s&id_categorie=%3$s&page=%4$s";
    public static final String URL_RECHERCHE = BASE_URL + "/iphone/recherchejson.php?lat=%1$s&lon=%2$s&page=%3$s";
    public static final String URL_DETAILS = BASE_URL + "/iphone/fichejson.php?lat=%1$s&lon=%2$s&id=%3$s&page=1";
    public static final String URL_CATEGORIES = BASE_URL + "/iphone/categoriejson.php";
    public static final String URL_DEPARTEMENT = BASE_URL + "/iphone/departementsjson.php";
    public static final String URL_CITY = BASE_URL + "/iphone/villesjson.php";
    /**
     * Takes seven arguments, from the token through the development flag, placed by their %n$s
     * indexes.
     */
    public static final String URL_TOKEN = BASE_URL + "/firebase/token.php?token=%1$s&appname=sampleapp&appversion=%2$s&lat=%3$s&lon=%4$s&devicemodel=%5$s&deviceversion=%6$s&development=%7$s";

    public static final int REQUEST_CODE_LATLNG = 10;

    // Intent
    public static final String INTENT_URL = "INTENT_URL";
    /**
     * Each key's value equals its own name, so no two of these keys collide in one Bundle.
     */
    public static final String INTENT_NAME= "INTENT_NAME";
    public static final String INTENT_DEPARTEMENT= "INTENT_DEPARTEMENT";
    public static final String INTENT_CITY= "INTENT_CITY";
    public static final String INTENT_OBJECT = "INTENT_OBJECT";
    public static final String INTENT_SURVEILLANCE = "INTENT_SURVEILLANCE";
    public static final String INTENT_SPECIALITE = "INTENT_SPECIALITE";
    public static final String INTENT_MEATMILK = "INTENT_MEATMILK";
    public static final String INTENT_PUB = "INTENT_PUB";

    /**
     * Keys for the category id and coordinates, used both in fragment arguments and in the
     * location broadcast's extras.
     */
    public static final String INTENT_ID = "INTENT_ID";
    public static final String INTENT_LATITUDE = "INTENT_LATITUDE";
    public static final String INTENT_LONGITUDE = "INTENT_LONGITUDE";
    /**
     * Action string of the location broadcast that SubCategoriesFragment listens for.
     */
    public static final String BROADCAST_LOCATION = "BROADCAST_LOCATION";

    // Splash
    public static final long SPLASH_TIME = 2000;
}
