/*
 * Plays the media URI from the "uriimg" extra with ExoPlayer, always in the vertical layout;
 * "orientacao" is only logged. onCreate builds, prepares and starts the player. PlayersDestroi
 * releases it, and is called from onDestroy and from ButtonVoltar, which back navigation and the
 * fullscreen button both reach. Nulling the field after release makes any later call only log, so
 * the release happens once.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ui.PlayerView;

public class videoV extends Activity {

    PlayerView PlayerView1mbig;
    ExoPlayer Player1mbig;

    @Override
    public void onBackPressed() {
        ButtonVoltar();
    }

    @Override
    protected void onDestroy() {
        PlayersDestroi();
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videov);
        Log.e("WSX VIDEOV", "********************* VIDEOV *********************");

        String uriimg = getIntent().getStringExtra("uriimg");
        String orientacao = getIntent().getStringExtra("orientacao");
        Log.d("WSX VIDEOV", "uriimg " + uriimg);
        Log.d("WSX VIDEOV", "orientacao " + orientacao);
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
     * Pause, stop, rewind and release, in that order. The field is then nulled so that onDestroy,
     * after ButtonVoltar has already run, does not touch a released player.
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

    /**
     * Logs the id of any clicked view. It finishes the activity only when the id matches
     * exo_fullscreen_button.
     */
    public void onClick(View v) {
        int getid = v.getId();
        Log.e("WSX VIDEOV", "***************************GETID   " + getid + " *************************");
        if (getid == R.id.exo_fullscreen_button) {
            ButtonVoltar();
        }
    }
}
