package com.welvirix.service;

import android.app.Activity;

/**
 * The base of the SDK's own activities.
 */
public class Welvirix_Activity extends Activity {
}
