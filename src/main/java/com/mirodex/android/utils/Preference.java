/*
 * Keeps app data in the application's default SharedPreferences. Reference lists (categories,
 * cities, departments, surveillances, specialties) and the currently selected search filters are
 * stored as Gson JSON strings. The search name, token, meat/milk choice and banner flag are stored
 * as plain values. Every accessor goes through get(), so they all read and write one shared
 * preferences file. Each getter returns null, or false for the banner flag, until its setter has
 * run.
 */
package com.mirodex.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.mirodex.android.models.categories.Categorie;
import com.mirodex.android.models.categories.Categories;
import com.mirodex.android.models.search.departements.Departement;
import com.mirodex.android.models.search.departements.Departements;
import com.mirodex.android.models.search.specialites.Specialite;
import com.mirodex.android.models.search.specialites.Specialites;
import com.mirodex.android.models.search.surveillance.Surveillance;
import com.mirodex.android.models.search.surveillance.Surveillances;
import com.mirodex.android.models.search.villes.Ville;
import com.mirodex.android.models.search.villes.Villes;

public class Preference {
    private static final String TAG = "Preference";
    /**
     * Each key string is the name under which a value is saved on the device, so renaming one
     * makes previously saved data unreadable through its getter.
     */
    private static final String PREF_CATEGORIES = "PREF_CATEGORIES";

    private static final String PREF_VILLES = "PREF_VILLES";
    private static final String PREF_DEPARTEMENTS = "PREF_DEPARTEMENTS";
    private static final String PREF_SURVEILLANCES = "PREF_SURVEILLANCES";
    private static final String PREF_SPECIALITES = "PREF_SPECIALITES";
    private static final String PREF_SEARCH_TYPE = "PREF_SEARCH_TYPE";
    private static final String PREF_SEARCH_CITY = "PREF_SEARCH_CITY";
    private static final String PREF_SEARCH_DEPARTEMENT = "PREF_SEARCH_DEPARTEMENT";
    private static final String PREF_SEARCH_SURVEILLANCE = "PREF_SEARCH_SURVEILLANCE";
    private static final String PREF_SEARCH_SPECIALITES = "PREF_SEARCH_SPECIALITES";
    private static final String PREF_SEARCH_NAME = "PREF_SEARCH_NAME";
    private static final String PREF_TOKEN = "PREF_TOKEN";
    private static final String PREF_SEARCH_MEATMILK = "PREF_SEARCH_MEATMILK";
    private static final String PREF_BANNER_FULL = "PREF_BANNER_FULL";





    /**
     * Resolving through getApplicationContext lets any caller's Context, such as an Activity or a
     * Service, reach the same default preferences file.
     */
    private static SharedPreferences get(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }


    /**
     * The whole Categories object becomes one JSON string under PREF_CATEGORIES, replacing any
     * earlier value; commit() blocks until the write is done.
     */
    public static void setCategories(Context context,Categories  c) {
        Gson gson = new Gson();
        get(context).edit().putString(PREF_CATEGORIES, gson.toJson(c, Categories.class)).commit();
    }

    /**
     * A new Gson instance parses the stored JSON back into a Categories object; Gson throws
     * JsonSyntaxException if the stored text does not match the class.
     */
    public static Categories getCategories(Context context) {
        String data = get(context).getString(PREF_CATEGORIES, null);

        Categories categories = null;
        // A null here means setCategories has never run, so Gson is skipped and null is returned
        // to the caller.
        if (data != null) {
            Gson gson = new Gson();
            categories = gson.fromJson(data, Categories.class);
        }

         return categories;
    }

    /**
     * Uses the same JSON-in-a-string pattern as setCategories, under PREF_VILLES.
     */
    public static void setVilles(Context context,Villes  villes) {
        Gson gson = new Gson();
        get(context).edit().putString(PREF_VILLES, gson.toJson(villes, Villes.class)).commit();
    }

