/*
 * Plays one media URI, given in the "uriimg" extra, with ExoPlayer, choosing the horizontal or
 * vertical layout from the "orientacao" extra. The player is built and started in onCreate.
 * PlayersDestroi releases it and is reached both from back navigation, through ButtonVoltar, and
 * from onDestroy. Because the field is set to null after release, the second call only logs.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ui.PlayerView;

public class video extends Activity {

    PlayerView PlayerView1mbig;
    ExoPlayer Player1mbig;

    @Override
    public void onBackPressed() {
        ButtonVoltar();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("WSX VIDEO", "********************* VIDEO *********************");
        String uriimg = getIntent().getStringExtra("uriimg");
        String orientacao = getIntent().getStringExtra("orientacao");
        // "H" selects the horizontal layout and any other value selects the vertical one. A
        // missing extra is null here, so equals throws.
        if (orientacao.equals("H")) {
            setContentView(R.layout.videoh);
        } else {
            setContentView(R.layout.videov);
        }
        Log.d("WSX VIDEO", "uriimg " + uriimg);
        Log.d("WSX VIDEO", "orientacao " + orientacao);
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
     * Pauses, stops, rewinds and then releases the player. It does nothing to a player already
     * released, because the field is nulled.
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
}
