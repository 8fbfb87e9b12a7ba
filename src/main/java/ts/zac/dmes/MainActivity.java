/*
 * Shows the start menu, where two game buttons and a settings button open their activities; the
 * game buttons first raise play counters in the Global_prefs preferences. onResume reads the same
 * playCnt value to decide whether to show a rating button that opens the store listing.
 */
package ts.zac.dmes;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

public class MainActivity extends Activity {
    private MyListener myListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        myListener = new MyListener();

        findViewById(R.id.button_1).setOnClickListener(myListener);
        findViewById(R.id.button_2).setOnClickListener(myListener);
        findViewById(R.id.button_settings).setOnClickListener(myListener);
    }

    @Override
    protected void onResume() {
        Button button = (Button) findViewById(R.id.stars);
        // Hidden again on every resume; only the checks below show it.
        button.setVisibility(View.GONE);
        SharedPreferences sharedPreferences = getSharedPreferences("Global_prefs", 0);
        Log.d("DEBUG", "gamesCnt" + sharedPreferences.getInt("playCnt", 0));
        // The rating button appears only after 40 counted games, with a connected network, and
        // while the reminder count stays under 40 after incrementing. A stored 39 becomes 40, so
        // the button stays hidden and the count is no longer written.
        if (sharedPreferences.getInt("playCnt", 0) >= 40) {
            if (isNetworkAvailable()) {
                Log.d("DEBUG", "network found");
                int reminded = sharedPreferences.getInt("reminded", 0);
                Log.d("DEBUG", "reminded" + reminded);
                if (++reminded < 40) {
                    button.setVisibility(View.VISIBLE);
                    button.setOnClickListener(myListener);

                    SharedPreferences.Editor prefEditor = sharedPreferences.edit();
                    prefEditor.putInt("reminded", reminded);
                    prefEditor.apply();
                }
            }
            // The listener is attached whenever the 40-game threshold is met, even when the button
            // stays hidden.
            findViewById(R.id.stars).setOnClickListener(myListener);
        }

        super.onResume();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when no network is active, hence the null check.
        return (networkInfo != null) && networkInfo.isConnected();
    }

    private void countGames(int mode) {
        SharedPreferences sharedPref = getSharedPreferences("Global_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor eddy = sharedPref.edit();

        int gamesCnt = sharedPref.getInt("playCnt", 0);
        // The cap stops the stored count well before it could pass Integer.MAX_VALUE.
        if (gamesCnt < 2000000000) {
            gamesCnt++;
            eddy.putInt("playCnt", gamesCnt);
        }

        // Mode 1 also counts into playCnt1, on top of the total.
        if (mode == 1) {
            gamesCnt = sharedPref.getInt("playCnt1", 0);
            if (gamesCnt < 2000000000) {
                gamesCnt++;
                eddy.putInt("playCnt1", gamesCnt);
            }
        }

        // Both counter updates are committed together in one asynchronous write.
        eddy.apply();
    }

    private class MyListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = null;
            int id = v.getId();
            if (id == R.id.button_1) {
                countGames(1);
                intent = new Intent(MainActivity.this, CheckersActivity.class);
            } else if (id == R.id.button_2) {
                countGames(2);
                intent = new Intent(MainActivity.this, CheckersActivity2.class);
            } else if (id == R.id.button_settings) {
                intent = new Intent(MainActivity.this, Settings.class);
            } else if (id == R.id.stars) {
                String appPackageName = getApplicationContext().getPackageName();
                try {
                    // The market scheme targets the store app; if nothing handles it,
                    // startActivity throws ActivityNotFoundException and the catch builds the web
                    // address, which is then started below.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                    startActivity(intent);
                    return;
                } catch (ActivityNotFoundException anfe) { // no market app, fall back to the web page
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                }
            }
            startActivity(intent);
        }
    }
}