    /**
     * Returns null when no city list was saved; otherwise rebuilds the Villes object from JSON.
     */
    public static Villes getVilles(Context context) {
        String data = get(context).getString(PREF_VILLES, null);

        Villes villes = null;
        if (data != null) {
            Gson gson = new Gson();
            villes = gson.fromJson(data, Villes.class);
        }

        return villes;
    }


    /**
     * Saves the department list as JSON under PREF_DEPARTEMENTS, overwriting the previous list.
     */
    public static void setDepartements(Context context,Departements d) {
        Gson gson = new Gson();
        get(context).edit().putString(PREF_DEPARTEMENTS, gson.toJson(d, Departements.class)).commit();
    }

    /**
     * Returns null until setDepartements has been called at least once.
     */
    public static Departements getDepartements(Context context) {
        String data = get(context).getString(PREF_DEPARTEMENTS, null);

        Departements departements = null;
        if (data != null) {
            Gson gson = new Gson();
            departements = gson.fromJson(data, Departements.class);
        }

        return departements;
    }

    /**
     * Saves the surveillance list as JSON under PREF_SURVEILLANCES.
     */
    public static void setSurveillances(Context context,Surveillances  s) {
        Gson gson = new Gson();
        get(context).edit().putString(PREF_SURVEILLANCES, gson.toJson(s, Surveillances.class)).commit();
    }

    /**
     * Returns null when nothing was stored under PREF_SURVEILLANCES.
     */
    public static Surveillances getSurveillances(Context context) {
        String data = get(context).getString(PREF_SURVEILLANCES, null);

        Surveillances surveillances = null;
        if (data != null) {
            Gson gson = new Gson();
            surveillances = gson.fromJson(data, Surveillances.class);
        }

        return surveillances;
    }

    /**
     * Saves the specialty list as JSON under PREF_SPECIALITES, which is separate from the selected
     * specialty's key.
     */
    public static void setSpecialites(Context context,Specialites  s) {
        Gson gson = new Gson();
        get(context).edit().putString(PREF_SPECIALITES, gson.toJson(s, Specialites.class)).commit();
    }

    /**
     * Returns null when no specialty list was stored yet.
     */
    public static Specialites getSpecialites(Context context) {
        String data = get(context).getString(PREF_SPECIALITES, null);

        Specialites specialites = null;
        if (data != null) {
            Gson gson = new Gson();
            specialites = gson.fromJson(data, Specialites.class);
        }

        return specialites;
    }

    /**
     * Stores a single selected Categorie, not a list, as JSON under PREF_SEARCH_TYPE.
     */
    public static void setSearchType(Context context,Categorie  c) {
        Gson gson = new Gson();
        get(context).edit().putString(PREF_SEARCH_TYPE, gson.toJson(c, Categorie.class)).commit();
    }

    /**
     * Returns the last Categorie saved by setSearchType, or null if none was saved.
     */
    public static Categorie getSearchType(Context context) {
        String data = get(context).getString(PREF_SEARCH_TYPE, null);

        Categorie c = null;
        if (data != null) {
            Gson gson = new Gson();
            c = gson.fromJson(data, Categorie.class);
        }

        return c;
    }

    /**
     * Stores the selected city as JSON under PREF_SEARCH_CITY.
     */
    public static void setSearchCity(Context context,Ville  v) {
        Gson gson = new Gson();
        get(context).edit().putString(PREF_SEARCH_CITY, gson.toJson(v, Ville.class)).commit();
    }

    /**
     * Returns the last city saved by setSearchCity, or null.
     */
    public static Ville getSearchCity(Context context) {
        String data = get(context).getString(PREF_SEARCH_CITY, null);

        Ville v = null;
        if (data != null) {
            Gson gson = new Gson();
            v = gson.fromJson(data, Ville.class);
        }

        return v;
    }

