package br.com.miverio.app54on;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.InputStream;
import java.net.URL;

public class EcomImageweb extends Activity {
    String urlimg;
	String imagem,CadastroArquivo,fotonum;
	String foto1is = "";
	String foto2is = "";
	String foto3is = "";
	String foto4is = "";
	String f1arq = "";
	String f2arq = "";
	String f3arq = "";
	String f4arq = "";
	String arquivo= "";
	String exist = "NÃO";
	String comp="";
	int contador=0;
	float scale = 0;
    int fotografia;
	ImageView imgLogo;
    ProgressBar progressbar;
	int altura,largura,foto=0;
	String orientacao;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecomimageweb);
        Log.e("WSX ACTITIVY","********************* EcomImageWeb");
        scale = this.getResources().getDisplayMetrics().density;
		f1arq = this.getIntent().getStringExtra("f1arq");
		f2arq = this.getIntent().getStringExtra("f2arq");
		f3arq = this.getIntent().getStringExtra("f3arq");
		f4arq = this.getIntent().getStringExtra("f4arq");
		CadastroArquivo = this.getIntent().getStringExtra("img");
		// The "foto" extra is required and must be numeric; a missing or non-numeric value makes
		// parseInt throw and the activity fails to start. A value of 0 is treated as photo 1
		// below.
		foto = Integer.parseInt(this.getIntent().getStringExtra("foto"));
		foto1is = this.getIntent().getStringExtra("foto1is");
        urlimg = getString(R.string.urlimglojas);

        imgLogo = (ImageView) findViewById(R.id.imageView1);
		progressbar = (ProgressBar) findViewById(R.id.loadingBar);

		if (foto == 0) foto = 1;
		// se é a primeira foto não tem seta para esquerda na imagem
		if (foto == 1) {
			ImageView img2 = (ImageView) findViewById(R.id.imageView2);
			img2.setVisibility(View.GONE);
		}


		// ini	PRIMEIRA FOTO
        imagem = urlimg + f1arq;
		setTitle("ecomIMAGEWEB "+imagem);
		if (foto == 1) {
			if (foto1is.equals("NÃO")) {
				imagem = urlimg + "imagena2.png";
			}
		}
        Log.d("WSX ","imagem principal a carregar "+imagem);
        new loadImageTask().execute(imagem);
		// fim	PRIMEIRA FOTO

		// ini	VERIFICA FOTO 2

            arquivo = urlimg + f2arq;
			fotonum = "foto2is";
			// Copies whatever the shared "exist" field holds right now, initially "NÃO"; the real
			// answer is written later by TestaImageTask when its check finishes.
			foto2is = exist;
            MyTaskParams params2 = new MyTaskParams(arquivo, fotonum);
            // Three checks run in the background and all write the shared "exist" field; each
            // copies it into its own fotoNis field in finally, so the outcome depends on the
            // writes not overlapping.
            new TestaImageTask().execute(params2);
		// fim		VERIFICA FOTO 2

		// ini		VERIFICA FOTO3

            arquivo = urlimg + f3arq;
			fotonum = "foto3is";
			foto3is = exist;
            MyTaskParams params3 = new MyTaskParams(arquivo, fotonum);
            new TestaImageTask().execute(params3);
		// fim 		VERIFICA FOTO3

		//ini 	VERIFICA FOTO4

			arquivo = urlimg + f4arq;
			fotonum = "foto4is";
			foto4is = exist;
        MyTaskParams params4 = new MyTaskParams(arquivo, fotonum);
        new TestaImageTask().execute(params4);
		// fim		VERIFICA FOTO4



	}


	/**
	 * Hides the right arrow when there is no later photo and the left arrow when there is no
	 * earlier one, based on the "NÃO" flags. The rules check only some cases, for example foto 3
	 * with photo 4 missing.
	 */
	public void CheckSetas() {

		ImageView setadireita = (ImageView) findViewById(R.id.imageView3);
		// SETA DIREITA
		setadireita.setVisibility(View.VISIBLE);
		if (foto == 1 && 	foto2is.equals("NÃO") && foto3is.equals("NÃO") && foto4is.equals("NÃO")) setadireita.setVisibility(View.GONE);// só existe foto 1 não poderá avançar
		if (foto == 2 && 	foto3is.equals("NÃO") && foto4is.equals("NÃO")) setadireita.setVisibility(View.GONE);// existem foto 1 e foto2 esta é a ultima não pode avançar
		if (foto == 4) setadireita.setVisibility(View.GONE);// a foto4 é a ultima não pode avançar

		ImageView setaesquerda = (ImageView) findViewById(R.id.imageView2);
		// SETA ESQUERDA
		setaesquerda.setVisibility(View.VISIBLE);
		if (foto == 4 && foto3is.equals("NÃO") && foto2is.equals("NÃO") && foto1is.equals("NÃO")) setaesquerda.setVisibility(View.GONE); // só existe foto 4 não poderá voltar
		if (foto == 3 && 	foto2is.equals("NÃO") && foto1is.equals("NÃO")) setaesquerda.setVisibility(View.GONE); // existem foto 3 e 4 a 3 é a primeira não pode retroceder
		if (foto == 1)	setaesquerda.setVisibility(View.GONE); // foto 1 não pode retroceder

	}

	public void FecharJanela(View view) {
		getIntent();
			finish();
	}

	public void Proximo(View view) {
	    Log.d("WSX ","avançar foto "+foto);
		ImageView setaesquerda = (ImageView) findViewById(R.id.imageView2);
		setaesquerda.setVisibility(View.VISIBLE);
		foto++;
		if (foto > 4) {foto = 1;}
        Log.d("WSX ","para foto "+foto);

		// Skips over photos marked "NÃO" going forward. The chain runs in order 1 to 4, so a
		// single call can skip several; photo 4 missing wraps around to 1, which is shown even if
		// it is also missing.
		if (foto == 1) {if (foto1is.equals("NÃO")) {foto++;}}
		if (foto == 2) {if (foto2is.equals("NÃO")) {foto++;}}
		if (foto == 3) {if (foto3is.equals("NÃO")) {foto++;}}
		if (foto == 4) {if (foto4is.equals("NÃO")) foto=1;} // nunca vai desativar a ultima foto, pois seria a primeira

	    fotografia = foto;
		arquivo=CadastroArquivo;

			if (fotografia == 1) {imagem= urlimg + f1arq;}
			else if (fotografia == 2) {imagem= urlimg + f2arq;}
			else if (fotografia == 3) {imagem= urlimg + f3arq;}
			else if (fotografia == 4) {imagem= urlimg + f4arq;}

		new loadImageTask().execute(imagem);
		}


	public void Anterior(View view) {
		foto--;
		if (foto <1) {foto = 4;}

		// Same skipping backward, from 4 down to 1; photo 1 missing wraps around to 4 without
		// checking it again.
		if (foto == 4) {if (foto4is.equals("NÃO")) {foto--;}}
		if (foto == 3) {if (foto3is.equals("NÃO")) {foto--;}}
		if (foto == 2) {if (foto2is.equals("NÃO")) {foto--;}}
		if (foto == 1) {if (foto1is.equals("NÃO")) foto=4;} // nunca vai desativar a primeira foto, pois seria a ultima


		fotografia = foto;
        arquivo=CadastroArquivo;

			if (fotografia == 1) {imagem= urlimg + f1arq;}
			else if (fotografia == 2) {imagem= urlimg + f2arq;}
			else if (fotografia == 3) {imagem= urlimg + f3arq;}
			else if (fotografia == 4) {imagem= urlimg + f4arq;}

		new loadImageTask().execute(imagem);

		}

	/**
	 * Returns null on any failure, including a bad URL, a network error or data that cannot be
	 * decoded.
	 */
	public static Drawable LoadImageFromWeb(String url) {
		try {
			return Drawable.createFromStream(
					(InputStream) new URL(url).getContent(), "src name");
		} catch (Exception e) {
			return null;
		}
	}

	public void ImgOrientation() {
		String url = imagem;
		Bitmap bitmap;
		try { //Try de Excecao Generica
			// Cria um URI (endere o e leitura)
			bitmap = BitmapFactory
					.decodeStream((InputStream) new URL(url).getContent());

			altura = bitmap.getHeight();
			largura = bitmap.getWidth();

			if (bitmap.getHeight() > bitmap.getWidth()) {
				orientacao = "v";
			} else {
				orientacao = "h";
			}


		} catch (Exception e) {
			System.out.println("Exc=" + e);
		}

	}

	public void ImgExists() {
		Drawable draw = LoadImageFromWebOperations(imagem);

		try {
			if (draw != null) {
				exist = "SIM";
			} else {
				exist = "NÃO";
			}
		} catch (Exception e) {
			if (draw == null) {
				exist = "NÃO";
			}
		} finally {
			if (draw == null) {
				exist = "NÃO";
			}
		}

	}

	private Drawable LoadImageFromWebOperations(String url) {
		try {

			return Drawable.createFromStream(
					(InputStream) new URL(url).getContent(), "src name");
		} catch (Exception e) {
			System.out.println("Exc=" + e);
			return null;
		}
	}





	public class loadImageTask extends AsyncTask<String, Void, Void> {

    Bitmap bmp;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressbar.setVisibility(View.VISIBLE);
    }

    @Override
	protected Void doInBackground(String... urls) {
		try {
			// Cria um URI (endere o e leitura)
				bmp = BitmapFactory
						.decodeStream((InputStream) new URL(urls[0]).getContent());
				// If the download or decode fails, bmp stays null and this throws; the catch
				// leaves altura, largura and orientacao with their previous values.
				altura = bmp.getHeight();
				largura = bmp.getWidth();
				if (bmp.getHeight() > bmp.getWidth()){
				orientacao = "v";}
				else {orientacao = "h";}
		} catch (Exception e) {
			System.out.println("Exc=" + e);
		}
		return null;
	}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			ImageView imgLogo =(ImageView) findViewById(R.id.imageView1);
			imgLogo.setImageBitmap(bmp);


				// Converts pixel size to dp-scaled size, rounding to the nearest value; with a
				// width of 200 and a density of 2.0, 200*2+0.5 gives 400.
				int altura_loc = (int) (altura * scale + 0.5f);
				int largura_loc = (int) (largura * scale + 0.5f);
				imgLogo.getLayoutParams().height = altura_loc;
				imgLogo.getLayoutParams().width = largura_loc;


			CheckSetas();
            if (progressbar.isShown()) progressbar.setVisibility(View.GONE);
			}

	}


    // Como funciona a classe
    // MyTaskParam - aqui fazemos um objeto para transmitir os parâmetros para a AsyncTask (o objeto contem os parametros, tem uma classe que funciona como objeto que será instanciado a cada requisição paralela)
    private static class MyTaskParams {
        String arquivo;
        String fotonum;

        MyTaskParams(String arquivo, String fotonum) {
            this.arquivo = arquivo;
            this.fotonum = fotonum;
        }
    }

    //FUNCIONA MASIS OU MENOS ASSIM - um objeto MyTaskParams criado a cada entrada no método para acumular entre as tarefas paralelas os dados dos parametros a serem utilizados na conclusão da tarefa
    //aqui a AsyncTask1 disparará 3 AsyncTasks passando a mesma classe (o TestaImageTask é algo com uma função, como uma rotina que será executada )
    public class TestaImageTask extends AsyncTask<MyTaskParams, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(MyTaskParams... msg) {
            String arquivo = msg[0].arquivo;
            String fotonum = msg[0].fotonum;
                Drawable testaimg;  //--  CONVERTER A URL EM DRAWABLE IMAGE
                testaimg = LoadImageFromWebOperations(arquivo);

            // TESTA SE A IMAGEM FOI CARREGADA, SE NÃO FOI AS VARIAVEIS DE FOTOS4IS SERÃO NÃO.
            try {if (testaimg != null) {exist = "SIM"; Log.d("WSX ","..." + arquivo + " arq. "+ exist);Log.d("WSX ","...>>" + fotonum);

            } else {		exist = "NÃO";  Log.d("WSX ","..." + arquivo + " arqn. "+ exist); Log.d("WSX ","...>>>" + fotonum);    }}
            catch (Exception e) {
                switch (fotonum) {
                    case "foto2is" : foto2is = exist;
                        break;
                    case "foto3is" : foto3is = exist;
                        break;
                    case "foto4is" : foto4is = exist;
                        break;
                }
        } finally {
                switch (fotonum) {
                    case "foto2is" : foto2is = exist;
                        break;
                    case "foto3is" : foto3is = exist;
                        break;
                    case "foto4is" : foto4is = exist;
                        break;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
			contador++;

			// Arrows are only recalculated once all three existence checks (photos 2, 3 and 4)
			// have reported back; before that, the fotoNis fields still hold their starting
			// values.
			if (contador == 3) {
				CheckSetas();
			}
		}
    }
}
