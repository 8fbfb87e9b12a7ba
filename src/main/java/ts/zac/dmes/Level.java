/*
 * Builds the level screen from its layout, checks the button for the stored level, and listens for
 * a new choice, which it writes back before closing.
 */
package ts.zac.dmes;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.RadioGroup;

/**
 * Offers levels 1 to 5, the computer's search depth; the chosen one is stored as "level" in
 * Global_prefs and the screen closes.
 */
public class Level extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.level);
        final SharedPreferences sharedPref = getSharedPreferences("Global_prefs", Context.MODE_PRIVATE);

        RadioGroup group = (RadioGroup) findViewById(R.id.levels);
        // Level n maps to child n - 1: a stored 3 checks the third button, and with nothing stored
        // the first one is checked.
        group.check(group.getChildAt(sharedPref.getInt("level", 1) - 1).getId());
        // The listener is added after the initial check, so showing the stored level neither
        // rewrites it nor closes the screen.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SharedPreferences.Editor ed = sharedPref.edit();
                // The stored level is the index plus one: the third button, index 2, stores level
                // 3.
                ed.putInt("level", group.indexOfChild(group.findViewById(checkedId)) + 1);
                ed.apply();
                finish();
            }
        });
    }
}
