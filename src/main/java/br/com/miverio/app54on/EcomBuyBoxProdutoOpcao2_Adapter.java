/*
 * Fills a list of product options, one row per entry in parallel arrays indexed by row position.
 * The first row is always a back cell, and a few marker names become a red "AVANÇAR" label, a bold
 * instruction heading or a blank row. Every other row shows its name and a green two-decimal
 * price, blank when the price is zero. When a row's image flag is "1", an ImagesTask1 downloads
 * its thumbnail on a worker thread and puts it into that row's image view once loaded.
 */
package br.com.miverio.app54on;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.text.DecimalFormat;

public class EcomBuyBoxProdutoOpcao2_Adapter extends ArrayAdapter<String> {
	   ImageView imageView;
	   String statusImagem;
	   String urlimg;
	   String imagem = "";
	   private final Context context;
	   /**
	    * pNome, pPreco, pId, pCodigo and pImagem are read at the same index, so every array must
	    * be at least as long as pNome.
	    */
	   private final String[] pNome;
	   private final String[] pPreco;
	   private final String[] pId;
	   private final String[] pCodigo;
	   private final String[] pImagem;
   
   private ProgressDialog pd;
   private String page;
   private String URL_WS;
   Drawable drawable;
   float valortemp;
   public EcomBuyBoxProdutoOpcao2_Adapter(Context context, String[] pNome, String[] pPreco, String[] pId , String[] pCodigo, String[] pImagem ) {
       // Handing pNome to the superclass makes its length the row count.
       super(context, R.layout.list_ecom_produto_opcao2, pNome);
       this.context = context;
       this.pNome = pNome;
       this.pPreco= pPreco;
       this.pId= pId;
       this.pCodigo= pCodigo;
       this.pImagem= pImagem;   
       }

