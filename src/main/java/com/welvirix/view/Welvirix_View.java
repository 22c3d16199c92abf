/*
 * Shows a leaderboard as HTML in a WebView with a close button overlaid at top right. onCreate
 * builds the layout and starts LBContentUpdateTask, which fetches HTML off the UI thread through
 * getHTMLContentFromServer and passes it to loadHTMLInWebView on the UI thread. The shared
 * localLoad flag, raised by fetch failures or WebView errors, picks between server HTML (also
 * cached in shared preferences), the cached copy, or the bundled error page. firstLoad lets
 * onPageStarted ignore the start of each task-driven load, and when the bundled page starts while
 * the network is back, the task reruns with the last id and schema.
 */
package com.welvirix.view;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.welvirix.api.get.Welvirix_GetCall;
import com.welvirix.api.get.Welvirix_GetHierarchyLeaderboardByIdCall;
import com.welvirix.api.get.Welvirix_GetNearestLeaderboardByIdCall;
import com.welvirix.error.Welvirix_NotInitializationException;
import com.welvirix.http.Welvirix_HttpUtils;
import com.welvirix.service.Welvirix_Activity;
import com.welvirix.service.Welvirix_ServiceController;
import com.welvirix.service.Welvirix_UnityJavaFacade;
import com.welvirix.utils.Welvirix_Constants;
import com.welvirix.utils.Welvirix_Utils;

import java.io.IOException;
import java.io.InputStream;

/**
 * The lint warning is suppressed because onCreate turns JavaScript on in the WebView settings.
 */
@SuppressLint("SetJavaScriptEnabled")
public class Welvirix_View extends Welvirix_Activity {
    // ----------------------------------------------------------------------------------------------------
    // CLASS INTERNAL
    // ----------------------------------------------------------------------------------------------------
    private class LBContentUpdateTask extends AsyncTask<Integer, Void, String> {
        /**
         * Each task instance creates and shows its own dialog in onPreExecute and dismisses it in
         * onPostExecute, so the two callbacks must both run on the same instance.
         */
        private ProgressDialog mProgressDialog;

        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(Welvirix_View.this);
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(Integer... params) {
            // Callers must pass the id at index 0 and the schema at index 1, as both execute calls
            // in this class do.
            int leaderboardId = params[0];
            int leaderboardSchema = params[1];
            return getHTMLContentFromServer(leaderboardId, leaderboardSchema);
        }

        @Override
        protected void onPostExecute(String htmlContent) {
            // Update view
            firstLoad = true;
            // firstLoad is raised before loading so the onPageStarted event from this load is
            // consumed instead of reaching the reload branch.
            loadHTMLInWebView(htmlContent);
            mProgressDialog.dismiss();
        }
    }

    // ----------------------------------------------------------------------------------------------------
    // CLASS ATTRIBUTES
    // ----------------------------------------------------------------------------------------------------
    private RelativeLayout layout = null;
    private WebView mWebView = null;
    private CustomCloseButton closeButtonView = null;
    private static String mime = "text/html";
    private static String encoding = "UTF-8";
    /**
     * The same 50x50 size is given to the button for centering its drawing and to its layout
     * params, keeping the circle centered in its bounds.
     */
    private static int closeButtonWidth = 50;
    private static int closeButtonHeight = 50;
    // Default leaderboard data
    private int leaderboardId = 0;
    /**
     * Read from the launch intent in onCreate; an id equal to GPCUNKNOWN makes the fetch look up
     * by schema instead.
     */
    private int leaderboardSchema = 0;

    // ----------------------------------------------------------------------------------------------------
    // ACTIVITY CALLBACKS
    // ----------------------------------------------------------------------------------------------------
    private static final int GPCUNKNOWN = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set server as default source
        localLoad = false;

        // Get leaderboard data
        leaderboardId = getIntent().getExtras().getInt("LBIDPARAM");
        // getExtras() must not be null here, and getInt yields 0 for a key the intent lacks.
        leaderboardSchema = getIntent().getExtras().getInt("LBSCHEMAPARAM");

