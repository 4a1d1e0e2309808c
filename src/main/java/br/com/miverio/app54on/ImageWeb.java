/*
 * Full-screen zoomable viewer that shows up to four photos of one record and lets the user step
 * through them. Each photo URL is urlimgfotos + the "img" extra + "_" + slot + ".jpg". A slot
 * whose foto{n}is flag is "0" gets a shared placeholder image instead. Proximo and Anterior move
 * the shared foto slot in a cycle over 1..4, jumping past flagged slots. Each one then starts
 * ImagesAtualizarTask1, which downloads and decodes the bitmap off the UI thread, shows it or a
 * local fallback, and sets the screen orientation from the slot's o1..o4 code.
 */
package br.com.miverio.app54on;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.github.chrisbanes.photoview.PhotoViewAttacher;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

public class ImageWeb extends AppCompatActivity {

    ImageView imgLogo;
	String CadastroArquivo;
	/**
	 * A value of "0" in foto1is..foto4is marks that slot as having no photo.
	 */
	String foto1is;
	String foto2is;
	String foto3is;
	String foto4is;
	/**
	 * Orientation code for each slot: "h" asks for landscape and "v" for portrait; any other value
	 * leaves the orientation as it is.
	 */
	String o1 = "";
	String o2 = "";
	String o3 = "";
	String o4 = "";


