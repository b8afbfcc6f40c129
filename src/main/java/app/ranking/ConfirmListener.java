package app.ranking;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.view.View;

/**
 * Stores the typed name with the owner's score as a ScoreEntry line in the ranking file, which is
 * kept highest score first, then closes the dialog.
 */
class ConfirmListener implements View.OnClickListener{

		/**
		 * The ranking is rewritten whole on every confirm, read from and written to this one
		 * private file.
		 */
		static final String RANKING_FILE = "ranking.txt";
		final NameInputDialog owner;
		ConfirmListener(NameInputDialog owner){
			this.owner = owner;
		}

		@Override
		public void onClick(View view) {
			List<ScoreEntry> entries = new ArrayList<ScoreEntry>();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(owner.context.openFileInput(RANKING_FILE), "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					// Split at the last comma, so a name that holds commas still parts from its
					// score. Lines with no comma are skipped.
					int comma = line.lastIndexOf(',');
					if (comma >= 0) {
						entries.add(new ScoreEntry(line.substring(0, comma), Integer.parseInt(line.substring(comma + 1))));
					}
				}
				reader.close();
			} catch (FileNotFoundException e) {
				// no ranking yet
			} catch (IOException e) {
				e.printStackTrace();
			}
			// after every entry with a score at least as high, so equal scores keep their order
			int at = 0;
			// Example: scores 90, 50, 50 and a new 50 stop at index 3, after both old 50s.
			while (at < entries.size() && entries.get(at).getScore() >= owner.score) {
				at++;
			}
			entries.add(at, new ScoreEntry(owner.nameInput.getText().toString(), owner.score));
			try {
				// MODE_PRIVATE truncates, so the list read above replaces the old file.
				OutputStream out = owner.context.openFileOutput(RANKING_FILE, Context.MODE_PRIVATE);
				for (ScoreEntry entry : entries) {
					out.write(entry.toString().getBytes("UTF-8"));
				}
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The dialog closes even when reading or writing failed.
			owner.dialog.dismiss();
		}
	}
