/*
 * Drives the name-entry dialog four times on a bare Robolectric activity and checks that
 * confirming each entry rewrites the ranking file in descending score order. Of two equal scores,
 * the earlier entry stays ahead.
 */
package app.ranking;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.renzhe.mainactivity.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RankingTest {

	/**
	 * Builds the dialog and takes the one Robolectric showed last. It then types the name and
	 * clicks the confirm button, after which the dialog must have dismissed itself.
	 */
	private void submit(Activity activity, String name, int score) {
		new NameInputDialog(activity, score);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.input_dialog_et)).setText(name);
		dialog.findViewById(R.id.sure_dialog_bt).performClick();
		assertEquals(false, dialog.isShowing());
	}

	@Test
	public void confirmKeepsRankingHighestFirst() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		submit(activity, "Al", 80);
		submit(activity, "Bo", 120);
		submit(activity, "Cy", 80);
		submit(activity, "Di", 10);
		File file = new File(activity.getFilesDir(), ConfirmListener.RANKING_FILE);
		assertEquals("Bo,120\nAl,80\nCy,80\nDi,10\n", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
	}
}
