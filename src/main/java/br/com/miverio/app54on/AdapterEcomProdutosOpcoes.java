/*
 * Builds each row of a product options list from parallel string arrays that share one row index,
 * and picks the row's look from what those arrays hold: a cart header at position 0, a store-data
 * link at position 1, category headings, blank spacers and product rows with name, description and
 * price. getView inflates a new row on every call. For featured products it starts an ImagesTask1,
 * which downloads a thumbnail in the background through LoadImageFromWebOperations and puts it on
 * that row's ImageView when done. Img1 uses the same loader on the imagempromo field and records
 * the outcome in fotopromo.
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

public class AdapterEcomProdutosOpcoes extends ArrayAdapter<String> {
	private final Context context;
	private final String[] pPromoArquivo;
	private final String[] pPromoNome;
	private final String[] pPreco;
	private final String[] pDescricao;
	private final String[] pId;
	private final String[] pDestaque;
	private final String[] pCat;
	private final String[] pPrecoCalculado;
	private final String[] pCodigo;
	private String page;
	 ImageView imageView;
	 private ProgressDialog pd;
	 String PromoNometemp; 
	 String  imagemexiste;
	 Drawable drawable;
	 private String URL_WS;
	 String urlimg;
	 String imagem="";
	 String fotopromo;
	 String imagempromo;
	 
	
public AdapterEcomProdutosOpcoes(Context context, String[] pPromoNome, String[] pPromoArquivo, String[] pPreco, String[] pDescricao,String[] pDestaque,String[] pCat,String[] pId,String[] pPrecoCalculado,String[] pCodigo) {
		// pPromoNome is the backing list, so its length sets the row count; every other array is
		// read at the same index in getView and must be at least that long.
		super(context, R.layout.list_ecom_produtos, pPromoNome);
		this.context = context;
	
		this.pPromoArquivo=pPromoArquivo;
		this.pPromoNome=pPromoNome;
		this.pPreco=pPreco;
		this.pDescricao=pDescricao;
		this.pId=pId;
		this.pDestaque=pDestaque;
		this.pCat=pCat;
		this.pPrecoCalculado=pPrecoCalculado;
		this.pCodigo =pCodigo ;
		
		
	}	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		
	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View rowView = inflater.inflate(R.layout.list_ecom_produtos, parent, false);
	    TextView textView = (TextView) rowView.findViewById(R.id.label);
	    TextView textView2 = (TextView) rowView.findViewById(R.id.preco);
	    ImageView imageView = (ImageView) rowView.findViewById(R.id.logo);
	    
	    
	    // Position 0 is the cart header: the exact text "(Cesta Vazia)" shows the empty-cart icon,
	    // and any other name is shown in red on a blue background with the basket icon.
	    if (position==0){
	    	if (pPromoNome[position].equals("(Cesta Vazia)")){
	 	       PromoNometemp="<font color=#FF0000>(Cesta Vazia)</font>"; 
	 	     
	 	       textView.setTextSize(16);
	 	       textView.setText(Html.fromHtml(PromoNometemp));
	 	       textView2.setText("");
	 	     imageView.getLayoutParams().height = 60;
	 	     imageView.getLayoutParams().width = 60;
	 	     imageView.setImageResource(R.drawable.ecomcarrinhovaziopeq);
			 imageView.requestLayout();
	    	}
	    	else{
	 	       PromoNometemp="<font color=#FF0000>"+pPromoNome[0]+"</font>"; 
	 	     
	 	       textView.setTextSize(16);
	 	       textView.setText(Html.fromHtml(PromoNometemp));
	 	       textView2.setText("");
	 	     imageView.getLayoutParams().height = 60;
	 	     imageView.getLayoutParams().width = 60;
	 	    rowView.setBackgroundResource(R.color.blueish);
	 	      
	 	    imageView.setImageResource(R.drawable.ecomcestapeq);
	 	   imageView.requestLayout();
	    	}

 	    }
	    
	    // Position 1 always shows the store-data link with a 30x30 transparent icon; because of
	    // the else below, the category and product checks run for every other position, position 0
	    // included, after its header setup.
	    if (position==1){
    	       PromoNometemp=""; 
    	       textView.setTextSize(16);
    	       textView.setText(Html.fromHtml(PromoNometemp));
    	       
    	       textView2.setTextSize(16);
    	       textView2.setText(Html.fromHtml("<font color=#607a9e>[Dados da Loja]</font>"));
    	       
    	       
    	       
    	       imageView.getLayoutParams().height = 30;  
			   imageView.getLayoutParams().width = 30;  
			   imageView.setImageResource(R.drawable.transparent);
			   imageView.requestLayout();
			   
	    	}
	    else
	    if (!pCat[position].equals("") && (pPromoNome[position].equals(""))){
	    	
	       PromoNometemp="<font color=#FF0000><b>"+pCat[position]+"</b></font>"; 
	       
	          
	       textView.setText(Html.fromHtml(PromoNometemp));
	       textView2.setText("");
	       imageView.getLayoutParams().height = 30;  
		   imageView.getLayoutParams().width = 25;  
		   imageView.setImageResource(R.drawable.ecomcaticon);
		   imageView.requestLayout();
		   
		
	    	
	    }
	    else if ((pCat[position].equals("  ") && (pPromoNome[position].equals("  ") ))){
	       	
	            
	           textView.setText("");
	           textView2.setText("");
	           imageView.setImageResource(R.drawable.transparent);
	           imageView.getLayoutParams().height = 1;  
			   imageView.getLayoutParams().width = 1;  
			   imageView.requestLayout();
			   
	       }
	    
	    
	    else if (!pCat[position].equals("") & !pCat[position].equals("  ") & !pPromoNome[position].equals("") & !pPromoNome[position].equals("  ")){
	    	   

	     
	     PromoNometemp=pPromoNome[position]; 
	     if (pDescricao[position].equals("")){   
	      textView.setText(Html.fromHtml(PromoNometemp));
	     }
	     else{
	    	  textView.setText(Html.fromHtml(PromoNometemp+"<br><small><font color=#4C5C08>  "+pDescricao[position]+"</font></small>"));
	     }
	     // "unico" marks a single price; any other value shows the price under "A partir de" as a
	     // starting price.
	     if (pPrecoCalculado[position].equals("unico")){
	       textView2.setText(Html.fromHtml("<font color=#008000>"+pPreco[position]+"</font>"));
	     }
	     else{
	    	 textView2.setText(Html.fromHtml("<small><font color=#778899>A partir de</small></font><br><font color=#008000>"+pPreco[position]+"</font>")); 
	     }
	       

	     
	     // Only the exact string "False" hides the image; any other value, "false" included,
	     // starts a thumbnail download.
	     if (pDestaque[position].equals("False")){
	   	  imageView.setImageResource(R.drawable.transparent);  
	     imageView.getLayoutParams().height = 1;  
		   imageView.getLayoutParams().width = 1;  
		   imageView.requestLayout();
	   	 
	   }
	     
	     
	     else{
		    // The URL is the fixed thumbs path plus "p" plus the file name, e.g. "abc.jpg" becomes
		    // .../thumbs/pabc.jpg.
		    imagem="http://www.shop.example/imagens/lojas/thumbs/p"+pPromoArquivo[position];
		
		    Log.d("WSX 0", imagem);
			// A new task starts on every getView call for a featured row, so a row that scrolls
			// back into view downloads again.
			new ImagesTask1(imageView).execute(imagem);
			 
	     }
	
	
	}

	 // The name at this position is printed to standard output on every call, whichever branch
	 // ran.
	 String s = pPromoNome[position];
	    System.out.println(s);
	    return rowView;
	}
	

	
	/**
	 * Downloads imagempromo on the calling thread and sets fotopromo to "SIM" when a drawable
	 * comes back, or "NÃO" when it is null; imagempromo must be set before this is called.
	 */
	public void Img1() {   
               
       //checks if ads has a image 
        Drawable drawable = LoadImageFromWebOperations(imagempromo);
      
        
        try {
        	
            //if the ad has a image
            if (drawable != null) {      
                 // Code to be run if the image is found
                fotopromo = "SIM";
            }
        } catch (Exception e) {
        } finally {
        	
            //Happens regardless if there is or isnt an image for this ad.
            if (drawable == null) {
                // Code to be run if the image is not found
                fotopromo = "NÃO";
            }
        }      
            
        
    }
	
	
	/**
	 * Opens the URL and decodes its content stream into a Drawable. Any exception, such as a
	 * malformed URL, an I/O failure or content that is not an InputStream (ClassCastException), is
	 * printed and turned into null, and Drawable.createFromStream also returns null for data it
	 * cannot decode, so callers only need a null check.
	 */
	@SuppressWarnings({ "deprecation", "finally" })  
	private Drawable LoadImageFromWebOperations(String url) {
	
	  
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
	 * Downloads one image off the UI thread and applies it to the ImageView the task was created
	 * for; the view is held weakly so a discarded row can be collected before the download ends.
	 */
	public class ImagesTask1 extends AsyncTask<String, Void, Drawable> {

		
		private final WeakReference<ImageView> imageViewReference;
		public ImagesTask1(ImageView imageView) {
	        imageViewReference = new WeakReference<ImageView>(imageView);
	    }
		
		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
		}
		@Override
		protected Drawable doInBackground(String... urls) {

			Log.d("WSX 1", imagem);
			// drawable and imagemexiste are adapter fields shared by every task, so concurrent downloads can
			// overwrite each other's result.
			drawable= LoadImageFromWebOperations(urls[0]);
	                // onPostExecute reads imagemexiste rather than its own argument to choose
	                // between the placeholder and the image.
	                try{ 
	                	if (drawable!=null){
			                 imagemexiste = "exist";
	                	}
	                	else
	                	{
	                		imagemexiste = "not";
	                	}
	                Log.d("WSX",imagemexiste);
	                	
	                }
	                catch(Exception e){
	                 		
	                 	}
	                catch(Throwable et){
	        		        throw et;      
	        		    }
	   return drawable;
		 }


		@Override
		protected void onPostExecute(Drawable d) {
			Log.d("WSX 2",imagemexiste);
			ImageView imageView = imageViewReference.get();
			// If the view was collected during the download, the result is dropped.
			if (imageView == null) {
				return;
			}
			   // imagemexiste "not" means the download returned null, so a placeholder image is shown;
			   // otherwise the image is resized to 200x150.
			   if (imagemexiste.equals("not")){  
			       imageView.setImageResource(R.drawable.fotobco);
				     } 
			   else
			   {
				   imageView.setImageDrawable (d);
				     imageView.getLayoutParams().height = 150;  
					   imageView.getLayoutParams().width = 200;  
					   imageView.requestLayout();   
			   }
				
			
		}
	}
}
