/*
 * Robolectric tests of the dashboard activity. Each test first asks for a dashboard, through
 * unity(...) or Welvirix_ServiceController, which leaves a started intent on the game activity.
 * Only then does it call launch() to build Welvirix_View from that intent. The helpers reach the
 * WebView at child 0 and the close button at child 1 of the root layout, to check which page and
 * base URL were loaded, what was cached, and what closing reports to Unity.
 */
package com.welvirix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.welvirix.service.Welvirix_ServiceController;
import com.welvirix.utils.Welvirix_Constants;
import com.welvirix.view.Welvirix_View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The leaderboard dashboard, Welvirix_View. */
@RunWith(RobolectricTestRunner.class)
public class Welvirix_ViewTest extends Welvirix_TestHost {
    /**
     * The exact line UnityPlayer.UnitySendMessage prints for the close callback, so lines() holds
     * it only if the view reported the close to Unity.
     */
    private static final String CLOSED = "UnitySendMessage GPCNativeUnityManager HandleMessage [\"onDashboardClosed:\",true,\"done\"]";

    /** Launches the view from the intent the SDK started, as Android would. */
    private Welvirix_View launch() throws Exception {
        // getNextStartedActivity removes the intent from the queue, so each launch needs its own
        // show call just before it, as the cache test does three times.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(Welvirix_View.class.getName(), started.getComponent().getClassName());
        Welvirix_View view = Robolectric.buildActivity(Welvirix_View.class, started).setup().get();
        settle();
        return view;
    }

    /**
     * Relies on the view putting one root group into the content frame, with the WebView at index
     * 0 and the close view at index 1.
     */
    private static ViewGroup layout(Welvirix_View view) {
        return (ViewGroup) ((ViewGroup) view.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * The last loadDataWithBaseURL call Robolectric recorded on that WebView, giving the HTML
     * shown and the base URL used.
     */
    private static ShadowWebView.LoadDataWithBaseURL loaded(Welvirix_View view) {
        return shadowOf((WebView) layout(view).getChildAt(0)).getLastLoadDataWithBaseURL();
    }

    @Test
    public void dashboardShowsTheHierarchyPageAndClosesBackToUnity() throws Exception {
        unity("initService");
        // The score makes leaderboard 1 exist on the server, which otherwise answers 404 for it,
        // and puts player1 in its one row.
        unity("postScore", 150, 1);
        assertEquals("[\"onDashboardPresented:\",true,\"done\"]", unity("showDashboard", 1, 1));
        // peek leaves the intent in the queue for launch() to take.
        Intent started = shadowOf(game).peekNextStartedActivity();
        assertEquals(1, started.getIntExtra("LBIDPARAM", 0));
        assertEquals(1, started.getIntExtra("LBSCHEMAPARAM", 0));

        Welvirix_View view = launch();
        assertTrue(standInDid("hierarchy of leaderboard 1 with 1 rows as html"));
        ShadowWebView.LoadDataWithBaseURL page = loaded(view);
        assertEquals(Welvirix_Constants.getServerUrl(), page.baseUrl);
        assertTrue(page.data.contains("<h1>World</h1>") && page.data.contains("player1"));
        // A page fetched from the server is also saved under CACHEHTMLKEY, the key the next test
        // fills by hand.
        assertEquals(page.data, game.getSharedPreferences("WelvirixSharedPreferences", 0).getString("CACHEHTMLKEY", ""));

        View close = layout(view).getChildAt(1);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(view.isFinishing());
        assertTrue(lines().contains(CLOSED));
    }

    @Test
    public void nativeViewWithoutIdShowsTheNearestPageAndClosesSilently() throws Exception {
        // A native start without unity(...), so the context and current activity are set directly
        // before initService.
        Welvirix_Constants.setContext(game.getBaseContext());
        Welvirix_Constants.setCurrentActivity(game);
        Welvirix_ServiceController.initService(Welvirix_Constants.RunningSource.NATIVE);
        settle();
        Welvirix_ServiceController.postScore(1, 150);
        // With only a leaderboard id, the view asks for the leaderboard nearest to a position,
        // here 0,0.
        Welvirix_ServiceController.showLeaderboardView(1);

        Welvirix_View view = launch();
        assertTrue(standInDid("leaderboard 1 with 1 rows as html, nearest to 0,0"));
        assertTrue(loaded(view).data.contains("player1"));

        layout(view).getChildAt(1).performClick();
        assertTrue(view.isFinishing());
        // A native start reports nothing to Unity on close.
        assertFalse(lines().contains(CLOSED));
    }

    @Test
    public void withoutTheServerTheCachedPageOrElseTheErrorPageShows() throws Exception {
        unity("initService");
        // With the server down and nothing cached, the view loads its error page with the asset
        // folder as base.
        server.stop();
        unity("showDashboard", 1, 1);
        ShadowWebView.LoadDataWithBaseURL page = loaded(launch());
        assertEquals("file:///android_asset/welvirix_www/", page.baseUrl);
        assertTrue(page.data.contains("can't be loaded"));

        // commit writes the cache at once, so the next launch, with the server still down, shows
        // it with the server URL as base.
        game.getSharedPreferences("WelvirixSharedPreferences", 0).edit().putString("CACHEHTMLKEY", "<p>cached</p>").commit();
        unity("showDashboard", 1, 1);
        page = loaded(launch());
        assertEquals(Welvirix_Constants.getServerUrl(), page.baseUrl);
        assertEquals("<p>cached</p>", page.data);

        // Started with no service context, the view falls back to the activity.
        Welvirix_Constants.setContext(null);
        unity("showDashboard", 1, 1);
        assertEquals("<p>cached</p>", loaded(launch()).data);
        // Restores the context and restarts the server on port(), undoing what this test changed.
        Welvirix_Constants.setContext(game.getBaseContext());
        server.start(port());
    }

    @Test
    public void linksOpenOutsideUnlessAskedInApp() throws Exception {
        unity("initService");
        unity("showDashboard", 1, 1);
        Welvirix_View view = launch();
        WebView web = (WebView) layout(view).getChildAt(0);

        // A link marked gpcview=inapp is left to the WebView. Any other link is taken over and
        // opened by an ACTION_VIEW intent that is started from the view, not from the game
        // activity.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/page?gpcview=inapp"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/page"));
        Intent outside = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("http://127.0.0.1/page", outside.getDataString());
    }
}
