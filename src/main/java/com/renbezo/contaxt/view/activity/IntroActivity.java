package com.renbezo.contaxt.view.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;
import android.widget.VideoView;

import com.renbezo.contaxt.R;

/**
 * Plays the intro clips scene1 to scene5 one after another. The buttons show once the last clip
 * has ended.
 */
public class IntroActivity extends BaseActivity {

	private static final int[] SCENES = new int[] { R.raw.scene1, R.raw.scene2, R.raw.scene3, R.raw.scene4, R.raw.scene5 };

	private VideoView videoView;
	private View buttonsLayout;
	/** Index into SCENES of the clip playing */
	private int scene;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);

		buttonsLayout = findViewById(R.id.buttons_layout);
		videoView = (VideoView) findViewById(R.id.video_view);

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				scene++;
				if (scene < SCENES.length) {
					playScene();
				} else {
					fadeIn(buttonsLayout);
				}
			}

		});

		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning true keeps the completion listener from running after the error.
				Toast.makeText(IntroActivity.this, R.string.cannot_show_video, Toast.LENGTH_SHORT).show();
				fadeIn(buttonsLayout);
				return true;
			}

		});

		scene = 0;
		playScene();
	}

	private void playScene() {
		videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + SCENES[scene]));
		videoView.start();
	}

	@Override
	public void onBackPressed() {
		videoView.stopPlayback();
		super.onBackPressed();
		// Opened from the bottom, so it closes downwards.
		overridePendingTransition(R.anim.none, R.anim.slide_out_bottom);
	}

}
