/*
 * Plays a frame animation for 4.5 seconds, then opens Home and closes itself; the activity is its
 * own Runnable, posted through a Handler in onCreate.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

public class AvisoSemFavoritos extends Activity implements Runnable{
    
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.intro);

        ImageView img = (ImageView) findViewById(R.id.AnimationImageView);
        img.setImageDrawable(getResources().getDrawable(R.layout.mostrasemfavoritos));
        final AnimationDrawable frameAnimation = (AnimationDrawable) img.getDrawable();
        // start() is posted to the view so it runs after onCreate returns, once the view is
        // attached.
        img.post(new Runnable() {
             public void run() {
            	 frameAnimation.start();
            	 }
            });
        Handler h = new Handler();
        h.postDelayed(this, 4500);
    }

    public void run() {
        startActivity(new Intent(this, Home.class));
        finish();
    }
    
}
