package com.welvirix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.welvirix.Welvirix_TestHost;
import com.welvirix.service.Welvirix_ServiceController;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * Does the Unity engine's part for the SDK, and no more: the game's activity under Robolectric,
 * the server stand-in on the shipped asset's port, and the calls of a calls file (system property
 * welvirix.calls: a call a line, the method name then its arguments, separated by tabs) made through
 * Welvirix_ServiceController.invokeJavaFacade. Run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class Welvirix_UnityHostExample {

    @Test
    public void run() throws Exception {
        Activity game = Welvirix_TestHost.start();
        try {
            for (String line : Files.readAllLines(Paths.get(System.getProperty("welvirix.calls")), StandardCharsets.UTF_8)) {
                if (line.trim().isEmpty() || line.startsWith("#")) continue;
                // The -1 limit keeps trailing empty fields, so "updateNickname\t" passes one
                // empty-string argument instead of none.
                String[] parts = line.split("\t", -1);
                ArrayList<Object> args = new ArrayList<Object>();
                for (int i = 1; i < parts.length; i++) {
                    // Whole numbers become Integers and everything else stays text: "150" gives
                    // 150 and "-1" gives -1, while "1.5" or "abc" stay strings.
                    args.add(parts[i].matches("-?\\d+") ? (Object) Integer.valueOf(parts[i]) : parts[i]);
                }
                System.out.println("> " + parts[0] + " " + args);
                Welvirix_ServiceController.invokeJavaFacade(parts[0], args);
                Welvirix_TestHost.settle();
                System.out.println("  service active: " + Welvirix_ServiceController.isServiceActive());

                // Robolectric records started intents instead of launching them, so the activity
                // is built here by hand; null means the call started none.
                Intent started = shadowOf(game).getNextStartedActivity();
                if (started != null) {
                    Activity shown = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                            .asSubclass(Activity.class), started).setup().get();
                    Welvirix_TestHost.settle();
                    ShadowWebView.LoadDataWithBaseURL page = shadowOf(findWebView(shown.getWindow().getDecorView())).getLastLoadDataWithBaseURL();
                    System.out.println("  " + shown.getClass().getSimpleName() + " base URL: " + page.baseUrl);
                    System.out.println("  " + shown.getClass().getSimpleName() + " HTML: " + page.data);
                }
            }
        } finally {
            Welvirix_TestHost.stop();
        }
    }

    /**
     * Depth-first search of the view tree; returns the first WebView in child order, or null when
     * there is none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
