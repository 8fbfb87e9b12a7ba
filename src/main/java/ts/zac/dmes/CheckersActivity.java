/*
 * Runs a checkers screen that puts a CheckersView into the main layout, saves its game in the
 * "Global_prefs" SharedPreferences and shows interstitial ads. onCreate opens the preferences,
 * drops a stored game left by a run that never saved (check_if_crashed), wires the views and
 * starts an ad load. onResume then calls starteSpiel with 0 when every saved key is present, or 1
 * otherwise. onStop and onBackPressed write the board back through storeStatus. The TextView,
 * button, ad and activity are kept in static fields, so the static show_winner and show_dialog can
 * update the newest screen without an instance.
 */
package ts.zac.dmes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class CheckersActivity extends Activity {
    private CheckersView checkersView;
    /**
     * Static, so show_winner and show_dialog can reach it; every onCreate that passes the launcher
     * check overwrites it with the newest screen's view, and it stays null until the first one
     * does.
     */
    private static TextView txtView;
    private static Button button;
    /**
     * Holds at most one loaded ad; null means none is ready, which onResume and showAd both treat
     * as the cue to request one.
     */
    private static InterstitialAd interstitialAd;
    /**
     * Set in onCreate and read by lockOrientation, so onResume must never run before onCreate has
     * stored it.
     */
    private static Activity activity;
    private SharedPreferences sharedPref;
    /**
     * While false, onOptionsItemSelected consumes every menu item without acting; nothing in this
     * class changes it.
     */
    public static boolean enableRestart = true;

    @Override
    public void onResume() {
        super.onResume();
        Log.d("DEBUGlif", "onResume");
        boolean pref_complete = isPrefComplete();
        Log.d("DEBUG", "pref_complete=" + pref_complete);
        // 0 is passed only when isPrefComplete finds all 98 saved keys; a single missing key gives
        // 1, the same value the restart paths pass.
        checkersView.starteSpiel(pref_complete ? 0 : 1);
        // Makes onPrepareOptionsMenu run again, so the settings title shows the level stored on
        // returning from the Level screen.
        invalidateOptionsMenu();
        lockOrientation();
        // A non-null ad is already loaded and waiting, so a second request is skipped.
        if (interstitialAd == null) {
            loadAd();
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DEBUGlif", "onCreate");

        // Must come before check_if_crashed, which reads and edits these preferences.
        sharedPref = getSharedPreferences("Global_prefs", Context.MODE_PRIVATE);
        //set a transparent icon
        getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        // Runs before the launcher check, so pid1 is refreshed even by an instance that finishes
        // right away.
        check_if_crashed();

        activity = this;

        // a second launcher start on top of an existing task just closes this instance
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {

            // Returning here skips setContentView, the views and the ad load, so no static field
            // except activity is replaced.
            finish();
            return;
        }

        setContentView(R.layout.main);

        txtView = (TextView) findViewById(R.id.testo1);
        button = (Button) findViewById(R.id.button1);
        addListenerOnButton();


        checkersView = new CheckersView(this);
        LinearLayout mainLay = (LinearLayout) findViewById(R.id.linearLayout3);
        mainLay.addView(checkersView);

        loadAd();
    }

    /**
     * Stored game data is dropped when pid1 differs from pid2. With no stored values the defaults
     * 1 and 2 differ, so a first run also clears, which is harmless. pid1 is written here with the
     * current process id; pid2 when the game is saved and after each computer move.
     */
    private void check_if_crashed() {
        SharedPreferences.Editor ed = sharedPref.edit();
        // Example: onCreate wrote pid1 4321 and storeStatus later wrote pid2 4321, so the game is
        // kept; if a newer process wrote pid1 5000 but never saved, 5000 differs from 4321 and the
        // game is cleared.
        int pid1 = sharedPref.getInt("pid1", 1);
        int pid2 = sharedPref.getInt("pid2", 2);
        if (pid1 != pid2) {
            Log.d("DEBUG", "RESTARTED AFTER CRASH");
            cleanStoredGame(ed);
        }
        // Written only after the comparison, so the check always sees the previous run's value.
        ed.putInt("pid1", android.os.Process.myPid());
        ed.apply();
    }

    /**
     * Removes the keys isPrefComplete tests, plus lock, so the next onResume passes 1 to
     * starteSpiel.
     */
    private void cleanStoredGame(SharedPreferences.Editor ed) {
        ed.remove("turn");
        ed.remove("userCol");
        ed.remove("lock");
        // 24 matches the pedine entries storeStatus writes, four keys each.
        for (int i = 0; i < 24; i++) {
            ed.remove("x_" + i);
            ed.remove("y_" + i);
            ed.remove("p_" + i);
            ed.remove("f_" + i);
        }
        ed.apply();
    }


    private void addListenerOnButton() {

        button = (Button) findViewById(R.id.button1);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Unlike the menu restart, this calls starteSpiel(1) at once, with no confirmation
                // and no chance of an ad.
                checkersView.starteSpiel(1);
            }

        });

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        int level_n = getLevelFromPref();
        // The menu is cleared and inflated again on every call, so the title never keeps an older
        // level.
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, menu);
        // Example: with level 3 stored, the title is the level string followed by "(3)"; with no
        // level stored it ends in "(1)".
        menu.findItem(R.id.settings).setTitle(getString(R.string.level) + "(" + level_n + ")");
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!enableRestart) {
            return true;
        }
        switch (item.getItemId()) {

            case R.id.restart:

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.confirm)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                double random = Math.random();
                                Log.d("interz", "" + random);
                                // Roughly 44% of confirmed restarts try an ad; showAd shows
                                // nothing if none is loaded, and the restart happens either way.
                                if (random < 0.44) {
                                    showAd(CheckersActivity.this);
                                }
                                checkersView.starteSpiel(1);
                            }
                        })
                        .setNegativeButton(R.string.no, null);
                builder.show();



                return true;
            case R.id.settings:
                // On return from Level, onResume rebuilds the menu with the new level.
                startActivity(new Intent(this, Level.class));
                return true;
            default:
                // Unknown items are also reported as handled.
                return true;

        }

    }


    @Override
    public void onStop() {
        storeStatus();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Saved before the check, so the board is stored even when the back press is ignored.
        storeStatus();
        Log.d("DEBUG", "lock=" + CheckersView.getLock());
        Log.d("DEBUG", "winner=" + CheckersView.winner);
        // Back is swallowed only while getLock() is true and winner is empty; once a winner string
        // is set, back works.
        if (CheckersView.getLock() && CheckersView.winner.equals("")) {
            return;
        }
        super.onBackPressed();
    }

    private void storeStatus() {
        // salva lo status
        SharedPreferences.Editor ed = sharedPref.edit();
        ed.putInt("userCol", CheckersView.userCol);
        ed.putInt("turn", CheckersView.getTurn());
        ed.putBoolean("lock", CheckersView.getLock());
        // pid2 equal to pid1 tells the next onCreate that this process saved normally, so the game
        // survives.
        ed.putInt("pid2", android.os.Process.myPid());

        // Reads CheckersView's static pedine, which must hold at least 24 entries or this throws.
        for (int i = 0; i < 24; i++) {
            ed.putInt("x_" + i, CheckersView.pedine[i].x);
            ed.putInt("y_" + i, CheckersView.pedine[i].y);
            ed.putInt("p_" + i, CheckersView.pedine[i].p);
            ed.putInt("f_" + i, CheckersView.pedine[i].c);
        }
        Log.d("DEBUG", "onStoreStatus");
        ed.apply();
    }

    /**
     * Fixes the requested orientation to the one the screen has now, so later turning the device
     * does not rotate the activity.
     */
    private void lockOrientation() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        int width = size.x;
            // Rotation alone is not enough, since natural orientation differs by device; size
            // decides. Example: ROTATION_90 with 1920x1080 gives LANDSCAPE, with 1080x1920 gives
            // REVERSE_PORTRAIT.
            switch (rotation) {
                case Surface.ROTATION_90:
                    if (width > height)
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    else
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    break;
                case Surface.ROTATION_180:
                    if (height > width)
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    else
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    break;
                case Surface.ROTATION_270:
                    if (width > height)
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    else
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                default:
                    if (height > width)
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    else
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

    /**
     * Needs onCreate to have set txtView and button, or it throws. An empty winner hides the
     * button and clears the text; "hal" and "patta" pick their own strings, and any other value
     * shows won_you.
     */
    public static void show_winner(String winner) {
        if (winner.equals("")) {
            button.setVisibility(View.INVISIBLE);
            txtView.setText("");
        } else {
            button.setVisibility(View.VISIBLE);
            switch (winner) {
                case "hal":
                    txtView.setText(R.string.won_i);
                    break;
                case "patta":
                    txtView.setText(R.string.patta);
                    break;
                default:
                    txtView.setText(R.string.won_you);
                    break;
            }
        }
    }

    public void showAd(Context context) {
        Log.d("interz", "showAd");
        if (interstitialAd != null) {
            interstitialAd.show((Activity) context);
            // The callback is set after show; dismissal clears the ad and loads the next one.
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() { // Called when fullscreen content is dismissed.
                    // Make sure to set your reference to null so you don't
                    // show it a second time.
                    interstitialAd = null;
                    loadAd();
                }
                // A failed show only clears the reference; the next load comes from onResume or a
                // later showAd.
                public void onAdFailedToShowFullScreenContent(AdError adError) { // Called when fullscreen content failed to show.
                    // Make sure to set your reference to null so you don't
                    // show it a second time.
                    interstitialAd = null;
                }

                public void onAdShowedFullScreenContent() { // Called when fullscreen content is shown.
                }
            });

        } else {
            // Nothing is shown this time; the load started here only serves a later call.
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
            loadAd();
        }
    }

    private void loadAd() {
        Log.d("interz", "loading");
        // The load is asynchronous: the ad lands in the static field when the callback runs, and a
        // failure leaves the field null.
        InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", ad_request.get_adRequest(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        // The interstitialAd reference will be null until
                        // an ad is loaded.
                        Log.d("interz", "loaded");
                        CheckersActivity.interstitialAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d("interz", "failed");
                        CheckersActivity.interstitialAd = null;
                    }
                });
    }

    /**
     * Changes only the text, leaving the button as it was.
     */
    public static void show_dialog() {
        txtView.setText(R.string.te_devi_magnar);
    }

    /**
     * Used heap is total minus free memory of this runtime, for example 64 MB total and 20 MB free
     * gives 44 MB; -1 comes back only if the lookup throws.
     */
    public static long getUsedMemorySize() {
        long freeSize = 0L;
        long totalSize = 0L;
        long usedSize = -1L;
        try {
            Runtime info = Runtime.getRuntime();
            freeSize = info.freeMemory();
            totalSize = info.totalMemory();
            usedSize = totalSize - freeSize;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return usedSize;
    }

    private int getLevelFromPref() {
        // Level 1 when no level has been stored.
        return sharedPref.getInt("level", 1);
    }

    /**
     * Uses 77 as the missing-key marker, so a stored value of 77 also counts as missing; lock is
     * not checked.
     */
    private boolean isPrefComplete() {
        for (int i = 0; i < 24; i++) {
            if (sharedPref.getInt("x_" + i, 77) == 77) {
                return false;
            }
            if (sharedPref.getInt("y_" + i, 77) == 77) {
                return false;
            }
            if (sharedPref.getInt("p_" + i, 77) == 77) {
                return false;
            }
            if (sharedPref.getInt("f_" + i, 77) == 77) {
                return false;
            }
        }
        if (sharedPref.getInt("turn", 77) == 77) {
            return false;
        }
        if (sharedPref.getInt("userCol", 77) == 77) {
            return false;
        }
        return true;
    }


}
