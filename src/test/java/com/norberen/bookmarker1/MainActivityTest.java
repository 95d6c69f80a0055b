/*
 * Exercises MainActivity under Robolectric by seeding the shadow package manager with browser
 * packages and the "UserBMS" preferences, starting the activity through its whole lifecycle, then
 * checking view visibility, radio state, stored preferences or the next started Intent. The
 * application, its package manager and its preferences are shared by everything within one test,
 * so loops reset or overwrite them on every pass. Packages and preferences must be set before
 * start(), because the activity reads them during setup.
 */
package com.norberen.bookmarker1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Tests of MainActivity, each starting it as Android does. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String SILK = "com.amazon.cloud9";
    private static final String FIREFOX = "org.mozilla.tv.firefox";

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Mode 0 is MODE_PRIVATE; the file name and the keys "storedURL" and "storedBrowser" must
     * match what MainActivity writes, or every read here returns null.
     */
    private static SharedPreferences prefs() {
        return app().getSharedPreferences("UserBMS", 0);
    }

    /**
     * Registers a PackageInfo holding only a package name, which is enough for presence checks but
     * declares no activities that could resolve an Intent.
     */
    private static void install(String... packages) {
        for (String name : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(app().getPackageManager()).installPackage(info);
        }
    }

    /**
     * setup() runs create, start, resume and visible, so anything the activity does at launch,
     * such as opening a stored bookmark, has already happened when this returns.
     */
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The activity reads the typed address and the checked radio button only when the save click
     * is handled.
     */
    private static void save(MainActivity activity, String address) {
        ((EditText) activity.findViewById(R.id.urlText)).setText(address);
        activity.findViewById(R.id.saveButton).performClick();
    }

    /**
     * getNextStartedActivity removes the Intent from the shadow's queue and returns null if
     * nothing was started, so each call sees only what its own click started.
     */
    private static Intent clickAndGetStarted(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * With no packages installed, the install prompts show and the bookmark form is INVISIBLE;
     * each install button opens a store-listing URI built from its browser's package name.
     */
    @Test
    public void noBrowserShowsInstallPromptsThatOpenTheStoreListings() {
        MainActivity activity = start();
        for (int id : new int[] {R.id.nosilkText, R.id.installSilkButton, R.id.installFirefoxButton,
                R.id.restartText, R.id.restartButton}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        for (int id : new int[] {R.id.instructionText, R.id.urlText, R.id.saveButton,
                R.id.browserText, R.id.radiobrowser}) {
            assertEquals(View.INVISIBLE, activity.findViewById(id).getVisibility());
        }
        Intent silk = clickAndGetStarted(activity, R.id.installSilkButton);
        assertEquals(Intent.ACTION_VIEW, silk.getAction());
        assertEquals("amzn://apps/android?p=" + SILK, silk.getDataString());
        Intent firefox = clickAndGetStarted(activity, R.id.installFirefoxButton);
        assertEquals("amzn://apps/android?p=" + FIREFOX, firefox.getDataString());
    }

    /**
     * Restart must relaunch MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which brings the existing
     * instance to the top instead of stacking a new copy.
     */
    @Test
    public void restartStartsTheAppsOwnLaunchIntent() {
        Intent restart = clickAndGetStarted(start(), R.id.restartButton);
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void bothBrowsersShowTheFormWithSilkChecked() {
        install(SILK, FIREFOX);
        MainActivity activity = start();
        RadioGroup group = (RadioGroup) activity.findViewById(R.id.radiobrowser);
        assertEquals(View.VISIBLE, group.getVisibility());
        assertEquals(R.id.radio_silk, group.getCheckedRadioButtonId());
        // With both packages present, the install button is GONE rather than INVISIBLE, so it
        // takes no space in the layout.
        assertEquals(View.GONE, activity.findViewById(R.id.installSilkButton).getVisibility());
    }

    @Test
    public void aMissingBrowserIsGreyedOutAndTheOtherChecked() {
        // Each row holds the radio id of the missing browser and the id expected to be checked
        // instead.
        int[][] cases = {{R.id.radio_silk, R.id.radio_firefox}, {R.id.radio_firefox, R.id.radio_silk}};
        for (int[] missingAndChecked : cases) {
            // Both packages are removed first because the package manager keeps the previous
            // pass's install, and each pass needs exactly one browser present.
            shadowOf(app().getPackageManager()).removePackage(SILK);
            shadowOf(app().getPackageManager()).removePackage(FIREFOX);
            install(missingAndChecked[0] == R.id.radio_silk ? FIREFOX : SILK);
            MainActivity activity = start();
            RadioButton missing = (RadioButton) activity.findViewById(missingAndChecked[0]);
            assertFalse(missing.isEnabled());
            assertTrue(missing.getText().toString().endsWith("(NOT INSTALLED)"));
            assertEquals(missingAndChecked[1],
                    ((RadioGroup) activity.findViewById(R.id.radiobrowser)).getCheckedRadioButtonId());
        }
    }

    @Test
    public void saveStoresThePrefixedAddressAndCheckedBrowser() {
        install(SILK, FIREFOX);
        MainActivity activity = start();
        ((RadioButton) activity.findViewById(R.id.radio_firefox)).setChecked(true);
        save(activity, "example.com");
        assertEquals("http://example.com", prefs().getString("storedURL", null));
        assertEquals("radio_firefox", prefs().getString("storedBrowser", null));
        assertNotNull(activity.findViewById(R.id.exitButton));
        assertNull(activity.findViewById(R.id.urlText));
    }

    @Test
    public void addressesWithAKnownSchemeAreStoredAsTyped() {
        install(SILK);
        for (String address : new String[] {"https://example.com/a", "FTP://example.com"}) {
            // Prefs are cleared on each pass because a stored URL would make start() open the
            // bookmark and finish instead of showing the form. "FTP" checks that an upper-case
            // scheme is also kept as typed.
            prefs().edit().clear().commit();
            save(start(), address);
            assertEquals(address, prefs().getString("storedURL", null));
        }
    }

    @Test
    public void anEmptyAddressShowsTheInvalidTextAndStoresNothing() {
        install(SILK);
        MainActivity activity = start();
        save(activity, "");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.invalidText).getVisibility());
        // Neither key may be written, since a stored URL alone would trigger a redirect on the
        // next launch.
        assertFalse(prefs().contains("storedURL"));
        assertFalse(prefs().contains("storedBrowser"));
    }

    @Test
    public void exitOnTheSavedScreenClosesTheApp() {
        install(SILK);
        MainActivity activity = start();
        save(activity, "example.com");
        activity.findViewById(R.id.exitButton).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSavedBookmarkOpensInTheStoredBrowserAndTheAppCloses() {
        install(SILK, FIREFOX);
        // Seeding the prefs before start() makes the launch open the bookmark at once.
        prefs().edit().putString("storedURL", "http://example.com")
                .putString("storedBrowser", "radio_firefox").commit();
        MainActivity activity = start();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://example.com", open.getDataString());
        assertEquals(FIREFOX, open.getPackage());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aBookmarkForAnUninstalledBrowserOpensInTheOneLeft() {
        install(FIREFOX);
        // Silk is stored but only Firefox is installed; Firefox gets an activity with an http VIEW
        // filter, and checkActivities(true) makes startActivity fail when nothing resolves. A null
        // package shows the activity fell back to an Intent that any matching browser can handle.
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("http");
        ComponentName firefox = new ComponentName(FIREFOX, FIREFOX + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(firefox);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(firefox, view);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        prefs().edit().putString("storedURL", "http://example.com")
                .putString("storedBrowser", "radio_silk").commit();
        MainActivity activity = start();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://example.com", open.getDataString());
        assertNull(open.getPackage());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theStoredBrowserChoosesThePackage() {
        install(SILK, FIREFOX);
        // Putting null removes the key, so the first row checks that a missing choice defaults to
        // SILK; "radio_ask" names no package. Both keys are rewritten on each pass, so no clear is
        // needed.
        String[][] cases = {{null, SILK}, {"radio_silk", SILK}, {"radio_ask", null}};
        for (String[] browserAndPackage : cases) {
            prefs().edit().putString("storedURL", "http://example.com")
                    .putString("storedBrowser", browserAndPackage[0]).commit();
            Intent open = shadowOf(start()).getNextStartedActivity();
            assertEquals(browserAndPackage[1], open.getPackage());
        }
    }
}
