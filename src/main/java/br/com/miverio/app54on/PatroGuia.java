/*
 * Shows a promotional splash image for the selected guide, then sends the user on to the next
 * screen. onCreate reads guia and editora from the config table of the "Usuario" database and
 * builds the image URL. Img1 fetches that image once to set fotopromo. When no image comes back,
 * Sair runs at once. Otherwise loadImageTask fetches the image again in the background, shows it,
 * and posts Sair on mHandler after 500 ms. Sair, also reached through the FecharJanela click,
 * picks Aviso, Home or GeoCaptura from the login and config rows and closes this activity.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.InputStream;
import java.net.URL;

public class PatroGuia extends Activity {
    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodadosusuario = null;
    String urlimgfolder = "";
    Cursor cursor;
    ImageView imgLogo;
    String imagem;
    /**
     * Guide code read from config, or "01" when config does not hold exactly one row or the query
     * throws.
     */
    String guiaselecionado;
    /**
     * Publisher code from config. It stays null when config does not hold exactly one row, and
     * Sair then treats it as not "7".
     */
    String editora;
    Cursor cursor1;
    Cursor cursor2;
    String cli;
    /**
     * Set by Img1 to "SIM" when the promo image decodes, otherwise "NÃO". onCreate branches on
     * this value.
     */
    String fotopromo;
    ProgressBar progressbar;
    /**
     * Carries the delayed Sair posted by loadImageTask. Sair clears it so a manual close and the
     * timer do not both route.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patroguia);
        urlimgfolder = getString(R.string.urlimgfolder);
        progressbar = (ProgressBar) findViewById(R.id.loadingBarPatro);

        Log.d("WSX ACTITIVY", "********************* PATROGUIA");
        try{
            // Usar o guia padrao se não encontrar o registro correspondente
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE,null);
            cursor = bancodadosusuario.rawQuery("SELECT guia,editora FROM config", null);
            // Only exactly one config row is used. Zero or several rows fall back to guide "01"
            // with editora left null.
            if(cursor.getCount() == 1){
                // Resgatar da configuracao do celular
                cursor.moveToFirst();
                guiaselecionado = cursor.getString(cursor.getColumnIndexOrThrow("guia"));
                editora = cursor.getString(cursor.getColumnIndexOrThrow("editora"));
            }
            else{
                guiaselecionado = "01";
            }
        }catch (Exception e) {
            guiaselecionado = "01"; //default
        }finally {
            bancodadosusuario.close();
        }

        // Foto promocional do guia
        imagem = urlimgfolder + "promo/intro"+guiaselecionado+".jpg";
        // Downloads synchronously on the calling thread, only to decide whether a promo image
        // exists.
        Img1();
        if (fotopromo.equals("NÃO")){
            Sair();
        }else{
            imgLogo = (ImageView) findViewById(R.id.imagePatro1);
            // The same URL is fetched again inside loadImageTask, which displays it and schedules
            // Sair.
            new loadImageTask().execute(imagem);
        }
    }

    public void FecharJanela(View v){
        Sair();
    }

    /**
     * Returns null on any exception, for example a malformed URL or a failed connection.
     * onPostExecute then sets a null background.
     */
    public static Drawable LoadImageFromWeb(String url){
        try {
            InputStream is = (InputStream) new URL(url).getContent();
            Drawable d = Drawable.createFromStream(is, "src name");
            return d;
        } catch (Exception e) {
            return null;
        }
    }

    public void Sair(){
        // Cancels a pending timer-driven Sair, so a click on FecharJanela before the timer fires
        // routes only once.
        mHandler.removeCallbacksAndMessages(null);

        bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE,null);
        // Stays empty unless the editora "7" branch reads it from the login row.
        String codigo="";
        String cliente;
        // Only editora "7" needs a login row; an absent row or an empty nome opens Aviso, which
        // leads to Home, and this screen closes without routing below.
        if ("7".equals(editora)){
            // Verificar o nome do cliente
            cursor2 = bancodadosusuario.rawQuery("SELECT nome,codigo FROM login", null);
            if (cursor2.getCount() == 1) {
                // Resgatar da configuracao do celular
                cursor2.moveToFirst();
                cliente = cursor2.getString(cursor2.getColumnIndex("nome"));
                codigo = cursor2.getString(cursor2.getColumnIndex("codigo"));

                if (cliente.equals("")) {
                    Aviso();
                    finish();
                    return;
                }
            } else {
                Aviso();
                finish();
                return;
            }
        }
        // With no single config row, no next screen is started and only the final finish() runs.
        cursor1 = bancodadosusuario.rawQuery("SELECT bairro FROM config", null);
        if (cursor1.getCount() == 1) {
            // Resgatar da configuracao do celular
            cursor1.moveToFirst();
            String bairro = cursor1.getString(cursor1.getColumnIndex("bairro"));
            // Sem bairro definido: capturar a localizacao antes de mostrar as categorias
            if (bairro.equals("..")) {
                // Se for a editora que tenha o login
                if ("7".equals(editora)){
                    // For editora "7" a codigo shorter than 12 characters goes to Home instead of
                    // location capture.
                    if (codigo.length() < 12){
                        Log.d("WSX", "VAI PARA MENU CATEGORIAS");
                        //Saindo com sucesso
                        finish();
                        startActivity(new Intent(PatroGuia.this, Home.class));
                    }else {
                        Log.d("WSX", "VAI PARA GEOCAPTURA");
                        finish();
                        GeoCaptura();
                    }
                }else{
                    Log.d("WSX", "VAI PARA GEOCAPTURA");
                    finish();
                    GeoCaptura();
                }
            } else {
                Log.d("WSX", "VAI PARA MENU CATEGORIAS");
                //Saindo com sucesso
                finish();
                startActivity(new Intent(PatroGuia.this, Home.class));
            }
        }
        // Closes the screen also on the path where config has no single row and no other activity
        // is started.
        finish();
    }

    /**
     * Finishes this screen, then opens GeoCaptura with contador 0, origem "Inicio" and userid "0".
     * If starting it throws, the error text is shown in a dialog.
     */
    public void GeoCaptura() {
        // Fechar esta activity
        finish();
        try {
            //abrir uma nova janela
            Intent intent = new Intent(PatroGuia.this, GeoCaptura.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.putExtra("contador", 0);
            intent.putExtra("origem", "Inicio");
            intent.putExtra("userid", "0");
            startActivity(intent);
        } catch (Exception e) {
            String msg = "Não foi possível ir para outra activity" + e;
            MensagemAlerta("Erro", msg);
        }
    }

    /**
     * Builds and shows a titled dialog whose only button, ok, just dismisses it.
     */
    public void MensagemAlerta(String Titulo,String Msg){
        AlertDialog.Builder mensagem = new AlertDialog.Builder(this);
        mensagem.setTitle(Titulo);
        mensagem.setMessage(Msg);
        mensagem.setNeutralButton("ok", null);
        mensagem.show();
    }

    /**
     * Fetches imagem on the calling thread and sets fotopromo to "SIM" for a decoded Drawable or
     * "NÃO" for null. The finally block applies "NÃO" again whenever imgLoad is null.
     */
    public void Img1(){
        Drawable imgLoad = LoadImageFromWebOperations(imagem);

        try{
            if (imgLoad!=null){
                fotopromo = "SIM";
            }else{
                fotopromo = "NÃO";
            }
        }catch (Exception e){
            if (imgLoad == null){
                fotopromo = "NÃO";
            }
        }finally {

            if (imgLoad==null){
                fotopromo = "NÃO";
            }
        }
    }

    /**
     * Same fetch as LoadImageFromWeb, but it prints the exception before returning null.
     */
    private Drawable LoadImageFromWebOperations(String url){
        try {
            InputStream is = (InputStream) new URL(url).getContent();
            Drawable d = Drawable.createFromStream(is, "src name");
            return d;
        } catch (Exception e) {
            System.out.println("Exc="+e);
            return null;
        }
    }

    /**
     * Shows the progress bar, fetches the image off the UI thread, then displays it and schedules
     * Sair.
     */
    public class loadImageTask extends AsyncTask<String, Void, Void> {
        Drawable imgLoad;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressbar.setVisibility(View.VISIBLE);
        }
        @Override
        protected Void doInBackground(String... params) {
            // params[0] is the imagem URL passed to execute in onCreate.
            imgLoad = LoadImageFromWeb(params[0]);
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Once Sair (or back) has closed the screen, nothing is shown and no timer is posted.
            if (isFinishing()) return;
            // Swaps the bar for the image only while the bar is visible. A null imgLoad leaves the
            // ImageView with no background.
            if (progressbar.isShown()) {
                progressbar.setVisibility(View.GONE);
                imgLogo.setVisibility(View.VISIBLE);
                imgLogo.setBackgroundDrawable(imgLoad);
            }
            // Keeps the image on screen for half a second before routing. Because the runnable
            // goes through mHandler, Sair can cancel it.
            mHandler.postDelayed(new Runnable() {
                                     public void run() {
                                         // Click do timer
                                         Sair();
                                     }
                                 }, 500);
        }
    }

    /**
     * Opens Aviso with a fixed message and acaoseguinte set to "Home". Both callers finish this
     * screen right after it.
     */
    public void Aviso(){
        try{
            //abrir uma nova janela
            Intent intent = new Intent(PatroGuia.this, Aviso.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.putExtra("msg", "Não foi possível acessar este cadastro no momento.");
            intent.putExtra("acaoseguinte", "Home");
            startActivity(intent);
        } catch (Exception e) {
            String msg = "Erro ao abrir." + e;
            MensagemAlerta("Erro", msg);
        }
    }

}
