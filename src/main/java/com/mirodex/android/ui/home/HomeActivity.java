/*
 * Hosts the main screen: a four-tab bottom bar, a toolbar whose buttons change with the fragment
 * shown, a rotating pub display, and location tracking through a Google Play services client.
 * Navigation goes through the static switchFragment. It swaps the fragment, sets toolbar
 * visibility and appends a clone to cloneFragmentList, which the back button uses to rebuild
 * earlier screens. displayPub restarts a PubTask that cycles the pub list on a background thread
 * and hands each entry to the UI thread. Location fixes, or a position picked by hand, update
 * latitude and longitude, are broadcast as BROADCAST_LOCATION and lead to sendTokenToServer
 * sending the Firebase token with the coordinates.
 */
package com.mirodex.android.ui.home;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mirodex.android.AppActivity;
import com.mirodex.android.AppApplication;
import com.mirodex.android.R;
import com.mirodex.android.models.CloneFragment;
import com.mirodex.android.models.pub.Pub;
import com.mirodex.android.ui.categories.CategoriesFragment;
import com.mirodex.android.ui.details.DetailsFragment;
import com.mirodex.android.ui.map.MapFragment;
import com.mirodex.android.ui.news.NewsFragment;
import com.mirodex.android.ui.product.ProductFragment;
import com.mirodex.android.ui.result.ResultFragment;
import com.mirodex.android.ui.search.SearchFragment;
import com.mirodex.android.ui.subcategories.SubCategoriesFragment;
import com.mirodex.android.utils.Constant;
import com.mirodex.android.utils.FastDialog;
import com.mirodex.android.utils.Network;
import com.mirodex.android.utils.Preference;
import com.mirodex.android.utils.Tools;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, location and client callback listener, so every view wired in onCreate
 * and the Google API client report back into this instance.
 */
