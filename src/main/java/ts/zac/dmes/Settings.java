package ts.zac.dmes;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

/**
 * Board and rule choices, stored as strings in Global_prefs. Each radio button's tag is the value
 * stored under its group's key; the boards read them when a game starts.
 */
public class Settings extends Activity {
    /**
     * Opened in onCreate before any showChoice call, which reads it.
     */
    private SharedPreferences sharedPref;

    public static String getDefaultTL() {
        return "white";
    }

    public static String getDefaultSquare() {
        return "dark";
    }

    public static String getDefaultCapture() {
        return "max";
    }

    public static String getDefaultKing() {
        return "halt";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        sharedPref = getSharedPreferences("Global_prefs", Context.MODE_PRIVATE);

        showChoice(R.id.top_left, "top_left", getDefaultTL());
        showChoice(R.id.square, "square", getDefaultSquare());
        showChoice(R.id.capture, "capture", getDefaultCapture());
        showChoice(R.id.king, "king", getDefaultKing());
    }

    /**
     * Checks the button of the stored value (or the default) and stores each new choice.
     */
    private void showChoice(int groupId, final String key, String defaultValue) {
        RadioGroup group = (RadioGroup) findViewById(groupId);
        // Falls back to the default when the key is missing, so a first run shows the default
        // button checked.
        String value = sharedPref.getString(key, defaultValue);
        for (int i = 0; i < group.getChildCount(); i++) {
            View button = group.getChildAt(i);
            // A button without a matching tag is never checked; when no tag matches, the group
            // keeps its layout state.
            if (value.equals(button.getTag())) {
                group.check(button.getId());
            }
        }

        // Attached after the initial check, so restoring the stored choice does not write it back.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SharedPreferences.Editor ed = sharedPref.edit();
                // The tag itself is what gets stored, so every button's tag must be a String or
                // this cast fails.
                ed.putString(key, (String) group.findViewById(checkedId).getTag());
                // apply updates the in-memory values at once and writes to disk in the background.
                ed.apply();
            }
        });
    }
}
