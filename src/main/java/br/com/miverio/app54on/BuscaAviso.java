/*
 * Shows a search notice animation for two seconds, then routes by the tipopesquisa extra: livre
 * returns to Busca and any other value goes to Home. The activity is the Runnable that onCreate
 * posts, and back presses are ignored while it waits.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

public class BuscaAviso extends Activity implements Runnable{
	
	String tipopesquisa;
	
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        tipopesquisa=getIntent().getStringExtra("tipopesquisa");
        setContentView(R.layout.intro);

        ImageView img = (ImageView) findViewById(R.id.AnimationImageView);
        // The animation is set as the view's background, so getBackground is what supplies it for
        // the cast below.
        img.setBackgroundResource(R.layout.buscaaviso);
        final AnimationDrawable frameAnimation = (AnimationDrawable) img.getBackground();
        img.post(new Runnable() {
             public void run() {
            	 frameAnimation.start();
            	 }
            });
        Handler h = new Handler();
        h.postDelayed(this, 2000);
    }

    /**
     * The empty body swallows back presses, so the timed redirect can't be skipped.
     */
    @Override
    public void onBackPressed() {
    	
    }     
    
    public void run() {
    	if(tipopesquisa.equals("livre")) {
			finish();
			Intent i = new Intent(this, Busca.class);
			i.setAction("android.intent.action.MAIN");
			i.putExtra("ativ", "volta do aviso");
			startActivity(i);    			
    	} else {
    		//MANDA PARA A HOME SE A PESQUISA FOR POR CATEGORIA
			finish();
			Intent i = new Intent(this, Home.class);
			i.setAction("android.intent.action.MAIN");
			startActivity(i);    			    		
    	}
    		
    }    
    
}
