package bralelia.mainactivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.renzhe.mainactivity.R;

/**
 * Achievement flags (1 = unlocked). The game sets 4 to 8: ten items eaten, a chain of 5, a chain
 * of 15, one boss and three bosses. They are kept in preferences so unlocks last.
 */
public class UserAchieve {

	/**
	 * Nine slots, all saved and loaded. show reads only slots 4 to 8.
	 */
	public static int[] achievements = new int[9];
	private static final String PREFS = "achieve";

	/**
	 * Returns a new array and leaves achievements as it is; the caller must assign it.
	 */
	public static int[] load(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		int[] loaded = new int[9];
		for (int i = 0; i < loaded.length; i++) {
			// Keys run "a0" to "a8". A missing key reads as 0, locked.
			loaded[i] = prefs.getInt("a" + i, 0);
		}
		return loaded;
	}

	public static void save(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		for (int i = 0; i < achievements.length; i++) {
			editor.putInt("a" + i, achievements[i]);
		}
		// commit writes before returning.
		editor.commit();
	}

	// The list of the five unlocks the game sets, each shown as got or not.
	public static void show(Context context) {
		String[] names = context.getResources().getStringArray(R.array.achieve_names);
		String[] lines = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			// names must hold at most five entries, or the index passes slot 8.
			lines[i] = names[i] + ": " + context.getString(achievements[4 + i] == 1 ? R.string.achieve_got : R.string.achieve_not);
		}
		new AlertDialog.Builder(context).setTitle(R.string.achieve_title).setItems(lines, null).show();
	}
}
