/*
 * Runs a second checkers screen that puts a CheckersView2 into the main2 layout and saves its game
 * in the same "Global_prefs" file, under keys prefixed with "2". onPause writes userCol, turn and
 * four values for each of 24 pieces. onResume calls starteSpiel with 0 when all of them are
 * present, else 1. Two restart buttons ask for confirmation and sometimes show an interstitial
 * first, and two undo buttons call CheckersView2.undo. The TextView and ad sit in static fields
 * shared with the static show_winner.
 */
package ts.zac.dmes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class CheckersActivity2 extends Activity implements View.OnClickListener{
	private CheckersView2 checkersView2;
	/**
	 * Static so show_winner can reach it; onDestroy clears it only while it still points at this
	 * screen's view.
	 */
	private static TextView txtView;
	/**
	 * At most one loaded ad; null means onResume or showAd will request another.
	 */
	private static InterstitialAd interstitialAd;
	private SharedPreferences sharedPref;
	
	@Override
	public void onResume(){
		super.onResume();

		Log.d("DEBUG", "onResume");
		boolean pref_complete=isPrefComplete();
		Log.d("DEBUG", "pref_complete="+pref_complete);
		// 0 only when isPrefComplete finds all 98 "2" keys; otherwise 1, as the restart buttons
		// pass.
		checkersView2.starteSpiel(pref_complete ? 0 : 1);
		if (interstitialAd == null) {
			loadInterstitialAd();
		}
	}

	    /** Called when the activity is first created. */
		@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        sharedPref = this.getSharedPreferences("Global_prefs", Context.MODE_PRIVATE);
	        Log.d("DEBUG", "onCreate");

	        setContentView(R.layout.main2);

	        // getActionBar is only called on ICE_CREAM_SANDWICH or later.
	        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	        	getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));


	        txtView = (TextView)findViewById(R.id.testo1);
	        Button bt;
	        // Two restart and two undo buttons share this activity as listener; onClick tells them
	        // apart by id.
	        bt=(Button) findViewById (R.id.bt_restart1);
	        bt.setOnClickListener(this);

	        bt=(Button) findViewById (R.id.bt_restart2);
	        bt.setOnClickListener(this);

	        bt=(Button) findViewById (R.id.bt_undo1);
	        bt.setOnClickListener(this);

	        bt=(Button) findViewById (R.id.bt_undo2);
	        bt.setOnClickListener(this);


	        checkersView2 = new CheckersView2(this);
	        LinearLayout mainLay = (LinearLayout) findViewById(R.id.linearLayout3);
	        mainLay.addView(checkersView2);

			loadInterstitialAd();
	    }

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.bt_restart1:
				case R.id.bt_restart2:
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(R.string.confirm)
							.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// About one confirmed restart in three tries an ad; the
									// restart happens either way.
									if (Math.random() < 0.33) {
										showAd(CheckersActivity2.this);
									}
									checkersView2.starteSpiel(1);
								}
							})
							.setNegativeButton(R.string.no, null);
					builder.show();
					break;
				case R.id.bt_undo1:
				case R.id.bt_undo2:
					// Both undo ids go to the static undo with this screen's view.
					CheckersView2.undo(checkersView2);
			}
		}

		@Override
		public void onDestroy(){
			// Releases the static view, unless a newer screen has already put its own there.
			if (txtView == findViewById(R.id.testo1))
				txtView = null;
			super.onDestroy();
		}

	    @Override
		public void onPause(){
			// Saving on every pause means an unfinished game is stored before the activity can be
			// stopped or killed.
			Log.d("DEBUG", "savingInstance");
			SharedPreferences.Editor ed=sharedPref.edit();
			Log.d("DEBUG", "storing userCol = "+CheckersView2.userCol);
			Log.d("DEBUG", "storing turn = "+CheckersView2.getTurn());
			ed.putInt("2userCol", CheckersView2.userCol);
			ed.putInt("2turn", CheckersView2.getTurn());
			String p;
			for (int i=0; i<24;i++){
				p="2x_"+i;
				ed.putInt(p, CheckersView2.pedine[i].x);

				p="2y_"+i;
				ed.putInt(p, CheckersView2.pedine[i].y);

				p="2p_"+i;
				ed.putInt(p, CheckersView2.pedine[i].p);

				p="2f_"+i;
				ed.putInt(p, CheckersView2.pedine[i].c);
			}
			ed.apply();
			super.onPause();
		}

		/**
		 * 77 marks a missing key, so a stored 77 also fails the check.
		 */
		private boolean isPrefComplete(){
			String p;
			for (int i=0; i<24;i++){
				p="2x_"+i;
				Log.d("DEBUG", p+" "+sharedPref.getInt(p, 77));
				if ( sharedPref.getInt(p, 77)==77)
					return false;

				p="2y_"+i;
				if ( sharedPref.getInt(p, 77)==77)
					return false;

				p="2p_"+i;
				if (sharedPref.getInt(p, 77)==77)
					return false;

				p="2f_"+i;
				if (sharedPref.getInt(p, 77)==77)
					return false;
			}
			if (sharedPref.getInt("2turn", 77)==77)
				return false;
			if (sharedPref.getInt("2userCol", 77)==77)
				return false;
			return true;
		}

		
		/**
		 * Any non-empty winner shows the patta string; empty clears it. txtView must be set, so
		 * this throws before onCreate or after onDestroy has cleared it.
		 */
		public static void show_winner(String winner){
            if (winner.equals("")) {
				txtView.setText("");
			} else {
			    txtView.setText(R.string.patta);
				
			}
			
		}

	public void showAd(Context context) {
		Log.d("interz", "showAd");
		if (interstitialAd != null) {
			interstitialAd.show((Activity) context);
			// Set after show; dismissal clears the ad and requests a new one.
			interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
				@Override
				public void onAdDismissedFullScreenContent(){ // Called when fullscreen content is dismissed.
					// Make sure to set your reference to null so you don't
					// show it a second time.
					interstitialAd = null;
					loadInterstitialAd();
				}
				// A failed show clears the ad without reloading; onResume or the next showAd
				// requests one.
				public void onAdFailedToShowFullScreenContent(AdError adError){ // Called when fullscreen content failed to show.
					// Make sure to set your reference to null so you don't
					// show it a second time.
					interstitialAd = null;
				}

			});
		} else {
			Log.d("TAG", "The interstitial ad wasn't ready yet.");
			loadInterstitialAd();
		}
	}

		private void loadInterstitialAd(){
			Log.d("interz", "loading");
			// Asynchronous: the ad is stored when loaded, and the field stays null on failure.
			InterstitialAd.load(this,"ca-app-pub-0000000000000000/0000000000", ad_request.get_adRequest(),
					new InterstitialAdLoadCallback() {
						@Override
						public void onAdLoaded(InterstitialAd ad) {
							// The interstitialAd reference will be null until
							// an ad is loaded.
							Log.d("interz", "loaded");
							CheckersActivity2.interstitialAd = ad;
						}

						@Override
						public void onAdFailedToLoad(LoadAdError loadAdError) {
							CheckersActivity2.interstitialAd = null;
						}
					});
		}
}
