/*
 * Decides at launch between three screens, based on whether either of two browser packages is
 * installed and whether a URL is already stored. If neither browser is present, it shows install
 * buttons and a restart button. If a URL is stored in the "UserBMS" preferences, it opens that URL
 * with an ACTION_VIEW intent aimed at the stored browser choice and closes the app. Otherwise it
 * shows a form whose save button writes "storedURL" and "storedBrowser", which the next launch
 * reads. silkInstalled and firefoxInstalled run once per onCreate and drive both the gate and
 * which radio buttons can be chosen.
 */
package com.norberen.bookmarker1;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class MainActivity extends AppCompatActivity {

    /**
     * Every screen is chosen here on each launch, so a saved bookmark makes the app open the
     * browser and finish without showing its own UI.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // this app requires the Silk Browser or Firefox to be installed
        // without either there is no point in continuing so show install buttons here with instructions

        boolean blnSilkInstalled = silkInstalled();
        boolean blnFirefoxInstalled = firefoxInstalled();

        // Both the install screen and the entry form come from the same activity_main layout, so
        // visibility toggles decide which widgets appear. INVISIBLE keeps each hidden view's space
        // in the layout, unlike GONE.
        if(!blnSilkInstalled && !blnFirefoxInstalled) {

            setContentView(R.layout.activity_main);

            // hide edit boxes as we need to install browsers first
            TextView instructionText = (TextView) findViewById(R.id.instructionText);
            instructionText.setVisibility(View.INVISIBLE);
            EditText urlText = (EditText) findViewById(R.id.urlText);
            urlText.setVisibility(View.INVISIBLE);
            Button saveButton = (Button) findViewById(R.id.saveButton);
            saveButton.setVisibility(View.INVISIBLE);

            TextView browserText = (TextView) findViewById(R.id.browserText);
            browserText.setVisibility(View.INVISIBLE);

            RadioGroup myRadioGroup = (RadioGroup) findViewById(R.id.radiobrowser);
            myRadioGroup.setVisibility(View.INVISIBLE);

            // show nosilk warnings
            TextView nosilkText = (TextView) findViewById(R.id.nosilkText);
            nosilkText.setVisibility(View.VISIBLE);
            Button installSilkButton = (Button) findViewById(R.id.installSilkButton);
            installSilkButton.setVisibility(View.VISIBLE);
            Button installFirefoxButton = (Button) findViewById(R.id.installFirefoxButton);
            installFirefoxButton.setVisibility(View.VISIBLE);

            TextView restartText = (TextView) findViewById(R.id.restartText);
            restartText.setVisibility(View.VISIBLE);
            Button restartButton = (Button) findViewById(R.id.restartButton);
            restartButton.setVisibility(View.VISIBLE);

            // Each install button hands a fixed URI naming the matching browser package to
            // whatever activity handles ACTION_VIEW for it.
            installSilkButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=com.amazon.cloud9"));
                    startActivity(intent);
                }
            });

            installFirefoxButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=org.mozilla.tv.firefox"));
                    startActivity(intent);
                }
            });

            restartButton.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     // Relaunches the app through its own launch intent so onCreate runs again and
                     // repeats both install checks. FLAG_ACTIVITY_CLEAR_TOP clears activities
                     // above an existing instance in the task.
                     Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName() );
                     i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                     startActivity(i);
                 }
            });



        } else {

            // apps found, start doing work

            // load and open existing URL here and exit, otherwise field for new URL
            SharedPreferences settings = getSharedPreferences("UserBMS", 0);
            // A null result marks "nothing saved yet" and sends control to the entry form. Mode 0
            // is MODE_PRIVATE.
            String loadURL = settings.getString("storedURL", null); // "default" (second param) is value of object if none exists
            String loadBrowser = settings.getString("storedBrowser", null);


            if (loadURL != null)
            {

                Log.d("Bookmarker", "Loaded URL is: " + loadURL);
                Log.d("Bookmarker", "Loaded BROWSER is: " + loadBrowser);
                // open link with the stored browser
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(loadURL));


                // A stored URL with no browser key falls back to the first browser package.
                if(loadBrowser == null) {
                    Log.d("Bookmarker", "Setting BROWSER package to Silk due to not finding browser setting (legacy v1.0.0)");
                    intent.setPackage("com.amazon.cloud9"); // open with silk
                } else {
                    if (loadBrowser.equals("radio_silk")) {
                        Log.d("Bookmarker", "Setting BROWSER package to Silk");
                        intent.setPackage("com.amazon.cloud9"); // open with silk
                    } else {
                        // Any other stored value, such as "radio_ask", leaves the intent without a
                        // package, so the system resolves the handler itself.
                        if (loadBrowser.equals("radio_firefox")) {
                            Log.d("Bookmarker", "Setting BROWSER package to Firefox");
                            intent.setPackage("org.mozilla.tv.firefox"); // open with firefox
                        }
                    }
                }


                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // the stored browser has been uninstalled since, so let the system pick the one left
                    intent.setPackage(null);
                    startActivity(intent);
                }
                // finishAffinity runs after either the targeted or the fallback launch, closing
                // this activity and those below it in the task so only the browser remains in
                // front.
                finishAffinity();

            }
            else

            {
                // At least one browser is installed on this path, so at least one browser radio
                // stays enabled.
                setContentView(R.layout.activity_main);


                RadioButton btnSilk = (RadioButton) findViewById(R.id.radio_silk);

                RadioButton btnFirefox = (RadioButton) findViewById(R.id.radio_firefox);
                RadioButton btnAsk = (RadioButton) findViewById(R.id.radio_ask);

                // if both apps are in, then set the default button to Silk
                if((blnSilkInstalled) && blnFirefoxInstalled) {
                    btnSilk.setChecked(true);
                }
                if(!blnSilkInstalled) {
                    // Greyed, relabelled, disabled and non-focusable, so neither touch nor key
                    // navigation can select a browser that is absent.
                    btnSilk.setTextColor(Color.parseColor("#666666"));
                    btnSilk.setText("Always open with Amazon's Silk Browser (NOT INSTALLED)");
                    btnSilk.setEnabled(false);
                    btnSilk.setFocusable(false);
                    btnFirefox.setChecked(true);
                }
                if(!blnFirefoxInstalled) {
                    btnFirefox.setTextColor(Color.parseColor("#666666"));
                    btnFirefox.setText("Always open with Mozilla's Firefox Browser (NOT INSTALLED)");
                    btnFirefox.setEnabled(false);
                    btnFirefox.setFocusable(false);
                    btnSilk.setChecked(true);

                }
                if((!blnSilkInstalled) && (!blnFirefoxInstalled)) {
                    btnAsk.setChecked(true);
                }


                // set listener for save button
                Button saveBtn = (Button) findViewById(R.id.saveButton);

                saveBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        EditText urlText = (EditText) findViewById(R.id.urlText);
                        String urlString = urlText.getText().toString();
                        Log.d(MainActivity.class.getName(), "URL string is: " + urlString);

                        // check to see if the http:// string is present - if not put it in
                        if (!(urlString.toLowerCase().startsWith("http://") || (urlString.toLowerCase().startsWith("https://")) || (urlString.toLowerCase().startsWith("ftp://")))) {
                            urlString = "http://" + urlString;
                        }

                        if ((urlString==null) || (urlString.isEmpty()) || (urlString.toLowerCase().equals("http://")) || (urlString.toLowerCase().equals("https://"))) {
                            // error - show invalid text
                            TextView saveTextReal = (TextView) findViewById(R.id.saveText);
                            saveTextReal.setVisibility(View.INVISIBLE);
                            TextView invalidTextReal = (TextView) findViewById(R.id.invalidText);
                            invalidTextReal.setVisibility(View.VISIBLE);
                        } else {
                            RadioGroup radiobrowserGroup = (RadioGroup) findViewById(R.id.radiobrowser);
                            // getCheckedRadioButtonId returns -1 when no button in the group is
                            // checked.
                            int selectedBrowserInt = radiobrowserGroup.getCheckedRadioButtonId();

                            Log.d("Bookmarker","Selected browser INT is : "+selectedBrowserInt);
                            // default to setting "Ask me"
                            String selectedBrowser = "radio_ask";
                            if (selectedBrowserInt!=-1){
                                // The resource entry name of the checked ID, for example
                                // "radio_firefox", is the exact string the launch path compares
                                // against. Renaming these IDs in the layout would stop stored
                                // values from matching.
                                selectedBrowser = getResources().getResourceEntryName(selectedBrowserInt);
                                Log.d("Bookmarker","Selected browser is: "+selectedBrowser);
                            } else {
                                Log.d("Bookmarker","Radio button not selected. This should never happen. Forced Selected browser to: "+selectedBrowser);
                            }

                            SharedPreferences settings = getSharedPreferences("UserBMS", 0);
                            SharedPreferences.Editor editor = settings.edit();

                            editor.putString("storedBrowser", selectedBrowser);
                            editor.putString("storedURL", urlString);
                            // commit writes synchronously before the screen changes, so the values
                            // are on disk for the next launch.
                            editor.commit();
                            TextView saveTextReal = (TextView) findViewById(R.id.saveText);
                            saveTextReal.setVisibility(View.VISIBLE);
                            TextView invalidTextReal = (TextView) findViewById(R.id.invalidText);
                            invalidTextReal.setVisibility(View.INVISIBLE);
                            // After this the activity shows the saved layout, and later
                            // findViewById calls search that layout.
                            setContentView(R.layout.saved);
                            Button exitBtn = (Button) findViewById(R.id.exitButton);
                            // set the other button to exit too
                            exitBtn.setOnClickListener(new View.OnClickListener() {
                                // Leaving by finishAffinity means the next launch starts in
                                // onCreate and takes the stored-URL path.
                                public void onClick(View view) {
                                    // exit
                                    finishAffinity();
                                }
                            });
                        }

                    }
                });

            }
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is not installed. That
     * exception is the only thing that makes this return false.
     */
    private boolean silkInstalled() {
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo("com.amazon.cloud9", PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Same check as silkInstalled for the second browser package. Both results are computed before
     * any layout is set.
     */
    private boolean firefoxInstalled() {
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo("org.mozilla.tv.firefox", PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }
}
