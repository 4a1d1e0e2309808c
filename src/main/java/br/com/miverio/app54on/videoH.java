/*
 * Plays the media URI from the "uriimg" extra with ExoPlayer, always in the horizontal layout;
 * "orientacao" is read only for logging. The player is created and started in onCreate and
 * released by PlayersDestroi. That method runs on back navigation through ButtonVoltar, on the
 * fullscreen button through onClick, and in onDestroy. Setting the field to null after release
 * turns later calls into a logged no-op.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ui.PlayerView;

public class videoH extends Activity {

    PlayerView PlayerView1mbig;
    ExoPlayer Player1mbig;

    @Override
    public void onBackPressed() {
        ButtonVoltar();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoh);
        Log.e("WSX VIDEOH", "********************* VIDEOH *********************");
        String uriimg = getIntent().getStringExtra("uriimg");
        String orientacao = getIntent().getStringExtra("orientacao");
        Log.d("WSX VIDEOH", "uriimg " + uriimg);
        Log.d("WSX VIDEOH", "orientacao " + orientacao);
        PlayerView1mbig = (PlayerView) findViewById(R.id.videoviewbig);
        PlayerView1mbig.setShowNextButton(false);
        PlayerView1mbig.setShowPreviousButton(false);
        Player1mbig = new ExoPlayer.Builder(this).build();
        PlayerView1mbig.setPlayer(Player1mbig);
        Player1mbig.addMediaItem(MediaItem.fromUri(uriimg));
        Player1mbig.prepare();
        Player1mbig.setVolume(5);
        Player1mbig.play();
    }

    /**
     * Stops playback and frees the player before the activity goes away. The null check keeps the
     * release from running again after an earlier call.
     */
    public void PlayersDestroi() {
        Log.d("WSX", "PlayersDestroi");
        if (Player1mbig != null) {
            Player1mbig.setPlayWhenReady(false);
            Player1mbig.stop();
            Player1mbig.seekTo(0);
            Player1mbig.release();
            Player1mbig = null;
        } else {
            Log.d("WSX", "PlayersDestroi desnecessario, não existe player");
        }
    }

    public void ButtonVoltar() {
        PlayersDestroi();
        finish();
    }

    @Override
    protected void onDestroy() {
        PlayersDestroi();
        super.onDestroy();
    }

    /**
     * Closes the screen only for the view whose id is exo_fullscreen_button; other views are
     * ignored.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.exo_fullscreen_button) {
            ButtonVoltar();
        }
    }
}