        //
        // Create view components
        //
        Context currentContext = Welvirix_Constants.getServiceContext();
        // Both the WebView and the close button are built with the service context when one
        // exists.
        if (currentContext == null) {
            // Fall back to the activity context
            currentContext = this;
        }

        mWebView = new WebView(currentContext);
        closeButtonView = new CustomCloseButton(currentContext, closeButtonWidth, closeButtonHeight);
        closeButtonView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // We emulate the back button to manage it from onBackPressed
                onBackPressed();
            }
        });

        //
        // Set up the layout and add components to it
        //
        layout = new RelativeLayout(this);
        // The layout fills the whole window and holds the WebView and the close button.
        addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        layout.setFocusable(true);
        layout.setFocusableInTouchMode(true);
        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        mWebView.setLayoutParams(webViewParams);
        layout.addView(mWebView);

        RelativeLayout.LayoutParams closeButtonViewParams = new RelativeLayout.LayoutParams(closeButtonWidth, closeButtonHeight);
        // Pinned to the top right with a 3-unit right margin; added after the WebView, so it draws
        // on top of the page.
        closeButtonViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButtonViewParams.setMargins(0, 0, 3, 0);
        closeButtonView.setLayoutParams(closeButtonViewParams);
        layout.addView(closeButtonView);

        //
        // Configure the view components
        //
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (Welvirix_Constants.isDEBUG()) {
                    Log.d(Welvirix_View.class.toString(), "Loading web: " + url + " [FirstLoad: "
                            + (firstLoad ? "TRUE" : "FALSE") + "] [LocalLoad: " + (localLoad ? "TRUE" : "FALSE") + "]");
                }

                // If we've caught the first loading event we fire the second one
                if (firstLoad) {
                    // Only navigations after the task-driven load get past this branch to the
                    // reconnect check below.
                    firstLoad = false;
                }
                // Otherwise the local page is being loaded while the network is available again
                else if (url.compareTo("file:///android_asset/welvirix_www/") == 0
                        && Welvirix_HttpUtils.isNetworkAvailable(Welvirix_View.this)) {
                    // Update Html content View
                    mWebView.stopLoading();
                    mWebView.clearView();

                    // Steps back past the bundled page when history allows, then refetches with
                    // the id and schema stored by the last getHTMLContentFromServer call.
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    }

                    // Reload html content calling AsyncTask
                    new LBContentUpdateTask().execute(lastLeaderboardId, lastLeaderboardSchema);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (Welvirix_Constants.isDEBUG()) {
                    Log.d(Welvirix_View.class.toString(), "failed: " + failingUrl + ", error code: "
                            + errorCode + " [" + description + "]");
                }

                // We remove the last html content from the view to avoid being displayed by user
                mWebView.stopLoading();
                mWebView.clearView();

                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }

                // Signal activity to use local resources and call to local content loader
                localLoad = true;

                if (Welvirix_Constants.isDEBUG()) {
                    Log.d(Welvirix_View.class.toString(), "Loading web from error event: [FirstLoad: "
                            + (firstLoad ? "TRUE" : "FALSE") + "] [LocalLoad: " + (localLoad ? "TRUE" : "FALSE") + "]");
                }

                // localLoad is set first so this call ignores its null argument and shows either
                // the cached HTML or the bundled error page.
                loadHTMLInWebView(null);

                super.onReceivedError(mWebView, errorCode, description, failingUrl);
            }
            
            @Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
            	if (Welvirix_Constants.isDEBUG()) {
            		Log.d(Welvirix_View.class.toString(), "shouldOverrideUrlLoading: Checking url: " + url);
            	}
            	
				try
				{
					Uri uri = Uri.parse(url);
					
					// Unless the url asks to be shown in app, the external browser is used
					String viewMode = uri.getQueryParameter("gpcview");
					
					// A gpcview=inapp query parameter, matched case-insensitively, returns false
					// so the WebView loads the link itself; any other URL goes to an ACTION_VIEW
					// intent and true stops the WebView from loading it.
					if (viewMode != null && viewMode.equalsIgnoreCase("inapp"))
					{
						return false;
					}
					
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					Welvirix_View.this.startActivity(intent);
					return true;
					
				}
				catch (Exception e)
				{
					if (Welvirix_Constants.isDEBUG()) {
						e.printStackTrace();
					}
				}
				
				// If parsing or starting the intent throws, the WebView loads the link itself.
				return false;
			}
        });

        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setVerticalScrollBarEnabled(false);
        // Starts the view with no history or saved form data before any content is loaded.
        mWebView.clearHistory();
        mWebView.clearFormData();
        mWebView.setBackgroundColor(Color.parseColor("#524f4f"));

        //
        // Set configuration properties
        //
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The app cache is capped at 1024 * 1024 = 1,048,576 bytes.
        webSettings.setAppCacheMaxSize(1024 * 1024);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // View must be visible to load html content
        mWebView.setVisibility(View.VISIBLE);
        closeButtonView.setVisibility(View.VISIBLE);

        // Load content calling AsyncTask
        new LBContentUpdateTask().execute(leaderboardId, leaderboardSchema);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs first; the close button also routes here, so both paths
        // notify Unity the same way when the running source is UNITY.
        super.onBackPressed();
        // To support reentrance from Unity we send the close event manually when close dashboard button is pressed
        if (Welvirix_Constants.getRunningSource() == Welvirix_Constants.RunningSource.UNITY) {
            // Increment the current value of call stack as ONBACKPRESSED is a callback and we can receive calls
            // from unity. By this way we always know that we're receiving a message from unity.
            Welvirix_Constants.addStackCall();

            if (Welvirix_Constants.isDEBUG()) {
                Log.d(Welvirix_View.class.toString(), "Increasing call stack from close button action");
            }

            Welvirix_UnityJavaFacade.sendCloseDashboardEvent();
        }

    }

    // ---------------------------------------------
    // Private instance methods
    // ---------------------------------------------

    /**
     * Get the html content from the server
     * 
     * @param leaderboardId
     * @param leaderboardSchema
     */
    private String getHTMLContentFromServer(int leaderboardId, int leaderboardSchema) {
        // Runs on the task's background thread and returns null whenever no server call completes;
        // in those paths localLoad ends true, so loadHTMLInWebView disregards the null.
        String html = null;

        if (Welvirix_Constants.isDEBUG()) {
            Log.d(Welvirix_View.class.toString(), "Enter in getHTMLContentFromServer with id: "
                    + leaderboardId + " and schema: " + leaderboardSchema);
        }

        // cache request id & schema
        lastLeaderboardId = leaderboardId;
        // Stored for the reconnect reload that onPageStarted starts when the bundled page appears
        // with the network back.
        lastLeaderboardSchema = leaderboardSchema;

        if (Welvirix_Constants.isDEBUG()) {
            Log.d(Welvirix_ServiceController.class.toString(), "Trying to launch the Welvirix web view");
        }

        try {
            // Cleared at the start so a previous failure does not force local content for this
            // fetch.
            localLoad = false;

            if (Welvirix_Constants.isServiceActive()) {
                // A real id fetches that leaderboard's hierarchy, e.g. id 7 asks for leaderboard
                // 7; id -1 with schema 3 instead asks for the nearest leaderboard for schema 3.
                if (leaderboardId != GPCUNKNOWN) {

                    Welvirix_GetHierarchyLeaderboardByIdCall welvirixCall = new Welvirix_GetHierarchyLeaderboardByIdCall();
                    html = welvirixCall.runCall(leaderboardId, Welvirix_GetCall.Format.HTML);
                }
                else {
                    Welvirix_GetNearestLeaderboardByIdCall welvirixCall = new Welvirix_GetNearestLeaderboardByIdCall();
                    html = welvirixCall.runCall(leaderboardSchema, Welvirix_GetCall.Format.HTML);
                }
            }
            else {
                // The exception is created only to print its stack trace; it is not thrown, so
                // control continues to the local fallback.
                new Welvirix_NotInitializationException("showHTMLView").printStackTrace();

                // Fall back to local content
                localLoad = true;
            }
        }
        catch (Exception e) {
            // Any exception from either call switches the display to cached or bundled content.
            localLoad = true;
            if (Welvirix_Constants.isDEBUG()) {
                e.printStackTrace();
            }
        }

        return html;
    }

    /**
     * Load the html content into the view
     * 
     * @param html
     */
    private void loadHTMLInWebView(String html) {
        // Chooses the HTML and its base URL from localLoad and the preferences cache, then hands
        // both to the WebView in one call.
        String htmlToLoad = null;
        String url = null;

        if (Welvirix_Constants.isDEBUG()) {
            Log.d(Welvirix_View.class.toString(), "Enter in loadHTMLInWebView: " + html);
        }

        // Get shared preferences cache/context (the activity's, as the service context may be null)
        SharedPreferences gpcPrefs = getSharedPreferences(Welvirix_Constants.GPCSHAREDPREFS, Context.MODE_PRIVATE);

        // Server path: the HTML is shown with the server URL as base so relative references
        // resolve against the server, and it is stored under gpcCACHEDHTMLTAG for later offline
        // display.
        if (!localLoad) {
            if (Welvirix_Constants.isDEBUG()) {
                Log.d(Welvirix_View.class.toString(), "Getting leaderboard from server");
            }

            url = Welvirix_Constants.getServerUrl();
            htmlToLoad = html;

            // Cache request
            SharedPreferences.Editor eprefs = gpcPrefs.edit();
            eprefs.putString(gpcCACHEDHTMLTAG, html);
            // commit writes synchronously, so the cache is stored before the page starts loading.
            eprefs.commit();
        }
        else {
            // Try to recover the cached html value
            String cachedHTML = gpcPrefs.getString(gpcCACHEDHTMLTAG, Welvirix_View.gpcCACHEDHTMLNOTEXIST);
            // getString returns gpcCACHEDHTMLNOTEXIST when the key was never written, which
            // selects the bundled error page.
            if (cachedHTML.compareTo(Welvirix_View.gpcCACHEDHTMLNOTEXIST) == 0) {
                if (Welvirix_Constants.isDEBUG()) {
                    Log.d(Welvirix_View.class.toString(), "Getting local default leaderboard");
                }

                // Fall back to the bundled error page
                url = "file:///android_asset/welvirix_www/";
                try {
                    // The asset folder base lets relative references in errorpage.html reach
                    // bundled files, and it is the URL onPageStarted watches to retry once the
                    // network returns.
                    InputStream is = getAssets().open("welvirix_www/errorpage.html");
                    htmlToLoad = Welvirix_Utils.convertStreamToString(is);
                }
                catch (IOException e) {
                    // On a read failure the page still loads, only with no content, under the
                    // asset base URL.
                    htmlToLoad = "";
                    e.printStackTrace();
                }
            }
            else {
                if (Welvirix_Constants.isDEBUG()) {
                    Log.d(Welvirix_View.class.toString(), "Getting cached leaderboard");
                }

                // Cached HTML keeps the server base URL, so its relative references resolve the
                // same way as live content.
                url = Welvirix_Constants.getServerUrl();
                htmlToLoad = cachedHTML;
            }
        }

        if (Welvirix_Constants.isDEBUG()) {
            Log.d(Welvirix_View.class.toString(), "[AsyncTask_onPostExecute] Html: " + html);
        }

        // The history URL is null, and mime and encoding stay text/html and UTF-8 for every load.
        mWebView.loadDataWithBaseURL(url, htmlToLoad, mime, encoding, null);
    }

    // ---------------------------------------------
    // Private class attributes
    // ---------------------------------------------
    private boolean localLoad;
    /**
     * Last id and schema passed to getHTMLContentFromServer, reused by the reconnect reload.
     */
    private int lastLeaderboardId;
    private int lastLeaderboardSchema;

    /**
     * Raised just before each task-driven load and cleared by the next onPageStarted event.
     */
    private boolean firstLoad;

    /**
     * Preference key under which the last server HTML is stored.
     */
    private static String gpcCACHEDHTMLTAG = "CACHEHTMLKEY";
    /**
     * Default returned by getString when nothing is cached, compared against in loadHTMLInWebView.
     */
    private static String gpcCACHEDHTMLNOTEXIST = "";

}
