package bralelia.mainactivity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.lantetix.RGDevMode;
import com.lantetix.RGManager;
import com.lantetix.utils.AppUtils;
import com.renzhe.mainactivity.R;

import bralelia.mainsurfaceview.BraleLiaSurfaceView;
import bralelia.sound.SoundManager;

/**
 * Full-screen launcher activity holding the game's surface view; sets up the sounds and the
 * offer-wall SDK with the app id from the manifest's RG_APPID meta-data.
 */
public class MyninjarushActivity extends Activity {

	private BraleLiaSurfaceView gameView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		gameView = (BraleLiaSurfaceView) findViewById(R.id.game_view);
		// Sounds are loaded before the SDK starts.
		SoundManager.init(this);
		RGManager.init(this, AppUtils.getMetaData(this, "RG_APPID"), RGDevMode.TEST_MODE);
	}

	// The game view handles keys while it has focus; otherwise they are passed on to it.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key goes to the game view. Its return value alone decides whether the key counts
		// as handled, so the activity's own handling never runs.
		return gameView.onKeyDown(keyCode, event);
	}
}