public class HomeActivity extends AppActivity implements View.OnClickListener, LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
    private static final String TAG = "Home";

    /**
     * Preferred gap between fixes: 60000 ms, one minute.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 60000;
    /**
     * Half the normal interval, 60000 / 2 = 30000 ms, is the quickest rate at which updates may
     * arrive when location is available more often.
     */
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;
    private static final int REQUEST_CHECK_SETTINGS = 1;
    private static final int REQUEST_CODE_ACCESS_FINE_LOCATION = 1;

    /**
     * Static so the static switchFragment can run a transaction; set in onCreate, it refers to the
     * most recently created instance.
     */
    private static FragmentManager fragmentManager;
    /**
     * Back stack of fragment clones, newest last. switchFragment appends to it and clears it on
     * the tab-level screens, and the back button pops from it.
     */
    private static List<CloneFragment> cloneFragmentList = new ArrayList<>();

    /**
     * Held statically so switchFragment, displayPub and PubTask, which have no instance, can
     * change visibility and load images.
     */
    private static ImageButton
            imageButtonBack, imageButtonSignal, imageButtonTrash, imageButtonMap, imageButtonShare,
            imageButtonHome, imageButtonNews, imageButtonProduct, imageButtonSearch, imageButtonPubFullClose;

    private static FrameLayout frameLayoutSignal, frameLayoutPubFull;
    private static Button buttonSearchSubmit;
    private static LinearLayout linearLayoutHome, linearLayoutNews, linearLayoutProduct, linearLayoutSearch;
    private static ImageView imageViewPubBanner, imageViewPubFull;

    /**
     * The running rotation task, or null; displayPub, onStop and the full-screen close button
     * cancel it before dropping it.
     */
    private static PubTask pubTask;
    /**
     * Pub list last given to displayPub; onResume hands it back to displayPub to restart rotation
     * after the activity returns.
     */
    private static List<Pub> pub;
    /**
     * True between onResume and onStop; PubTask's loop and onProgressUpdate stop acting once it
     * turns false.
     */
    private static boolean activityRunning;
    /**
     * Target of the pub shown last, written by PubTask. A click on either pub image opens it as a
     * web page if it starts with "http", otherwise as a DetailsFragment.
     */
    private static String pubUrlTarget;
    /**
     * False once displayPub receives an empty or null list, so progress updates still queued from
     * the old task hide the views again.
     */
    private static boolean pubVisible;


    /**
     * Cleared after a position is picked by hand; from then on onPause and onStop leave the client
     * alone and onResume sends the token directly.
     */
    private boolean isGps = true;

    protected GoogleApiClient mGoogleApiClient;

    protected Location mCurrentLocation;

    protected LocationRequest mLocationRequest;

    private double latitude;
    private double longitude;
    /**
     * isSendingToken blocks a second request while one is in flight; isTokenSend turns true on the
     * first response. A request is sent only while at least one of isTokenSend and
     * isTokenSendWithCoord is false.
     */
    private boolean isTokenSend, isTokenSendWithCoord, isSendingToken;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Must be set before any switchFragment call, including the performClick at the end of
        // this method.
        fragmentManager = getSupportFragmentManager();

        frameLayoutSignal = (FrameLayout) findViewById(R.id.linearLayoutSignal);

        imageButtonBack = (ImageButton) findViewById(R.id.imageButtonBack);
        imageButtonSignal = (ImageButton) findViewById(R.id.imageButtonSignal);
        imageButtonTrash = (ImageButton) findViewById(R.id.imageButtonTrash);
        imageButtonMap = (ImageButton) findViewById(R.id.imageButtonMap);
        imageButtonShare = (ImageButton) findViewById(R.id.imageButtonShare);

        imageButtonHome = (ImageButton) findViewById(R.id.imageButtonHome);
        imageButtonNews = (ImageButton) findViewById(R.id.imageButtonNews);
        imageButtonProduct = (ImageButton) findViewById(R.id.imageButtonProduct);
        imageButtonSearch = (ImageButton) findViewById(R.id.imageButtonSearch);
        buttonSearchSubmit = (Button) findViewById(R.id.buttonSearchSubmit);
        imageButtonPubFullClose = (ImageButton) findViewById(R.id.imageButtonPubFullClose);

        linearLayoutHome = (LinearLayout) findViewById(R.id.linearLayoutHome);
        linearLayoutNews = (LinearLayout) findViewById(R.id.linearLayoutNews);
        linearLayoutProduct = (LinearLayout) findViewById(R.id.linearLayoutProduct);
        linearLayoutSearch = (LinearLayout) findViewById(R.id.linearLayoutSearch);

        imageViewPubBanner = (ImageView) findViewById(R.id.imageViewPubBanner);
        imageViewPubFull = (ImageView) findViewById(R.id.imageViewPubFull);

        frameLayoutPubFull = (FrameLayout) findViewById(R.id.frameLayoutPubFull);

        imageButtonBack.setOnClickListener(this);
        imageButtonSignal.setOnClickListener(this);
        imageButtonTrash.setOnClickListener(this);
        imageButtonMap.setOnClickListener(this);
        imageButtonShare.setOnClickListener(this);
        imageButtonHome.setOnClickListener(this);
        imageButtonNews.setOnClickListener(this);
        imageButtonProduct.setOnClickListener(this);
        imageButtonSearch.setOnClickListener(this);
        buttonSearchSubmit.setOnClickListener(this);
        imageViewPubBanner.setOnClickListener(this);
        imageViewPubFull.setOnClickListener(this);
        imageButtonPubFullClose.setOnClickListener(this);

        linearLayoutHome.setOnClickListener(this);
        linearLayoutNews.setOnClickListener(this);
        linearLayoutProduct.setOnClickListener(this);
        linearLayoutSearch.setOnClickListener(this);

        // Starting state: the toolbar extras stay hidden until switchFragment shows the ones the
        // chosen fragment needs.
        imageButtonBack.setVisibility(View.GONE);
        frameLayoutSignal.setVisibility(View.GONE);
        imageButtonTrash.setVisibility(View.GONE);
        imageButtonMap.setVisibility(View.GONE);
        imageButtonShare.setVisibility(View.GONE);
        buttonSearchSubmit.setVisibility(View.GONE);

        // The client is created here but connected in onStart.
        buildGoogleApiClient();

        if (Build.VERSION.SDK_INT >= 23)
        {
            // Check permissions
            checkPermissions();
        }
        // Opens the home tab through the same click path as the user, so the first screen gets its
        // toolbar state and back-stack entry.
        imageButtonHome.performClick();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Once connected, onConnected starts location updates.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Analytics
        mTracker.setScreenName("HomeScreen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Set before displayPub so the loop condition of the new PubTask passes.
        activityRunning = true;
        // start location updates, otherwise send the token right away
        if (mGoogleApiClient.isConnected() && isGps)
        {
            // Fixes then reach sendTokenToServer through onLocationChanged; when the client is not
            // connected yet, onConnected starts the updates later.
            startLocationUpdates();
            Log.e(TAG, "startLocationUpdates");
        }
        else
        {
            Log.e(TAG, "sendTokenToServer");
            // With no fix yet, latitude and longitude are still 0.0, so the token goes out with
            // those values; a later fix sends again if the guard in sendTokenToServer allows.
            sendTokenToServer();
        }

        // Restarts rotation of the list kept from before, since onStop cancelled the old task.
        // With no list, both pub views are hidden.
        if (pub != null)
        {
            displayPub(this, pub);
        }
        else
        {
            displayPub(null, null);
        }
    }

    /**
     * Sends the Firebase token, the current coordinates and device details as a GET URL built from
     * Constant.URL_TOKEN. Does nothing without a network, before a token exists, while a request
     * is pending, or once both sent flags are true.
     */
    private void sendTokenToServer()
    {
        // getToken can return null before the instance ID is ready; the guard below then skips the
        // send.
        String token = FirebaseInstanceId.getInstance().getToken();
        Log.e(TAG, "token:" + token + " isTokenSend:" + isTokenSend + " isTokenSendWithCoord:" + isTokenSendWithCoord + " isSendingToken:" + isSendingToken);

        if (Network.isNetworkAvailable(this)
                && token != null
                && (!isTokenSend || !isTokenSendWithCoord)
                && !isSendingToken)
        {
            // Set before queueing and cleared in both listeners, so overlapping fixes never start
            // a second request.
            isSendingToken = true;

            String productionOrDev = "production";
            // latitude and longitude are passed as they stand, 0.0 with no fix. A device name with
            // spaces, e.g. "My Phone", becomes "My%20Phone" in the next step; no other character
            // is escaped.
            String url = String.format(Constant.URL_TOKEN,
                    token, "1.1", latitude, longitude, Tools.getDeviceName(), Tools.getVersion(), productionOrDev);
            // replace space by %20
            url = url.replaceAll(" ", "%20");
            Log.e(TAG, "url: " + url);

            // Uses the application-wide Volley queue; Volley delivers both listeners on the main
            // thread.
            RequestQueue queue = AppApplication.getRequestQueue(this);
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String json)
                        {
                            try
                            {
                                // Volley decodes a body without a declared charset as ISO-8859-1;
                                // encoding back to ISO-8859-1 recovers the raw bytes, which are
                                // then read as UTF-8. Java guarantees both charsets, so the catch
                                // is not reached in practice.
                                json  = new String(json.getBytes("ISO-8859-1"), "UTF-8");
                            }
                            catch (UnsupportedEncodingException e)
                            {
                                e.printStackTrace();
                            }
                            Log.e(TAG, "json: " + json);

                            // Any response, whatever its body, counts as sent; only a network
                            // error leaves isTokenSend false so a later fix tries again.
                            isTokenSend = true;
                            isSendingToken = false;
                            if (latitude > 0 && longitude > 0)
                            {
                            }
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            // Only the in-flight flag is cleared, so the next call to this method
                            // can try again.
                            isSendingToken = false;
                        }
                    });
            queue.add(stringRequest);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // stop location updates
        if (mGoogleApiClient.isConnected() && isGps)
        {
            // Pairs with the start in onResume; with isGps false, updates were already removed in
            // onActivityResult.
            stopLocationUpdates();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Ends PubTask's loop and makes onProgressUpdate ignore entries still queued.
        activityRunning = false;

        // With a hand-picked position the client stays connected.
        if (mGoogleApiClient.isConnected() && isGps)
        {
            mGoogleApiClient.disconnect();
        }

        // cancel(true) interrupts the sleep between entries so the background loop ends at once;
        // pub itself is kept for onResume.
        if (pubTask != null)
        {
            pubTask.cancel(true);
            pubTask = null;
        }
    }


    /**
     * Android version >= 6.0
     */
    private void checkPermissions()
    {
        // The SDK check guards requestPermissions, which Activity provides only from API 23; the
        // retry dialog also calls this method.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED && Build.VERSION.SDK_INT >= 23)
        {
            // The answer arrives in onRequestPermissionsResult.
            requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_ACCESS_FINE_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        if (REQUEST_CODE_ACCESS_FINE_LOCATION == requestCode)
        {
            // An empty result array means the request was interrupted, and no dialog is shown. On
            // refusal the retry button asks again and the other button does nothing; without fine
            // or coarse permission onConnected starts no updates.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED)
            {
                FastDialog.showDialogRetry(this, 1, "Vous devez accepter la permission", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        checkPermissions();
                    }
                }, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                    }
                });
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_CODE_LATLNG returns a position chosen by hand. Setting isGps to false makes
        // onLocationChanged ignore fixes from then on, so the chosen coordinates stay in place.
        if(requestCode == Constant.REQUEST_CODE_LATLNG && resultCode == RESULT_OK)
        {
            // Updates must be removed before isGps changes, since onPause and onStop skip the
            // client once it is false.
            stopLocationUpdates();
            isGps = false;

            // These values replace any GPS coordinates for the life of this instance.
            latitude = data.getExtras().getDouble("INTENT_LATITUDE");
            longitude = data.getExtras().getDouble("INTENT_LONGITUDE");

            // Reloads the home tab with the picked coordinates, which also resets the back stack.
            imageButtonHome.performClick();

            // Same broadcast as onLocationChanged, so listeners treat a picked position like a
            // fix.
            sendBroadcast(new Intent("BROADCAST_LOCATION")
                    .putExtra("INTENT_LATITUDE", latitude)
                    .putExtra("INTENT_LONGITUDE", longitude));
        }
    }

    /**
     * Shows a fragment, sets which toolbar controls it needs, hides the pub views for some screens
     * and records a clone for back navigation. Requires onCreate to have run. A fragment of a type
     * not listed below only hides the back button, and the other controls keep their state.
     */
    public static void switchFragment(CloneFragment fragment)
    {
        // commit is asynchronous, so the new fragment is attached after this method returns.
        fragmentManager
                .beginTransaction()
                .replace(R.id.linearLayoutFragment, fragment)
                .commit();

        // Default for types not matched below; each branch then sets the back button itself.
        imageButtonBack.setVisibility(View.GONE);

        // Only this screen shows the map toggle and the signal frame.
        if (fragment instanceof SubCategoriesFragment)
        {
            Log.e(TAG, "fragment: SubCategoriesFragment");
            imageButtonBack.setVisibility(View.VISIBLE);
            imageButtonMap.setVisibility(View.VISIBLE);
            imageButtonShare.setVisibility(View.GONE);
            frameLayoutSignal.setVisibility(View.VISIBLE);
            imageButtonTrash.setVisibility(View.GONE);
            buttonSearchSubmit.setVisibility(View.GONE);
        }
        else if (fragment instanceof MapFragment)
        {
            Log.e(TAG, "fragment: MapFragment");
            imageButtonBack.setVisibility(View.VISIBLE);
            imageButtonMap.setVisibility(View.GONE);
            imageButtonShare.setVisibility(View.GONE);
            frameLayoutSignal.setVisibility(View.GONE);
            imageButtonTrash.setVisibility(View.GONE);
            buttonSearchSubmit.setVisibility(View.GONE);
        }
        else if (fragment instanceof DetailsFragment)
        {
            Log.e(TAG, "fragment: DetailsFragment");
            imageButtonBack.setVisibility(View.VISIBLE);
            imageButtonMap.setVisibility(View.GONE);
            imageButtonShare.setVisibility(View.VISIBLE);
            frameLayoutSignal.setVisibility(View.GONE);
            imageButtonTrash.setVisibility(View.GONE);
            buttonSearchSubmit.setVisibility(View.GONE);

            // Details, Search, Categories and News hide the pub views and stop the rotation;
            // Product, SubCategories, Map and Result leave it running.
            displayPub(null, null);
        }
        else if (fragment instanceof SearchFragment)
        {
            Log.e(TAG, "fragment: SearchFragment");
            imageButtonBack.setVisibility(View.GONE);
            imageButtonMap.setVisibility(View.GONE);
            imageButtonShare.setVisibility(View.GONE);
            frameLayoutSignal.setVisibility(View.GONE);
            imageButtonTrash.setVisibility(View.VISIBLE);
            buttonSearchSubmit.setVisibility(View.VISIBLE);
            // Search and the three tab screens clear the stack, so their new clone becomes the
            // only entry.
            cloneFragmentList.clear();

            displayPub(null, null);
        }
        else if (fragment instanceof ResultFragment)
        {
            Log.e(TAG, "fragment: ResultFragment");
            imageButtonBack.setVisibility(View.VISIBLE);
            imageButtonMap.setVisibility(View.GONE);
            imageButtonShare.setVisibility(View.GONE);
            frameLayoutSignal.setVisibility(View.GONE);
            imageButtonTrash.setVisibility(View.GONE);
            buttonSearchSubmit.setVisibility(View.GONE);
        }
        else if (fragment instanceof CategoriesFragment || fragment instanceof NewsFragment || fragment instanceof ProductFragment)
        {
            Log.e(TAG, "fragment: else");
            cloneFragmentList.clear();
            imageButtonBack.setVisibility(View.GONE);
            imageButtonMap.setVisibility(View.GONE);
            imageButtonShare.setVisibility(View.GONE);
            frameLayoutSignal.setVisibility(View.GONE);
            imageButtonTrash.setVisibility(View.GONE);
            buttonSearchSubmit.setVisibility(View.GONE);

            // Product keeps whatever pub rotation is running.
            if (!(fragment instanceof ProductFragment))
            {
                displayPub(null, null);
            }
        }

        // The entry stored is what fragment.clone returns, not the live fragment; the back button
        // later passes it back to switchFragment.
        cloneFragmentList.add(fragment.clone());
    }

    @Override
    public void onBackPressed()
    {
        // Routes to the toolbar back button only while it is visible; otherwise the system default
        // runs, since transactions here are never added to the fragment back stack.
        if (cloneFragmentList != null && cloneFragmentList.size() > 0 && imageButtonBack.getVisibility() == View.VISIBLE)
        {
            imageButtonBack.performClick();
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View button)
    {
        switch (button.getId())
        {
            // The last entry is the screen now shown. It is dropped, the new last entry is shown,
            // and because switchFragment appends a clone of it again, that duplicate is dropped
            // too. Example: [A, B, C] becomes [A, B], then [A, B, B'], then [A, B]. With a single
            // entry the screen is simply shown again.
            case R.id.imageButtonBack:
                if (cloneFragmentList.size() > 0)
                {
                    for (int i=0; i<cloneFragmentList.size(); i++)
                    {
                        Log.e(TAG, "back: " + cloneFragmentList.get(i).clone().toString());
                    }

                    if (cloneFragmentList.size() > 1)
                    {
                        cloneFragmentList.remove(cloneFragmentList.size()-1);
                    }

                    if (cloneFragmentList.size() > 0)
                    {
                        switchFragment(cloneFragmentList.get(cloneFragmentList.size()-1));

                        // When the screen shown is a tab screen, switchFragment cleared the list
                        // and left one entry, which this check keeps: [Cat, Sub] gives [Cat], then
                        // [Cat'] only.
                        if (cloneFragmentList.size() > 1)
                        {
                            cloneFragmentList.remove(cloneFragmentList.size()-1);
                        }
                    }
                }
                break;
            // These toolbar actions are handled by static methods of the fragments that show them.
            case R.id.imageButtonSignal:
                DetailsFragment.signal(this);
                break;
            case R.id.imageButtonTrash:
                SearchFragment.trash(this);
                break;
            case R.id.imageButtonMap:
                SubCategoriesFragment.switchMap();
                break;
            case R.id.imageButtonShare:
                DetailsFragment.share(this);
                break;
            case R.id.buttonSearchSubmit:
                SearchFragment.submit(this);
                break;
            case R.id.imageViewPubBanner:
            case R.id.imageViewPubFull:
                // Stays null until PubTask has shown an entry whose urltarget is non-null.
                if (pubUrlTarget != null)
                {
                    if (pubUrlTarget.startsWith("http"))
                    {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pubUrlTarget)));
                    }
                    else
                    {
                        // Any other value goes to DetailsFragment.newInstance and is shown in-app;
                        // switchFragment then hides the pub views.
                        switchFragment(new DetailsFragment().newInstance(pubUrlTarget));
                    }
                }
                break;
            case R.id.imageButtonHome:
            case R.id.linearLayoutHome:
                // Coordinates are passed only when both are non-zero; with no fix, or a position
                // where either value is exactly 0.0, the no-argument fragment is used.
                if (latitude != 0 && longitude != 0)
                    switchFragment(new CategoriesFragment().newInstance(latitude, longitude));
                else
                    switchFragment(new CategoriesFragment());

                // All four tab buttons are cleared, then the chosen one is selected, so exactly
                // one appears selected.
                imageButtonHome.setSelected(false);
                imageButtonNews.setSelected(false);
                imageButtonProduct.setSelected(false);
                imageButtonSearch.setSelected(false);
                imageButtonHome.setSelected(true);
                break;
            case R.id.imageButtonNews:
            case R.id.linearLayoutNews:
                if (latitude != 0 && longitude != 0)
                    switchFragment(new NewsFragment().newInstance(latitude, longitude));
                else
                    switchFragment(new NewsFragment());

                imageButtonHome.setSelected(false);
                imageButtonNews.setSelected(false);
                imageButtonProduct.setSelected(false);
                imageButtonSearch.setSelected(false);
                imageButtonNews.setSelected(true);
                break;
            case R.id.imageButtonProduct:
            case R.id.linearLayoutProduct:
                // Product is the only tab opened without coordinates.
                switchFragment(new ProductFragment());

                imageButtonHome.setSelected(false);
                imageButtonNews.setSelected(false);
                imageButtonProduct.setSelected(false);
                imageButtonSearch.setSelected(false);
                imageButtonProduct.setSelected(true);
                break;
            case R.id.imageButtonSearch:
            case R.id.linearLayoutSearch:
                if (latitude != 0 && longitude != 0)
                    switchFragment(new SearchFragment().newInstance(latitude, longitude));
                else
                    switchFragment(new SearchFragment());

                imageButtonHome.setSelected(false);
                imageButtonNews.setSelected(false);
                imageButtonProduct.setSelected(false);
                imageButtonSearch.setSelected(false);
                imageButtonSearch.setSelected(true);
                break;
            case R.id.imageButtonPubFullClose:
                // Stored through Preference, the flag is read by PubTask, which returns when it
                // reaches a "full" entry; cancelling here also stops the banner rotation until
                // displayPub runs again.
                frameLayoutPubFull.setVisibility(View.GONE);
                Preference.setBannerFull(HomeActivity.this, true);

                if (pubTask != null)
                {
                    pubTask.cancel(true);
                    pubTask = null;
                }
                break;
        }
    }

    /**
     * Replaces the current pub list and restarts rotation from its first entry. A null or empty
     * list hides both pub views and leaves no task. The new task uses context for Glide and
     * Preference, so it must be non-null whenever the list has entries.
     */
    public static void displayPub(Context context, List<Pub> pubTmp)
    {
        pub = pubTmp;

        // Only one task runs at a time; the old one is cancelled with interruption before the new
        // one starts.
        if (pubTask != null)
        {
            pubTask.cancel(true);
            pubTask = null;
        }

        if (pub != null && pub.size() > 0)
        {
            // Set before the task starts so its first update is not hidden.
            pubVisible = true;
            pubTask = new PubTask(context);
            pubTask.execute();
        }
        else
        {
            pubVisible = false;
            imageViewPubBanner.setVisibility(View.GONE);
            frameLayoutPubFull.setVisibility(View.GONE);
        }
    }

    /**
     * Loops over the pub list it started with on a background thread and shows each entry in turn
     * through onProgressUpdate; displayPub cancels it before a new list, or none, takes over. It
     * stops when cancelled or when the activity stops.
     */
    private static class PubTask extends AsyncTask<Void, Pub, Void>
    {
        /**
         * Used by Glide and Preference; comes from the caller of displayPub.
         */
        private Context context;

        public PubTask(Context context)
        {
            this.context = context;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            Log.e(TAG, "onPreExecute PubTask");
        }

        /**
         * Walks the list as a ring: with three entries the index goes 0, 1, 2, 0, 1 and so on
         * until the loop condition fails.
         */
        @Override
        protected Void doInBackground(Void... data)
        {
            // The UI thread may replace or clear the shared field at any time.
            List<Pub> pub = HomeActivity.pub;
            if (pub != null)
            {
                int i = 0;
                while (i < pub.size() && !isCancelled() && activityRunning && pub != null)
                {
                    if (pub != null)
                    {
                        // Once the full-screen close flag is stored, a "full" entry ends the whole
                        // task, so the entries after it are not shown either.
                        if (pub.get(i).typeaffichage.equals("full") && Preference.getBannerFull(context))
                        {
                            return null;
                        }
                        // Display Banner or FULL screen banner
                        publishProgress(pub.get(i));

                        // The target and the pause apply only when urltarget is non-null;
                        // otherwise the index moves on at once.
                        if (pub != null && pub.get(i).urltarget != null)
                        {
                            pubUrlTarget = pub.get(i).urltarget;

                            try
                            {
                                // showtimerinsec is text in seconds, so "5" waits 5 * 1000 = 5000
                                // ms. cancel(true) interrupts this sleep, and the catch lets the
                                // loop re-check isCancelled and exit.
                                Thread.sleep(Long.valueOf(pub.get(i).showtimerinsec) * 1000);
                            }
                            catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                        }

                        if (pub != null)
                        {
                            i++;
                            if (i == pub.size())
                            {
                                i = 0;
                            }
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Pub... data)
        {
            // Runs on the UI thread for each published entry and may arrive after cancel or
            // onStop; activityRunning and pubVisible filter those.
            super.onProgressUpdate(data);

            if (data != null && data[0] != null && activityRunning)
            {
                Pub pub = data[0];

                // An entry whose typeaffichage is neither "bandeau" nor "full" changes no view.
                if (pub.typeaffichage.equals("bandeau"))
                {
                    // isGIF "1" loads the image as an animated GIF; any other value loads a still
                    // image.
                    if (pub.isGIF.equals("1"))
                    {
                        Glide.with(context).load(pub.urlvisu).asGif().into(imageViewPubBanner);
                    }
                    else
                    {
                        Glide.with(context).load(pub.urlvisu).into(imageViewPubBanner);
                    }
                    imageViewPubBanner.setVisibility(View.VISIBLE);
                    frameLayoutPubFull.setVisibility(View.GONE);
                }
                else if (pub.typeaffichage.equals("full"))
                {
                    if (pub.isGIF.equals("1"))
                    {
                        Glide.with(context).load(pub.urlvisu).asGif().into(imageViewPubFull);
                    }
                    else
                    {
                        Glide.with(context).load(pub.urlvisu).into(imageViewPubFull);
                    }
                    frameLayoutPubFull.setVisibility(View.VISIBLE);
                    imageViewPubBanner.setVisibility(View.GONE);
                }

                // displayPub may have cleared the list after this entry was queued; hiding both
                // views here undoes the branch above.
                if (!pubVisible)
                {
                    imageViewPubBanner.setVisibility(View.GONE);
                    frameLayoutPubFull.setVisibility(View.GONE);
                }
            }
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);

            Log.e(TAG, "pub onPostExecute");
        }
    }

    /*****
     * GOOGLE_API (Location)
     ******/

    /**
     * Builds a GoogleApiClient with the LocationServices API and checks the location settings.
     */
    protected synchronized void buildGoogleApiClient()
    {
        Log.i(TAG, "Building GoogleApiClient");

        // The client is built once per instance, while the location request and settings check run
        // on every call.
        if (mGoogleApiClient == null)
        {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        // mLocationRequest must exist before the settings request below is built from it.
        createLocationRequest();


        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
        // This will call onActivityResult with REQUEST_CHECK_SETTINGS code
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>()
        {
            @Override
            public void onResult(LocationSettingsResult locationSettingsResult)
            {
                final Status status = locationSettingsResult.getStatus();
                locationSettingsResult.getLocationSettingsStates();
                // Only RESOLUTION_REQUIRED acts, by showing the system dialog asking to change
                // location settings; the other codes leave things as they are.
                switch (status.getStatusCode())
                {
                    case LocationSettingsStatusCodes.SUCCESS:
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try
                        {
                            status.startResolutionForResult(HomeActivity.this, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e)
                        {  }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Sets up the location request.
     */
    protected void createLocationRequest()
    {
        // Balanced power accuracy, one fix per minute, never faster than one every 30 seconds.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }

    /**
     * Requests location updates from the FusedLocationApi.
     */
    protected void startLocationUpdates()
    {
        Log.e(TAG, "startLocationUpdates ?");

        // Either fine or coarse permission is enough; without both, no updates are requested and
        // no error is raised.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            Log.e(TAG, "startLocationUpdates OK");

            // Request location updates
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
            {
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            }
        }
    }

    protected void stopLocationUpdates()
    {
        Log.e(TAG, "stopLocationUpdates OK");

        // Removing requires a connected client; when disconnected the call is skipped.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
        {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    /*** LOCATION_LISTENER ***/

    @Override
    public void onLocationChanged(Location location)
    {
        Log.e(TAG, "onLocationChanged ? ");

        // Clearing mCurrentLocation here means onConnected will look up the last known location
        // again.
        if (!isGps)
        {
            mCurrentLocation = null;
            return;
        }

        mCurrentLocation = location;
        // Each accepted fix overwrites the coordinates used by the tab screens and by
        // sendTokenToServer.
        latitude = mCurrentLocation.getLatitude();
        longitude = mCurrentLocation.getLongitude();

        // send update every time location has change
        sendTokenToServer();

        Log.e(TAG, "onLocationChanged OK " + location.getLatitude() + " " + location.getLongitude());

        // Listeners of BROADCAST_LOCATION get the same extras that onActivityResult sends for a
        // picked position.
        sendBroadcast(new Intent("BROADCAST_LOCATION")
                .putExtra("INTENT_LATITUDE", location.getLatitude())
                .putExtra("INTENT_LONGITUDE", location.getLongitude()));
    }

    @Override
    public void onConnected(@Nullable Bundle bundle)
    {
        // The last known location only seeds mCurrentLocation; latitude and longitude stay
        // unchanged until onLocationChanged. getLastLocation may return null.
        if (mCurrentLocation == null)
        {
            // permission
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                // Without either permission no updates start.
                return;
            }
            mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        }
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int cause)
    {
        // Reconnects straight away; onConnected then restarts updates.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult)
    {

    }
}
