/*
 * Shows one image downloaded from a URL passed in the uriimg extra. onCreate forces landscape when
 * the orientacao extra is "H" and starts ImagesAtualizarTask1, which downloads and decodes the
 * bitmap off the UI thread. On completion the image is set on buttonFoto1 and faded in with
 * crossfadeIn. The back key and a click on fullscreen_button both finish the activity through
 * ButtonVoltar.
 */
package br.com.miverio.app54on;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

public class Foto extends Activity implements View.OnClickListener {

    ImageView buttonFoto1;

    @Override
    public void onBackPressed() {
        ButtonVoltar();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foto);
        Log.e("WSX FOTO", "********************* FOTO *********************");

        String uriimg = getIntent().getStringExtra("uriimg");
        String orientacao = getIntent().getStringExtra("orientacao");
        // Any value other than "H" leaves the orientation unchanged.
        if (orientacao.equals("H"))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        Log.d("WSX FOTO", "uriimg " + uriimg);
        Log.d("WSX FOTO", "orientacao " + orientacao);

        buttonFoto1 = (ImageView) findViewById(R.id.buttonFoto1);

        // Download image using URL as a string
        new ImagesAtualizarTask1(buttonFoto1).execute(uriimg);
    }

    private void crossfadeIn(View view) {
        // Fades from 0.3 to full opacity over 1000 ms, so the view starts faint rather than
        // invisible.
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(view,
                "alpha", 0.3f, 1.00f);
        alphaAnim.setDuration(1000);

        AnimatorSet crossFade = new AnimatorSet();
        crossFade.play(alphaAnim);
        crossFade.start();
 }

    public void ButtonVoltar() {
                Foto.this.finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fullscreen_button) {
            ButtonVoltar();
        }
    }

    //-----------------------------------------------------------------------------------
    public class ImagesAtualizarTask1 extends AsyncTask<String, Void, Bitmap> {

        /**
         * A weak reference keeps the running task from holding the ImageView alive on its own.
         */
        private final WeakReference<ImageView> imageViewReference;
        /**
         * Stays null when the download fails, since the catch only logs, and decodeStream also
         * returns null for data it cannot decode.
         */
        Bitmap bmp1;

        public ImagesAtualizarTask1(ImageView imageView) {
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Log.d("WSX", "doInBackground " + params[0]);
            try {
                URL url1 = new URL(params[0]);
                // getContent returns the response as an InputStream for this URL, which
                // decodeStream reads in full.
                bmp1 = BitmapFactory.decodeStream((InputStream) url1.getContent());
            } catch (Exception e) {
                Log.d("WSX", "erro imagem foto " + e);
            }
            return bmp1;
        }

        protected void onPostExecute(Bitmap bit) {
            super.onPostExecute(bit);

            // The bitmap may be null, and setImageBitmap with null clears the image.
            ImageView imageView = imageViewReference.get();
            imageView.setImageBitmap(bit);
            imageView.requestLayout();

            // Looks up the same buttonFoto1 view again to run the fade on it.
            View image_layout = findViewById(R.id.buttonFoto1);
            crossfadeIn(image_layout);
            Log.d("WSX", "requestLayout");
        }
    }

}
