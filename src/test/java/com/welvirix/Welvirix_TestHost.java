package com.welvirix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.welvirix.server.Welvirix_ServerStandIn;
import com.welvirix.service.Welvirix_UnityJavaFacade;
import com.welvirix.utils.Welvirix_Constants;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * Plays the host's part in the tests: the game's activity, the server stand-in on the shipped
 * asset's port, the wait for the SDK's background tasks, and the lines printed meanwhile. Test
 * classes extend it to get a started host for each test.
 */
public abstract class Welvirix_TestHost {
    /** The properties asset the SDK reads by default. */
    public static final String PROPERTIES = Welvirix_Constants.propertiesPath;
    protected Activity game;

    @Before
    public void startHost() throws Exception {
        game = start();
    }

    @After
    public void stopHost() {
        stop();
    }

    public static Welvirix_ServerStandIn server;
    private static PrintStream console;
    private static ByteArrayOutputStream printed;

    /** Clears the SDK's process state, starts the stand-in and the game's activity. */
    public static Activity start() throws Exception {
        Welvirix_Constants.setServiceActive(false);
        Welvirix_Constants.cleanStackCall();
        Welvirix_Constants.setNonNativeClientVersion("");
        Welvirix_Constants.setLocationServiceActive(false);
        Welvirix_Constants.localPlayer = null;
        Welvirix_Constants.propertiesPath = PROPERTIES;
        console = System.out;
        printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8") {
            @Override
            public void println(String line) {
                super.println(line);
                console.println(line);
            }
        });
        server = new Welvirix_ServerStandIn().start(port());
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        return game;
    }

    public static void stop() {
        server.stop();
        System.setOut(console);
    }

    /** The port of the shipped asset's serverUrl. */
    public static int port() throws Exception {
        Properties properties = new Properties();
        try (FileInputStream in = new FileInputStream("src/main/assets/" + PROPERTIES)) {
            properties.load(in);
        }
        return new URL(properties.getProperty("serverUrl")).getPort();
    }

    /** Runs the main looper and waits for the AsyncTasks it started, until both are done. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            done.await(30, TimeUnit.SECONDS);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls the facade as Unity does and returns the message it sent back, or null. */
    public static String unity(String method, Object... args) throws InterruptedException {
        int before = lines().size();
        Welvirix_UnityJavaFacade.invokeJava(method, new ArrayList<Object>(Arrays.asList(args)));
        settle();
        for (String line : lines().subList(before, lines().size())) {
            if (line.startsWith("UnitySendMessage GPCNativeUnityManager HandleMessage ")) {
                return line.substring("UnitySendMessage GPCNativeUnityManager HandleMessage ".length());
            }
        }
        return null;
    }

    /** Every line printed since start. */
    public static List<String> lines() {
        return Arrays.asList(new String(printed.toByteArray(), StandardCharsets.UTF_8).split("\n"));
    }

    /** True when the stand-in printed a line holding this text. */
    public static boolean standInDid(String text) {
        for (String line : lines()) if (line.startsWith("stand-in: ") && line.contains(text)) return true;
        return false;
    }
}