   @Override
   public View getView(final int position, View convertView, ViewGroup parent) {
       LayoutInflater inflater = (LayoutInflater) context
               .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       // Each call inflates a fresh row, so nothing set on an earlier row carries into this one.
       View rowView = inflater.inflate(R.layout.list_ecom_produto_opcao2, parent, false);
       TextView textView = (TextView) rowView.findViewById(R.id.label);
       TextView textpreco = (TextView) rowView.findViewById(R.id.preco);
       ImageView imageView = (ImageView) rowView.findViewById(R.id.logo);

       urlimg="http://www.shop-images.example/imagens/lojas/thumbs/";
       // The thumbnail name is "ps", the product id and "_1.jpg" under the base folder; id 42
       // gives "ps42_1.jpg".
       imagem = urlimg + "ps" +  pId[position] + "_1.jpg" ;
       Log.d("WSX 0",imagem);
    	// The pattern always prints two decimals: 12.5 becomes "12.50" and 3 becomes "3.00".
    	DecimalFormat df = new DecimalFormat("0.00");

    	// Position 0 is tested before any name, so the first row is a back cell whatever its text.
    	if (position == 0) {
        	rowView.setBackgroundResource(R.drawable.celulaopcaovoltar);
			imageView.setImageResource(R.drawable.arrowpreviousred);
	    	// Layout params are in pixels, so the back arrow is 80 by 80 pixels.
	    	imageView.getLayoutParams().height = 80; 
	    	imageView.getLayoutParams().width = 80;           		    	
	    	imageView.setVisibility(ImageView.VISIBLE);
	    	imageView.requestLayout();    	
	    	textView.setText("");
	    	textpreco.setText("");
    	}
    else if (pNome[position].equals("AVANÇAR")   ) 
       {
         
			rowView.setBackgroundResource(R.drawable.celulalegenda);                
			textView.setText(Html.fromHtml("<font color=#FF0000><b><big>" + pNome[position] + "</b></font>"));  
	           textpreco.setText("");
       }
     
       
       else if (pNome[position].startsWith("Selecione uma ou mais opções"))   
       {
			rowView.setBackgroundResource(R.drawable.celulalegenda);
	           textView.setText(Html.fromHtml("<b>" + 	pNome[position] + "</b>"));	        
	           textpreco.setText("");
       }
       else if (pNome[position].equals("  "))   
       {
	           textView.setText("");	        
	           textpreco.setText("");
       }
       else if (pNome[position].equals("AVANÇAR") || pNome[position].equals("") || pNome[position].equals("  ")  || pNome[position].equals("Voltar") )   
        {
           // Empty and navigation entries are left as inflated
       }
  
    else 
    { 
 	   // Only the exact flag "1" starts a download; any other value leaves the layout's own image.
 	   if ( pImagem[position].equals("1")) 
 	   {
 		  Log.d("WSXERRO ", "tem imagem"); 
 		 // The task gets this row's local image view, so the picture lands in the row it belongs
 		 // to.
 		 ImagesTask1 tarefa1 = new ImagesTask1(imageView);                             
   	     tarefa1.execute(imagem);
		  
 	   }
 	   else
 	   {
 		  Log.d("WSXERRO ", "NAO tem imagem");  
 	   }
               textView.setText(pNome[position]);

        	   // Float.valueOf throws NumberFormatException on text that is not a number, so each
        	   // ordinary row needs a numeric price string.
        	   valortemp =  Float.valueOf(pPreco[position]) ;               
        	   if(valortemp == 0 )
        	   {
        		   textpreco.setText("");
        	   }
        	   else
        	   {
        		  
        		   valortemp =  Float.valueOf(pPreco[position]) ;               
        	       textpreco.setText(Html.fromHtml("<font color=#008000>" + df.format(valortemp) + "</font>"));        	   
        	   }
    }
       
       System.out.println(pNome[position]);
    
           return rowView;
   }   
   
   
   /**
    * Reads the URL's content as a stream and decodes it into a Drawable; any exception is caught
    * and gives null. Called from doInBackground, so the network read stays off the UI thread.
    */
   private Drawable LoadImageFromWebOperations(String url) {
	    try {
	    	InputStream is = (InputStream) new URL(url).getContent();
	        Drawable d = Drawable.createFromStream(is, "src name");
	        return d;
	    } catch (Exception e) {
	    System.out.println("Exc=" + e);
	        return null;
	    }
	}
   /**
    * doInBackground downloads on a worker thread; onPostExecute then runs on the UI thread, where
    * touching the view is allowed.
    */
   public class ImagesTask1 extends AsyncTask<String, Void, Drawable> {

	    private final WeakReference<ImageView> imageViewReference;

	    public ImagesTask1(ImageView imageView) {
	        this.imageViewReference = new WeakReference<ImageView>(imageView);     

	    }

	    @Override
	    protected void onPreExecute() {

	        super.onPreExecute(); 

	             
	    }

	    @Override
	    protected Drawable doInBackground(String... param) {   

	    	Log.d("WSX 1",imagem);
	    	
	        // The result is kept per task and returned to onPostExecute, which checks it itself, so
	        // rows loading at once do not read each other's result.
	        Drawable drawable = LoadImageFromWebOperations(param[0]);     
	        try
	        {
		        if (drawable !=null ) {
		        	
		        	// statusImagem is only written to the log.
		        	statusImagem="exist";
		        } else {
		        	statusImagem="not";
		        }	  
		        Log.d("WSX",statusImagem); 
	        }
	        	    catch(Exception e){

	        	    }
	        		      	    
	        return drawable;
	    }

	    @Override
	    protected void onPostExecute(Drawable result) {
	    	
	    	  	  Log.d("WSX 2",statusImagem);
	    		
	            	   ImageView imageView = imageViewReference.get();
	            	   // The view is skipped if it has been collected, since the task holds it only
	            	   // weakly.
	            	   if (imageView != null && result != null)

	                   {
			    		
						imageView.setImageDrawable(result);
				    	// A loaded thumbnail is set to 100 by 100 pixels, larger than the 80-pixel
				    	// back arrow.
				    	imageView.getLayoutParams().height = 100; 
				    	imageView.getLayoutParams().width = 100;           		    	
				    	imageView.setVisibility(ImageView.VISIBLE);
				    	imageView.requestLayout();			
	                    }
	    	
	     }
	}    
}