    /**
     * Stores the selected department as JSON under PREF_SEARCH_DEPARTEMENT.
     */
    public static void setSearchDepartement(Context context,Departement  d) {
        Gson gson = new Gson();
        get(context).edit().putString(PREF_SEARCH_DEPARTEMENT, gson.toJson(d, Departement.class)).commit();
    }

    /**
     * Returns the last department saved by setSearchDepartement, or null.
     */
    public static Departement getSearchDepartement(Context context) {
        String data = get(context).getString(PREF_SEARCH_DEPARTEMENT, null);

        Departement d = null;
        if (data != null) {
            Gson gson = new Gson();
            d = gson.fromJson(data, Departement.class);
        }

        return d;
    }

    /**
     * Stores the selected surveillance as JSON under PREF_SEARCH_SURVEILLANCE.
     */
    public static void setSearchSurveillance(Context context,Surveillance  s) {
        Gson gson = new Gson();
        get(context).edit().putString(PREF_SEARCH_SURVEILLANCE, gson.toJson(s, Surveillance.class)).commit();
    }

    /**
     * Returns the last surveillance saved by setSearchSurveillance, or null.
     */
    public static Surveillance getSearchSurveillance(Context context) {
        String data = get(context).getString(PREF_SEARCH_SURVEILLANCE, null);

        Surveillance s = null;
        if (data != null) {
            Gson gson = new Gson();
            s = gson.fromJson(data, Surveillance.class);
        }

        return s;
    }

    /**
     * A single Specialite is saved under the plural-named key PREF_SEARCH_SPECIALITES;
     * getSearchSpecialite reads that same key.
     */
    public static void setSearchSpecialite(Context context,Specialite  s) {
        Gson gson = new Gson();
        get(context).edit().putString(PREF_SEARCH_SPECIALITES, gson.toJson(s, Specialite.class)).commit();
    }

    /**
     * Returns the last specialty saved by setSearchSpecialite, or null.
     */
    public static Specialite getSearchSpecialite(Context context) {
        String data = get(context).getString(PREF_SEARCH_SPECIALITES, null);

        Specialite s = null;
        if (data != null) {
            Gson gson = new Gson();
            s = gson.fromJson(data, Specialite.class);
        }

        return s;
    }


    /**
     * The string is stored as-is, without JSON; per the Android Editor contract, putting null
     * removes the key, after which getSearchName returns null.
     */
    public static void setSearchName(Context context,String  s) {

        get(context).edit().putString(PREF_SEARCH_NAME, s).commit();
    }

    /**
     * Returns null when no search name is stored.
     */
    public static String getSearchName(Context context) {
        return get(context).getString(PREF_SEARCH_NAME, null);

    }

    /**
     * The token is stored as a raw string; passing null removes it, so getToken then returns null.
     */
    public static void setToken(Context context,String  s) {

        get(context).edit().putString(PREF_TOKEN, s).commit();
    }

    /**
     * Returns null until setToken has stored a value.
     */
    public static String getToken(Context context) {
        return get(context).getString(PREF_TOKEN, null);

    }

    /**
     * Stored as a raw string under PREF_SEARCH_MEATMILK; a null argument removes the key.
     */
    public static void setSearchMeatMilk(Context context,String  s) {

        get(context).edit().putString(PREF_SEARCH_MEATMILK, s).commit();
    }

    /**
     * Returns null when no meat/milk value is stored.
     */
    public static String getSearchMeatMilk(Context context) {
        return get(context).getString(PREF_SEARCH_MEATMILK, null);

    }


    /**
     * Stored as a boolean, not JSON; commit() writes it before the method returns.
     */
    public static void setBannerFull(Context context, boolean isBannerFull) {
        get(context)
                    .edit().putBoolean(PREF_BANNER_FULL, isBannerFull).commit();
    }
    /**
     * Returns false when the flag was never set, so an unset flag reads the same as an explicit
     * false.
     */
    public static boolean getBannerFull(Context context) {
        return get(context).getBoolean(PREF_BANNER_FULL, false);
    }

}
