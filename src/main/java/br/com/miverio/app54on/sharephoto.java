/*
 * Builds a shareable image of a post and hands it to a chosen app. onCreate reads the post fields
 * from the launching Intent and lays them out in the share area, adding a link and logo picked
 * from local SQLite settings, while a blocking wait dialog is shown. A chain of delayed Handler
 * posts then captures that area to a PNG after 5 s. After 5 s more it hides the source views and
 * shows the capture, and after a further 3.5 s it dispatches on the destino extra to the
 * Instagram, Facebook or WhatsApp path. Each share path hands the capture off and finishes the
 * activity 10 s later, and alerts end the activity through their button.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.CallbackManager;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class sharephoto extends Activity {
	ProgressBar progressbar;
	protected TextView Nome;
	protected TextView Fone;
	protected TextView Link;	
	protected TextView FotoLegenda;
	protected TextView FotoTexto;
	ImageView logo;
	ImageView contatoico;
	CallbackManager callbackManager;
	ImageView imageView;
	ImageView imageViewShare;
	ShareDialog shareDialog;
	Cursor cursor;
	View v1;
	/**
	 * The captured PNG. TakeScreenshotAcao sets it, and AtualizaTela loads it, so the capture must
	 * run first.
	 */
	File imageFile;
	String URL_WS = "";
	String ret_info_upload="";
	String tipodeupload="";
	String progressperfile="SIM";
	String userid="";

	Context context = this;		
	private int serverResponseCode = 0;
	String linksharefb = "";

	String nomebanco="MiveRio";  
	SQLiteDatabase bancodados=null;
	String nomebancousuario="Usuario";
	SQLiteDatabase bancodadosusuario=null;
	String conexdb="";
	String TAG = "WSX";
	/**
	 * Absolute path of the captured PNG. ShareFbPhoto reads it only for logging.
	 */
	String mPath;
	String filepath="";
	String nome="";
	String fone="";
	String social4="";
	String legenda="";
	String texto="";
	String linkshare="";
	/**
	 * Created on the main thread, so every delayed step in the chain runs on the UI thread, where
	 * the views can be touched.
	 */
	private Handler mHandler = new Handler();
	
	String destino="";
	String codguia="";
	String host="";
	String logo2="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sharephoto);			
		
		progressbar = (ProgressBar) findViewById(R.id.loadingBar);
		v1 = findViewById(R.id.sharesquare);  

		Log.e("WSX ACTITIVY","********************* sharephoto **************************");
		// The dialog is not cancelable, so it stays up through the capture until AtualizaTela
		// dismisses it.
		loadDataWithMessage(this,"Aguarde, estou preparando para compartilhar...");



		// destino selects the share path from "insta", "face" or "whats". With any other value the
		// capture is shown, but nothing is shared and the activity is never finished.
		destino = getIntent().getStringExtra("destino");         
		Log.d("WSX","destino:"+destino);
		filepath    = getIntent().getStringExtra("filepath");            
		legenda    = getIntent().getStringExtra("legenda");      
		texto    = getIntent().getStringExtra("texto");
		nome    = getIntent().getStringExtra("nome");      
		fone    = getIntent().getStringExtra("fone");
		social4    = getIntent().getStringExtra("social4");
		linkshare    = getIntent().getStringExtra("linkshare");  
		logo2    = getIntent().getStringExtra("logo");
		
		Log.d("WSX","linkshare: "+linkshare);
		

		// create callbackManager
		callbackManager = CallbackManager.Factory.create();

		// create share dialog
		shareDialog = new ShareDialog(this);

		// Reads conexdb from the first row of the config table. Any failure is only logged, and
		// conexdb stays empty.
		try{      	   
			bancodados = openOrCreateDatabase(nomebanco,MODE_PRIVATE,null);   	   
			cursor = bancodados.rawQuery("select conexdb from config",null);
			cursor.moveToFirst();	    	        	    
			conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));       	

		}catch(Exception e){
			Log.d("WSX","Erro ao buscar CONEXDB");
		}finally{
			bancodados.close();
		}    


		bancodadosusuario = openOrCreateDatabase(nomebancousuario,MODE_PRIVATE,null);
		Cursor pesquisarusuarioconf = bancodadosusuario.rawQuery("select operadora,editora,guia,bairro,cidade from config",null);
		pesquisarusuarioconf.moveToFirst();   
		// If the guia column is missing, codguia stays empty and no case of the switch below
		// matches.
		try{this.codguia = pesquisarusuarioconf.getString(pesquisarusuarioconf.getColumnIndex("guia"));}catch(Exception e){} 

		
		
		
		try{
			bancodadosusuario = openOrCreateDatabase(nomebancousuario,MODE_PRIVATE,null);	                       
			// userid is read only when the login table holds exactly one row.
			cursor = bancodadosusuario.rawQuery("select free1 from login",null);	   
			if (cursor.getCount() == 1){
				cursor.moveToFirst();  
				userid    = cursor.getString(cursor.getColumnIndexOrThrow("free1")); 	   	       
			}	   
		}catch(Exception e){
		}finally{
			bancodadosusuario.close();
		}		


		// initialize views
		imageView = findViewById(R.id.imagem);
		imageViewShare = findViewById(R.id.imagemShare);
		Nome = findViewById(R.id.Nome);

		contatoico = findViewById(R.id.contatoico);
		Fone = findViewById(R.id.Fone);
		FotoLegenda = findViewById(R.id.FotoLegenda);
		FotoTexto = findViewById(R.id.FotoTexto);      
		Link = findViewById(R.id.Link);   
		logo = findViewById(R.id.logo);   



		FotoLegenda.setText(legenda);
		// The trailing blank lines leave space below the text in the captured image.
		FotoTexto.setText(texto+"\n\n");
		Log.d("WSX","texto: "+texto);
		Nome.setText(nome);


		
		// Maps the guide code to the host shown in Link. Code "56" sets host but leaves Link as
		// the layout has it, and unknown codes leave host empty.
		switch(codguia){
		case "53":
			host="www.portal-one.example/briefing";
			Link.setText(host);	
			Link.setVisibility(View.VISIBLE);
			break;		
		case "52":
			host="www.partner-a.example";
			Link.setText(host);	
			Link.setVisibility(View.VISIBLE);
			break;		
		case "54":
			host="www.partner-b.example";
			Link.setText(host);
			Link.setVisibility(View.VISIBLE);
			break;		
		case "56":
			host="www.partner-c.example";
			break;		
		case "60":
			host="www.portal-one.example/busca";
			Link.setText(host);
			Link.setVisibility(View.VISIBLE);
			break;
		}



		Log.d("WSX","Abrindo imageView com Glide f1arq: "+filepath);
		// Caching is off, so the photo is always reread from filepath. A failed load shows the
		// placeholder drawable instead.
		Glide.with(getApplicationContext())
		.load(filepath)
		.placeholder(R.drawable.dstimgna80x80)   
		.diskCacheStrategy(DiskCacheStrategy.NONE) 
		.skipMemoryCache(true)
		.error(R.drawable.dstimgna80x80)
		.into(imageView); 
		// 7/10 gives an alpha of 0.7, so the photo is drawn 70% opaque, and it looks that way in
		// the capture too.
		Float myalfa=(float)7/(float)10;
		imageView.setAlpha(myalfa);  


		// The logo extra is a name placed into a fixed remote GIF path. When it is empty, the logo
		// view keeps its layout content.
		if (!logo2.equals("")){
			logo2 = "http://www.portal-one.example/imagens/logo/share/"+logo2+".gif";
			Log.e("WSX",logo2);
			Glide.with(getApplicationContext())
			.load(logo2)
			.diskCacheStrategy(DiskCacheStrategy.NONE) 
			.skipMemoryCache(true)
			.into(logo); 			
		}
		
		
		// A non-empty social4 replaces the phone number, with commas turned into line breaks, so
		// "a,b" shows as two lines. The icon changes to match.
		if (!social4.equals("")){
			contatoico.setImageResource(R.drawable.social4ico);	

			social4=social4.replace(",","\n");
			Fone.setText(social4);
		}else{
			Fone.setText(fone);	
			contatoico.setImageResource(R.drawable.botaocall);				
		}


		shareDialog = new ShareDialog(this);

		TakeScreenshot(); 
		

	}

	public void TakeScreenshot(){
		Log.d("WSX", "Aguardando 5s  para ir para TakeScreenshotAcao()...");
		// The 5000 ms wait gives Glide time to load the photo and logo before the area is
		// captured.
		mHandler.postDelayed(() -> TakeScreenshotAcao(), 5000);
	}
	
	private void TakeScreenshotAcao() {
        Log.d(TAG, "TakeScreenshotAcao()");
        Log.d("WSX", "Realizando uma captura da tela (TakeScreenshot)");
       
		// Uses the app-specific pictures directory with a fixed name, so each run overwrites the
		// same file.
		mPath = getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString()+"/sharetemp.png";

		try {
			Log.d("WSX", "mPath (String):"+mPath);
			// capture the share area view as a bitmap
			v1.setDrawingCacheEnabled(true);
			// The bitmap is copied before the cache is disabled, because disabling the drawing
			// cache discards its bitmap.
			Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
			v1.setDrawingCacheEnabled(false);
			imageFile = new File(mPath);
			Log.d("WSX", "imageFile (File):"+imageFile);
			FileOutputStream fileOutputStream = new FileOutputStream(imageFile);

			// comprimindo a imagem para o formato desejado e marcando-o para o fluxo de saída
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);

			// liberando a saída
			fileOutputStream.flush();

			// fechando o fluxo de saída
			fileOutputStream.close();
			Log.d("WSX", "Gravado, aguardando 5s para limpar a tela...");
			// The next step is scheduled only when writing succeeds. On failure the toast is
			// shown, the chain stops, and the wait dialog stays open.
			mHandler.postDelayed(() -> AtualizaTela(), 5000);
		} catch (Throwable e) {
			e.printStackTrace();
			Toast.makeText(this, "Erro ao gerar imagem: "+e, Toast.LENGTH_LONG).show();
		}

	}

	public void AtualizaTela(){
		Log.d(TAG, "AtualizaTela()");

		Log.d("WSX", "Apaga todos elementos primeiro");
		// Hides every source view, so only the captured image in imageViewShare stays on screen.
		imageView.setVisibility(View.GONE);
		logo.setVisibility(View.GONE);
		FotoLegenda.setVisibility(View.GONE);
		Nome.setVisibility(View.GONE);
		contatoico.setVisibility(View.GONE);
		Fone.setVisibility(View.GONE);
		FotoLegenda.setVisibility(View.GONE);
		FotoTexto.setVisibility(View.GONE);    
		Link.setVisibility(View.GONE);

		closeLoadingDialog();


		Log.d("WSX","Abrindo imagem gravada da tela com Glide imageFile (file) "+imageFile);
		Glide.with(getApplicationContext())
		.load(imageFile)
		.placeholder(R.drawable.dstimgna80x80)   
		.diskCacheStrategy(DiskCacheStrategy.NONE) 
		.skipMemoryCache(true)
		.error(R.drawable.dstimgna80x80)
		.into(imageViewShare); 

		// The 3500 ms wait lets Glide finish loading imageViewShare, since each share path reads
		// that view's drawable.
		mHandler.postDelayed(() -> {
			switch (destino){
			case "insta":
				ShareInstagram();
				break;
			case "face":
				ShareFbPhoto();
				break;
			case "whats":
				ShareWhatsapp();
				break;
			}
		}, 3500);	

    }
	
	
	/**
	 * Sends the capture, re-encoded through getLocalBitmapUri, with a newline plus linkshare as
	 * text. When no Uri is produced it only logs, and the activity stays open.
	 */
	public void ShareWhatsapp(){
		if (isAppInstalled(getApplicationContext(),"com.whatsapp")){
			String whatsAppMessage = "\n"+linkshare;
			Intent intent = new Intent();	
			intent.setType("image/*");
			
			Uri phototosend = getLocalBitmapUri(imageViewShare);
			if (phototosend != null) {		
				intent.putExtra(Intent.EXTRA_STREAM, phototosend);	
				Log.d("WSX","whatsAppMessage "+whatsAppMessage);
				intent.setAction(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_TEXT, whatsAppMessage);
				intent.setPackage("com.whatsapp");
				startActivity(intent);	    	  
				Sair();						
			}else{
				Log.d("WSX","Erro ao buscar thumb do mapa");
			}
			
			
	    }else{
	    	MensagemAlertaVoltar("Para realizar este compartilhamento, instale o aplicativo Whatsapp primeiro.");
	    }		
	}
	
	
	
	public void ShareFbPhoto() {
		Log.d("WSX","ShareFbPhoto()");
		Log.d("WSX","Usando caminho (String):"+mPath);

		// Create bitmap
		Bitmap mybitmap = ((BitmapDrawable)imageViewShare.getDrawable()).getBitmap();
		
		SharePhoto photo = new SharePhoto.Builder().setBitmap(mybitmap)
				.build();
		
		SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
		shareDialog.show(content);
		// The share dialog runs over this activity, which Sair finishes 10 s later.
		Sair();
	}

	public void ShareInstagram(){
		Log.d("WSX","> ShareInstagram()");
		Uri phototosend;
		
		Intent instagramIntent = new Intent(Intent.ACTION_SEND);    

		// Unlike the WhatsApp path, this sends only the image stream, with no text.
		if (isAppInstalled(getApplicationContext(),"com.instagram.android")){
			Log.d("WSX","> app do Instagram instalado...");
			Log.d("WSX","> usando processo getLocalBitmapUri...");			
			phototosend = getLocalBitmapUri(imageViewShare);			
			instagramIntent.setType("image/*");			
			if (phototosend != null) {
				instagramIntent.setPackage("com.instagram.android");
				instagramIntent.putExtra(Intent.EXTRA_STREAM, phototosend);	
				startActivity(instagramIntent);	    	  
				Sair();						
			}else{
				Log.d("WSX","ShareInstagram ERRO");
				MensagemAlertaVoltar("Houve um erro ao compartilhar, o app Instagram está instalado ?");				
			}			
		}else{
			MensagemAlertaVoltar("Para realizar este compartilhamento, instale o aplicativo Instagram primeiro.");		
		}	  
	}

	/**
	 * Returns true when the package manager finds the package and false on NameNotFoundException.
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	/**
	 * Finishes the activity 10 s after a share has been handed off.
	 */
	public void Sair(){ 
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() { 
				finish();
			}
		}, 10000);			
	}

	
	
	
	/**
	 * Returns a content Uri for a fresh PNG copy of the view's bitmap. It returns null when the
	 * drawable is not a BitmapDrawable or when writing fails. The file name carries the current
	 * milliseconds, for example share_image_1700000000000.png. The authority is the package name
	 * plus ".provider", which must match a FileProvider declared with that authority.
	 */
	public Uri getLocalBitmapUri(ImageView imageView) {
		// Extract Bitmap from ImageView drawable
		Drawable drawable = imageView.getDrawable();
		Bitmap bmp = null;
		if (drawable instanceof BitmapDrawable){
			bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
		} else {
			return null;
		}
		// Store image in the app's external pictures directory
		Uri bmpUri = null;
		try {
			File file =  new File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
					"share_image_" + System.currentTimeMillis() + ".png");
			FileOutputStream out = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			bmpUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bmpUri;
	}	

	/**
	 * The OK button finishes the activity through the context field, which refers to this
	 * activity.
	 */
	public void MensagemAlertaVoltar(String msg){
		AlertDialog.Builder dialog2 = new AlertDialog.Builder(this,
				R.style.EcomStyledDialog);						
		dialog2.setMessage(msg);     
		dialog2.setNeutralButton("ok", new DialogInterface.OnClickListener() {  
			@Override
			public void onClick(DialogInterface d,int button2) {	
				((Activity) context).finish();								
			}
		});
		dialog2.show();
	}

	
	
	/**
	 * Static so closeLoadingDialog can reach it without an instance. It holds only the latest
	 * dialog created.
	 */
	private static AlertDialog loadingDialog;

	public static  void loadDataWithMessage(Context context, String message) {
		// Cria o construtor do dialogo
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// seta a mensagem no dialogo
		builder.setMessage(message);
		builder.setCancelable(false);
		// Cria o dialogo
		loadingDialog = builder.create();
		// Mostra o dialogo
		loadingDialog.show();

	}

	/**
	 * Does nothing when no dialog was created or it is already dismissed.
	 */
	public static void closeLoadingDialog(){
		if(loadingDialog!= null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
	

	  
}