	String urlimgfotos;
	String imagem;
	/**
	 * Current slot, kept in the range 1..4 by onCreate, Proximo and Anterior.
	 */
	int foto;
	 ProgressBar progressbar;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imageweb);
        Log.e("WSX ACTITIVITY", "********************* ImageWeb");


        imgLogo = (ImageView) findViewById(R.id.imageView1);

		///HABILITA ZOOM NA FOTO
		PhotoViewAttacher mAttacher = new PhotoViewAttacher(imgLogo);
		mAttacher.setMaximumScale(10.0f);


		CadastroArquivo = getIntent().getStringExtra("img");
		// The "foto" extra must be a numeric string, or parseInt throws and the activity fails to
		// start.
		foto = Integer.parseInt(getIntent().getStringExtra("foto"));
		foto1is = getIntent().getStringExtra("foto1is");
		foto2is = getIntent().getStringExtra("foto2is");
		foto3is = getIntent().getStringExtra("foto3is");
		foto4is = getIntent().getStringExtra("foto4is");

		Log.d("WSX ", "foto1is: " + foto1is );
		Log.d("WSX ", "foto2is: " + foto2is );
		Log.d("WSX ", "foto3is: " + foto3is );
		Log.d("WSX ", "foto4is: " + foto4is );

		o1 = getIntent().getStringExtra("o1");
		o2 = getIntent().getStringExtra("o2");
		o3 = getIntent().getStringExtra("o3");
		o4 = getIntent().getStringExtra("o4");

		Log.d("WSX ", "o1: " + o1 );
		Log.d("WSX ", "o2: " + o2 );
		Log.d("WSX ", "o3: " + o3 );
		Log.d("WSX ", "o4: " + o4 );


		urlimgfotos = getString(R.string.urlimgfotos);//busca endereco de fotos string.xml

		imgLogo = (ImageView)findViewById(R.id.imageView1);

        progressbar = (ProgressBar) this.findViewById(R.id.loadingBar);

        // Slot 0 is treated as the first photo.
        if (foto==0){
			foto = 1;
		}
		imagem = urlimgfotos+CadastroArquivo+"_"+foto+".jpg";

		// At startup, only slot 1's flag is checked before loading.
		if ( foto==1 && foto1is.equals("0") ) { //sem imagem
			imagem = urlimgfotos+"imagena2.png";
		}

		new ImagesAtualizarTask1(imgLogo)	.execute(imagem);

    }


	/**
	 * Closes the viewer.
	 */
	public void FecharJanela (View view)  {

		getIntent();
		finish();


	}

	public void Proximo (View view)  {

		foto += 1;
		if (foto>4){
			foto = 1;
		}

		// The checks run once, in ascending order, so a run of empty slots is skipped in a single
		// pass. For example, from slot 1 with slots 2 and 3 flagged, foto goes 2, 3, 4. If slot 4
		// is also flagged, it wraps to 1 without checking slot 1 again.
		if ( foto==1 && foto1is.equals("0") ) { //sem imagem na foto1
			foto += 1;
		}
		if ( foto==2 && foto2is.equals("0") ) { //sem imagem na foto2
			foto += 1;
		}
		if ( foto==3 && foto3is.equals("0") ) { //sem imagem na foto3
			foto += 1;
		}
		if ( foto==4 && foto4is.equals("0") ) { //sem imagem na foto4
			foto = 1;
		}


		// The placeholder checks below catch the one slot the stepping can still land on while it
		// is flagged. For example, with all four flagged, a step from 4 ends on slot 1, and slot 1
		// gets the placeholder.
		imagem = urlimgfotos+CadastroArquivo+"_"+foto+".jpg";
		if ( foto==2 && foto2is.equals("0") ) { //sem imagem na foto2
			imagem = urlimgfotos+"imagena2.png";
		}
		if ( foto==3 && foto3is.equals("0") ) { //sem imagem na foto3
			imagem = urlimgfotos+"imagena2.png";
		}
		if ( foto==4 && foto4is.equals("0") ) { //sem imagem na foto4
			imagem = urlimgfotos+"imagena2.png";
		}
		if ( foto==1 && foto1is.equals("0") ) { //sem imagem na foto1
			imagem = urlimgfotos+"imagena2.png";
		}


		new ImagesAtualizarTask1(imgLogo)	.execute(imagem);



	}

	public void Anterior (View view)  {

		foto -= 1;
		if (foto<1){
			foto = 4;
		}

		// This mirrors Proximo in descending order. For example, from slot 1 the step wraps to 4.
		// With slots 4 and 3 flagged, foto goes 3, then 2. If slot 1 is reached while flagged,
		// foto wraps to 4.
		if ( foto==4 && foto4is.equals("0") ) { //sem imagem na foto4
			foto -= 1;
		}
		if ( foto==3 && foto3is.equals("0") ) { //sem imagem na foto3
			foto -= 1;
		}
		if ( foto==2 && foto2is.equals("0") ) { //sem imagem na foto2
			foto -= 1;
		}
		if ( foto==1 && foto1is.equals("0") ) { //sem imagem na foto1
			foto = 4;
		}


		imagem = urlimgfotos+CadastroArquivo+"_"+foto+".jpg";
		if ( foto==2 && foto2is.equals("0") ) { //sem imagem na foto2
			imagem = urlimgfotos+"imagena2.png";
		}
		if ( foto==3 && foto3is.equals("0") ) { //sem imagem na foto3
			imagem = urlimgfotos+"imagena2.png";
		}
		if ( foto==4 && foto4is.equals("0") ) { //sem imagem na foto4
			imagem = urlimgfotos+"imagena2.png";
		}
		if ( foto==1 && foto1is.equals("0") ) { //sem imagem na foto1
			imagem = urlimgfotos+"imagena2.png";
		}


		new ImagesAtualizarTask1(imgLogo)	.execute(imagem);



	}

	
	   //CARREGA A FOTO DA WEB
	  public class ImagesAtualizarTask1  extends AsyncTask<String, Void, Bitmap> {
		  /**
		   * Held weakly so that a pending download does not keep the ImageView alive.
		   */
		  private final WeakReference<ImageView> imageViewReference;
		  
		  Bitmap bmp1;
		  String imagemexiste;
		  
		  
		  public ImagesAtualizarTask1(ImageView imageView) {
			  imageViewReference = new WeakReference<>(imageView);
		   }  


		   @Override
		   protected void onPreExecute() {	 
			    super.onPreExecute();
			      progressbar.setVisibility(View.VISIBLE);
		   }

		   @Override
		   protected Bitmap doInBackground(String... params) {
			   Log.d("WSX 1", params[0]);

			    try
			    {
			    	// It is set to "exist" before the attempt and switched to "not" only when an
			    	// exception is thrown. A body that BitmapFactory cannot decode returns null
			    	// without an exception, so it still counts as existing.
			    	imagemexiste = "exist";
			    	bmp1 = BitmapFactory.decodeStream((InputStream)new URL(params[0]).getContent());

					Log.d("WSX orientação factory " , o1);
			    }
			    catch (Exception e) {        
			    	imagemexiste = "not";
			    	Log.d("WSX erro foto ", e.toString());
			    }  
			return bmp1;
		   }

		   @Override
		   protected void onPostExecute(Bitmap bitmap) {
			    Log.d("WSX foto existe ou nao ",imagemexiste);

			   ImageView imageView = imageViewReference.get(); 
			   // A failed download shows the bundled fallback drawable instead of the server
			   // placeholder.
			   if (imagemexiste.equals("not")) {
				     	imageView.setImageResource(R.drawable.imagena_adm2);
			   }
			   else {
			 	        	imageView.setVisibility(View.VISIBLE);             	
			                	imageView.setImageBitmap(bitmap);
			   }

							if (progressbar.isShown()) {progressbar.setVisibility(View.GONE);}

							// Only the code of the slot that is now showing can change the
							// requested orientation.
							if (foto==1 && o1.equals("h")) {//h para horizontal
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							}
							else if (foto==1 && o1.equals("v")) {//v para vertical
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							}
							if (foto==2 && o2.equals("h")) {//h para horizontal
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							}
							else if (foto==2 && o2.equals("v")) {//v para vertical
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							}
							if (foto==3 && o3.equals("h")) {//h para horizontal
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							}
							else if (foto==3 && o3.equals("v")) {//v para vertical
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							}
							if (foto==4 && o4.equals("h")) {//h para horizontal
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							}
							else if (foto==4 && o4.equals("v")) {//v para vertical
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							}

								// Asks for a new layout pass so the view matches the new image and
								// orientation.
								imageView.requestLayout();
		   }

	}


}
