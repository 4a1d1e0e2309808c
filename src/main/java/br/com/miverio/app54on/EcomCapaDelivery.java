/*
 * Shows a scrolling list of stores or products for a delivery or standard catalogue, loaded page
 * by page from a web service whose base address comes from the local config table. BuscarFlow
 * builds the service URL from the search mode, classe, start and the current offset. loadPageTask
 * then runs JSONFile on a worker thread, and JSONFile fetches the reply through GetHttp, caches
 * its rows in the ecom_lojas table and updates offset, promolines and the message count. On a
 * Success reply, onPostExecute redraws the list from that table with MontaPaginaLoja or
 * MontaPaginaProduto, which add an image and a text button per row and use the row's autonum as
 * their view id. Interacting while the newest page's marker cards are on screen, or tapping the
 * arrow at the end, requests the next page, and tapping a card opens the store screen. Almost all
 * state lives in activity fields shared by these methods and the background tasks, so the order of
 * calls decides which values each step sees.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Two private SQLite databases are opened and closed around each use. MiveRio holds config,
 * temporaria, preferences and the ecom_lojas page cache, and Usuario holds the login row with the
 * user id.
 */
public class EcomCapaDelivery extends Activity {
	
	
	ProgressBar progressbar;
	ImageView imageView;
	EditText edit_busca;
	Button button;
	Button button2;
	String erro;
	String acaoseguinte;
	String msgerrodebug;
	protected TextView Texto;
	protected TextView Texto2;
	String nomebanco = "MiveRio";
	SQLiteDatabase bancodados = null;
	/**
	 * A single cursor field is reused by every query in the class, so a value read from it belongs
	 * to whichever query ran last.
	 */
	Cursor cursor;
	String imagem = "";
	String urlimg = "";
	String nomebancousuario = "Usuario";
	SQLiteDatabase bancodadosusuario = null;
	Drawable drawable;
	String statusImagem;
	LinearLayout layout;
	String activity = "EcomCapaDelivery";
	String msgadm;
	String msgaviso;
	int contador = 0;
	private ProgressDialog pd;
	ProgressDialog dialog;
	/**
	 * Built by BuscarFlow and read by loadPageTask on its worker thread, so it must be set before
	 * the task is executed.
	 */
	private String URL_WS;
	/**
	 * Raw body of the last service reply, copied out of GetHttp by JSONFile.
	 */
	private String page;
	/**
	 * Current ecom_lojas row id. It is set per row while a page is drawn, becomes the view id of
	 * that row's buttons, and is set from the clicked view's id before Entrar_Loja reads it.
	 */
	int autonum;
	int pid;
	String sqlconsulta = "";
	int lojaid = 0;
	String codguia;
	String userid;
	/**
	 * Sort clause appended to the store query. Descending by sit places OPEN rows before CLOSED
	 * ones, because O sorts after C.
	 */
	String ordem = "sit desc";
	/**
	 * Cuisine type matched against the tipo column. An empty value means no filter and hides the
	 * clear-filter control.
	 */
	String filtro = "";
	String classe = "";
	String Linhatemp = "";
	String ret_info = "";
	String buscar = "";
	String imgexist = "0";
	/**
	 * Display density from onCreate, used to turn dp sizes into pixels for the image rows.
	 */
	float scale = 0;
	String start = "";
	/**
	 * Service base URL read from the config table; every request URL starts with it.
	 */
	String conexdb = "";
	/**
	 * Paging position held as a string. A value of "0" asks for the first page and makes JSONFile
	 * clear the cache, and later values come from the server reply. An empty value stops further
	 * page requests from the arrow and from onUserInteraction.
	 */
	String offset = "0";
	/**
	 * Offset of the last request sent. onUserInteraction and the arrow only request a page when
	 * offset differs from it.
	 */
	String ultimooffset = "0";
	/**
	 * Row count of the latest page as reported by the server. MontaPaginaProduto draws only that
	 * many rows, ending at offset.
	 */
	String promolines = "1";
	int idbtconfigpressed = 0;
	int idprimeirodst = 0;
	/**
	 * View id of the newest load-more arrow, equal to the last row's autonum plus 999000. It is
	 * zero until the first arrow is made.
	 */
	int idultimoajuste = 0;
	/**
	 * This field and autonum_novojson mark cards on the latest product page whose visibility
	 * onUserInteraction checks. A zero in either one turns that check off and hides the arrow.
	 */
	int autonum_ultimo = 0;
	int autonum_novojson = 0;
	/**
	 * Number of product pages drawn since the last reset. At zero, MontaPaginaProduto also sets up
	 * the top controls and the open/closed headers.
	 */
	int contadorflow = 0;
	int rolar = 0;
	int y1 = 0;
	/**
	 * Copy of preferences.atualizar, read on each user interaction.
	 */
	String atualizar = "0";
	/**
	 * When 1, the next page build clears the list and redraws the whole cache instead of only the
	 * newest page; that build sets it back to 0.
	 */
	int limpartela = 0;
	/**
	 * GERAL lists highlights or stores and USUARIO runs the typed search. BuscarFlow uses it to
	 * choose the endpoint.
	 */
	String buscatipo = "GERAL";
	/**
	 * Unread message count from the last reply; it selects the badge drawable on the messages
	 * button.
	 */
	int msgs = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecomcapadelivery);
		layout = (LinearLayout) findViewById(R.id.LinearAdd);
		progressbar   = (ProgressBar)findViewById(R.id.loadingBar);

// --------------------------------------------------------------------------------------------------------------------------------------------------
// PEGANDO dados globais
// --------------------------------------------------------------------------------------------------------------------------------------------------

		Log.e("WSX ACTITIVY","********************* EcomCapaDelivery");

// --------------------------------------------------------------------------------------------------------------------------------------------------
// BANCO DE DADOS (1) - LER CONEXAO
// --------------------------------------------------------------------------------------------------------------------------------------------------

		try 
		{
			// Reads the service base URL. If the config table is empty or missing, the catch only
			// logs and conexdb keeps its initial value.
			bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null); 
			cursor = bancodados.rawQuery("select conexdb from config", null);
			cursor.moveToFirst();
			conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
		} 
		catch (Exception e1) 
		{
			Log.d("WSX","Erro ao buscar CONEXDB");
		} 
		finally 
		{
			bancodados.close();
		}

		scale = getResources().getDisplayMetrics().density;

// --------------------------------------------------------------------------------------------------------------------------------------------------
// OBJETOS E DECLARAÇÕES
// --------------------------------------------------------------------------------------------------------------------------------------------------

		msgerrodebug = getResources().getString(R.string.msgerrodebug);
		// The msgerrodebug string resource switches the title between the class name and the
		// user-facing title.
		if (msgerrodebug.equals("On")) // DEBUG ON
		{
			setTitle("EcomCapaDelivery");
		}
		else //DEBUG OFF
		{
			setTitle("Buscando lojas para você");
		}

		pd = new ProgressDialog(this, R.style.EcomStyledDialog);

		// These three extras are dereferenced later without null checks. classe and start go
		// through toUpperCase and equals, and filtro through equals, so the starting intent must
		// supply all three.
		classe = getIntent().getStringExtra("classe");
		start = getIntent().getStringExtra("start");
		filtro = getIntent().getStringExtra("filtro");

		// Records the class in temporaria row 1 and empties the ecom_lojas cache, so the first
		// page starts from an empty table and no rows from an earlier visit are drawn.
		bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);    
		bancodados.execSQL("update temporaria set classe=? where id=1", new Object[] {classe});
		bancodados.execSQL("DELETE from ecom_lojas");
		bancodados.close();

		Log.d("WSX", "GET classe:"+classe);
		Log.d("WSX", "GET start:"+start);
		Log.d("WSX", "GET filtro:"+filtro);

		edit_busca = (EditText)findViewById(R.id.busca);
		// The keyboard search action runs the same search as the buscaok button. Returning false
		// leaves the event unconsumed.
		edit_busca.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					BuscaUsuario();
				}
				return false;
			}
		});


// --------------------------------------------------------------------------------------------------------------------------------------------------
// BANCO DE DADOS login
// --------------------------------------------------------------------------------------------------------------------------------------------------

		try 
		{
			bancodadosusuario = openOrCreateDatabase(nomebancousuario,MODE_PRIVATE,null);
			cursor = bancodadosusuario.rawQuery("select free1 from login", null);
			// The id is taken only when login holds exactly one row. With none or several, userid
			// stays null and the request URLs carry the text null.
			if (cursor.getCount() == 1)
			{	
				cursor.moveToFirst();
				userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
			}
		} 
		catch (Exception e1) 
		{
			acaoseguinte = "Menu Inicial";
			msgaviso = "Houve um erro ao acessar o banco de dados.";
			msgadm = "Erro 1 db int " + e1.toString();
			// EcomAviso finishes this screen and opens the notice screen, but onCreate still
			// continues on to BuscarFlow.
			EcomAviso();
		} 
		finally 
		{
			bancodadosusuario.close();
		}

// --------------------------------------------------------------------------------------------------------------------------------------------------
// INICIAR PAGINA
// --------------------------------------------------------------------------------------------------------------------------------------------------

		Log.e("WSX", "userid: "+userid); 
		// Starts the first page load in GERAL mode at offset 0.
		BuscarFlow(buscatipo);


	}

// --------------------------------------------------------------------------------------------------------------------------------------------------
// BUSCAR COM FLOW
// --------------------------------------------------------------------------------------------------------------------------------------------------

	public void BuscarFlow(String busca)
	{		
		// Remembers which offset this request is for, so that a later comparison with offset shows
		// whether a newer page has arrived since.
		ultimooffset = offset; // ultimo a realmente rodar
		rolar = 1;
		// Swaps the load-more arrow, if one exists, to the waiting image while the request runs;
		// loadPageTask hides it afterwards.
		ImageButton ImageButton = (ImageButton)findViewById(idultimoajuste);
		if (ImageButton != null)
		{
			ImageButton.setImageResource(R.drawable.aguarde_peq);
		}

		// The endpoint is chosen from the buscatipo field, not from the busca argument. In GERAL
		// mode, Delivery with start LOJAS gives the delivery store list, and every other case
		// gives the highlights list. A typed search uses the standard service for Standard and the
		// delivery service otherwise. These tests are case-insensitive because of toUpperCase.
		if (buscatipo.equals("GERAL"))
		{
			if (classe.toUpperCase().equals("DELIVERY"))
			{
				if (start.toUpperCase().equals("LOJAS"))
				{
					URL_WS = conexdb+"services/ecom/ret_ecom_capa_delivery_busca_loja_flow.php?userid="+userid+"&classe="+classe+"&of="+offset;
				}
				else
				{
					URL_WS = conexdb+"services/ecom/ret_ecom_capa_destaques_flow.php?userid="+userid+"&classe="+classe+"&of="+offset;
				}
			}
			else
			{
				URL_WS = conexdb+"services/ecom/ret_ecom_capa_destaques_flow.php?userid="+userid+"&classe="+classe+"&of="+offset;
			}

		}
		else
		{
			if (classe.toUpperCase().equals("STANDARD"))
			{
				// Only the search text is percent-encoded with Uri.encode; userid, classe and
				// offset go in as they are.
				URL_WS = conexdb+"services/ecom/ret_ecom_capa_standard_busca_usuario_flow.php?userid="+userid+"&classe="+classe+"&busca="+Uri.encode(buscar)+"&of="+offset;
			}
			else
			{
				URL_WS = conexdb+"services/ecom/ret_ecom_capa_delivery_busca_usuario_flow.php?userid="+userid+"&classe="+classe+"&busca="+Uri.encode(buscar)+"&of="+offset;
			}
			// RemoveAcentos then rewrites the whole URL, replacing accented letters and turning
			// spaces into %20.
			URL_WS = RemoveAcentos(URL_WS);
		}


		// JSON info BUSCA
		new loadPageTask().execute();

	}

// --------------------------------------------------------------------------------------------------------------------------------------------------
// BUSCA Lojas
// --------------------------------------------------------------------------------------------------------------------------------------------------


	public void BuscaUsuario()
	{
		// Switches to search mode and restarts paging. Offset 0 makes JSONFile clear the cache,
		// and limpartela makes the next build clear the list.
		buscatipo = "USUARIO";
		filtro = "";
		offset = "0";
		limpartela = 1;
		TextView editar = (TextView)findViewById(R.id.busca);
		buscar = editar.getText().toString();
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard from the search field's window before the request.
		imm.hideSoftInputFromWindow(editar.getWindowToken(), 0);

		// Retries reading the user id when onCreate could not get it.
		if (userid == null)
		{
			try 
			{
				bancodadosusuario = openOrCreateDatabase(nomebancousuario,MODE_PRIVATE,null);
				cursor = bancodadosusuario.rawQuery("select free1 from login", null);
				if (cursor.getCount() == 1)
				{	
					cursor.moveToFirst();
					userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
				}
			} 
			catch (Exception e) 
			{
				acaoseguinte = "Menu Inicial";
				msgaviso = "Houve um erro ao acessar o banco de dados.";
				msgadm = "Erro 3 db int " + e.toString();
				EcomAviso();
			} 
			finally 
			{
				bancodadosusuario.close();
			}
		}


		// An empty search text triggers a fetch only when start is PROD_DSTKS. Otherwise the mode
		// flags change but no request is sent.
		if (!buscar.equals("") || start.equals("PROD_DSTKS"))
		{
			BuscarFlow(buscatipo);
		}

	}

// --------------------------------------------------------------------------------------------------------------------------------------------------
// LIMPAR FILTRO 3
// --------------------------------------------------------------------------------------------------------------------------------------------------

	public void limparfiltro1()
	{
		// Removes every row view from the list container; the cache table is left as it is.
		if (layout.getChildCount() > 0)
		{
			layout.removeAllViews();
		} 
	}

// --------------------------------------------------------------------------------------------------------------------------------------------------
// MONTA pagina LOJAS BD
// --------------------------------------------------------------------------------------------------------------------------------------------------

	public void MontaPaginaLoja()
	{
		// Builds the store list from the whole ecom_lojas cache, not from the latest reply alone,
		// then wires the bottom buttons. The clear-filter control shows only while filtro is set.
		Texto = (TextView)findViewById(R.id.bt_limparfiltro);
		if (filtro.equals(""))
		{
			Texto.setVisibility(View.GONE);			
		}
		else
		{
			Texto.setVisibility(View.VISIBLE);	
		}

		autonum_novojson = 0;
		Log.d("WSXXX MNTPAGLOJA "," Start: "+start);
		// On a reset, offset and promolines are set to the cached row count, so 30 cached rows
		// give offset 30. The existing views are removed before the cache is drawn.
		if (limpartela == 1)
		{
			Log.d("WSXXX MNTPAGLOJA "," APAGANDO BOTOES "+limpartela);
			limpartela = 0;
			bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);                            
			cursor = bancodados.rawQuery("select * from ecom_lojas", null);
			offset = String.valueOf(cursor.getCount());
			promolines = offset;
			Log.d("WSX"," layout.getChildCount() "+layout.getChildCount());

			if (layout.getChildCount() > 0)
			{
				layout.removeAllViews();
			} 
		}                

// MSG 
		Log.d("WSx","msgs novas: "+msgs);
		// Picks the badge for msgs. Values 0 to 5 each have their own drawable, and any other
		// value, a negative one included, gets the more-than-five image.
		ImageButton ImageButton = (ImageButton)findViewById(R.id.buttonmmensagens);
		ImageButton.setImageResource(R.drawable.mavisos); // no branco
		switch (msgs) 
		{
			case 0:
				ImageButton.setImageResource(R.drawable.mavisos); // no branco
				break;
			case 1: 
				ImageButton.setImageResource(R.drawable.mavisosmais1);
				break;

			case 2: 
				ImageButton.setImageResource(R.drawable.mavisosmais2);
				break;

			case 3: 
				ImageButton.setImageResource(R.drawable.mavisosmais3);
				break;

			case 4: 
				ImageButton.setImageResource(R.drawable.mavisosmais4);
				break;

			case 5: 
				ImageButton.setImageResource(R.drawable.mavisosmais5);
				break;

			default: // SE FOR MAIOR QUE 5
				ImageButton.setImageResource(R.drawable.mavisosmais6);
		} 

		Texto = (TextView)findViewById(R.id.legmmensagens);
	  	Texto.setText("Mensagens");
	  	Texto = (TextView)findViewById(R.id.legmp);
	  	Texto.setText("Pedidos");
	  	Texto = (TextView)findViewById(R.id.legmc);
	  	Texto.setText("Cadastro");
	  	Texto = (TextView)findViewById(R.id.bt_lojas);
	  	Texto.setVisibility(View.VISIBLE);
	  	Texto.setText(Html.fromHtml("Lojas"));

		Texto = (TextView)findViewById(R.id.bt_produtos);
	  	Texto.setVisibility(View.VISIBLE);
	  	Texto.setText(Html.fromHtml("Produtos"));

		// This test is case-sensitive, unlike the ones in BuscarFlow. For Delivery with no search
		// text, the cuisine buttons show and the tabs hide; with search text, the cuisine buttons
		// hide and the tabs read Restaurantes and Pratos.
		if (classe.equals("Delivery"))
		{
			if (buscar.equals(""))
			{
			 	Texto = (TextView)findViewById(R.id.bt_lojas);
			  	Texto.setVisibility(View.GONE);
			 	Texto = (TextView)findViewById(R.id.bt_produtos);
			  	Texto.setVisibility(View.GONE);
			 	Texto = (TextView)findViewById(R.id.bt_limpabusca);
			  	Texto.setVisibility(View.GONE);
			  	// MOSTRAR MENU RESTAURANTE
			 	Texto = (TextView)findViewById(R.id.bt_pizzarias);
			  	Texto.setVisibility(View.VISIBLE);
			 	Texto = (TextView)findViewById(R.id.bt_chinesa);
			  	Texto.setVisibility(View.VISIBLE);
			 	Texto = (TextView)findViewById(R.id.bt_japonesa);
			  	Texto.setVisibility(View.VISIBLE);
			 	Texto = (TextView)findViewById(R.id.bt_lanches);
			  	Texto.setVisibility(View.VISIBLE);
			}
			if (!buscar.equals(""))
			{
			 	Texto = (TextView)findViewById(R.id.bt_lojas);
			  	Texto.setVisibility(View.VISIBLE);
			  	Texto.setText(Html.fromHtml("Restaurantes"));
			 	Texto = (TextView)findViewById(R.id.bt_produtos);
			  	Texto.setVisibility(View.VISIBLE);
			  	Texto.setText(Html.fromHtml("Pratos"));
			  	// ESCONDER MENU RESTAURANTE
			 	Texto = (TextView)findViewById(R.id.bt_pizzarias);
			  	Texto.setVisibility(View.GONE);
			 	Texto = (TextView)findViewById(R.id.bt_chinesa);
			  	Texto.setVisibility(View.GONE);
			 	Texto = (TextView)findViewById(R.id.bt_japonesa);
			  	Texto.setVisibility(View.GONE);
			 	Texto = (TextView)findViewById(R.id.bt_lanches);
			  	Texto.setVisibility(View.GONE);
			}


		}

		if (!buscar.equals(""))
		{
		 	Texto = (TextView)findViewById(R.id.bt_limpabusca);
		  	Texto.setVisibility(View.VISIBLE);
		}

		// The stores tab is marked checked whenever this list is built.
		RadioButton radio = (RadioButton)findViewById(R.id.bt_lojas);
		radio.setChecked(true);

		try 
		{
			bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);                            
			if (filtro.equals(""))
			{
	    		// sqlconsulta holds only the query text without the order clause, and it is read
	    		// only in the error message below.
	    		sqlconsulta = "select * from ecom_lojas group by lojaid order by ";
				// ordem is concatenated into the SQL, while filtro is passed as a bound argument.
				// Grouping by lojaid leaves one row per store even when the cache holds several
				// product rows for the same store.
				cursor = bancodados.rawQuery("select * from ecom_lojas group by lojaid order by "+ordem, null);
			}
			else
			{
	    		sqlconsulta = "select * from ecom_lojas group by lojaid order by ";
				cursor = bancodados.rawQuery("select * from ecom_lojas where tipo=? group by lojaid order by "+ordem, new String[] {filtro});
			}
		}                     
		catch (Exception e) 
		{
			acaoseguinte = "Menu Inicial";
			msgaviso = "Houve um erro ao acessar o banco de dados.";
			msgadm = "Erro 2 msg "+sqlconsulta+" "+ e.toString();
			EcomAviso();
		} 
		if (cursor != null)  
		{
			cursor.moveToFirst(); // primeira loja
			int sit_open = 0;
			int sit_closed = 0;
			// Walks the sorted rows. Since OPEN rows come first, the open header appears before
			// the first OPEN row and the closed header before the first CLOSED one. Rows OPEN,
			// OPEN, CLOSED give header, two cards, header, one card. A sit value other than those
			// two gets no header.
			for (int c = 0; c < cursor.getCount(); c++)
			{   
				if (cursor.getString(cursor.getColumnIndexOrThrow("sit")).equals("OPEN")	)
				{
					sit_open = sit_open+1;
					if (sit_open == 1)
					{
						if (classe.equals("Delivery"))
						{
							Linhatemp = "<font color=#000000><b>Restaurantes Abertos:</b></font><br>";
						}
						else
						{
							Linhatemp = "<font color=#000000><b>Lojas Abertas:</b></font><br>";
						}
						CriaTexto();
					}
				}
				if (cursor.getString(cursor.getColumnIndexOrThrow("sit")).equals("CLOSED")	)
				{
					sit_closed = sit_closed+1;
					if (sit_closed == 1)
					{
						if (classe.equals("Delivery"))
						{
							Linhatemp = "<font color=#000000><b>Restaurantes Fechados:</b></font><br>";
						}
						else
						{
							Linhatemp = "<font color=#000000><b>Lojas Fechadas:</b></font><br>";
						}
						CriaTexto();
					}
				}
				// lojaid must be a numeric string; parseInt throws on anything else, and nothing
				// here catches it.
				lojaid = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("lojaid")));
				autonum = cursor.getInt(cursor.getColumnIndexOrThrow("autonum"));
				// The logo address is the urlimglojas resource, then logos/, then ljico, the store
				// id and .jpg, so store 12 gives ljico12.jpg in that folder. CriaImagemBotaoTemp
				// joins urlimg and imagem.
				urlimg = getString(R.string.urlimglojas)+"logos/";
				imagem = "ljico"+cursor.getString(cursor.getColumnIndexOrThrow("lojaid"))+".jpg";

				Log.d("WSX ","Loop procurando LOGO LOJA "+imagem);

				// The image row is added before the text row, and both take autonum as their id.
				CriaImagemBotaoTemp(c);
				String demo = "";
				// A demo value of True adds a simulation-store note under the name.
				if (cursor.getString(cursor.getColumnIndexOrThrow("demo")).equals("True"))
				{
					demo = "<br>(Loja para Simulação)";
				}
				// Delivery cards add cuisine type, average price, distance in km and delivery
				// time, and other classes show only the type. Closed stores show the name in grey
				// in both cases.
				if (classe.equals("Delivery"))
				{
					if (cursor.getString(cursor.getColumnIndexOrThrow("sit")).equals("OPEN")	)
					{
						Linhatemp = "<font color=#000000><b>"+cursor.getString(cursor.getColumnIndexOrThrow("nome"))+demo+"</b><br></font><font color=#3f3f3f>"+cursor.getString(cursor.getColumnIndexOrThrow("tipo"))+" - "+cursor.getString(cursor.getColumnIndexOrThrow("preco_medio"))+"<br>"+cursor.getString(cursor.getColumnIndexOrThrow("dst"))+" Km  • "+cursor.getString(cursor.getColumnIndexOrThrow("prazo"))+" Min.</font><br>";
					}
					else
					{
						Linhatemp = "<font color=#808080><b>"+cursor.getString(cursor.getColumnIndexOrThrow("nome"))+demo+"</b></font><font color=#C5C5C5><br><font color=#3f3f3f>"+cursor.getString(cursor.getColumnIndexOrThrow("tipo"))+" - "+cursor.getString(cursor.getColumnIndexOrThrow("preco_medio"))+"<br>"+cursor.getString(cursor.getColumnIndexOrThrow("dst"))+" Km  • "+cursor.getString(cursor.getColumnIndexOrThrow("prazo"))+" Min.</font><br>";
					}
				}
				else
				{
					if (cursor.getString(cursor.getColumnIndexOrThrow("sit")).equals("OPEN")	)
					{
						Linhatemp = "<font color=#000000><b>"+cursor.getString(cursor.getColumnIndexOrThrow("nome"))+demo+"</b><br></font><font color=#3f3f3f>"+cursor.getString(cursor.getColumnIndexOrThrow("tipo"))+"</font><br>";
					}
					else
					{
						Linhatemp = "<font color=#808080><b>"+cursor.getString(cursor.getColumnIndexOrThrow("nome"))+demo+"</b></font><font color=#C5C5C5><br><font color=#3f3f3f>"+cursor.getString(cursor.getColumnIndexOrThrow("tipo"))+"</font><br>";
					}
				}
				CriaBotao();
				cursor.moveToNext();
			}
			bancodados.close(); 
		}
		else
		{
			bancodados.close(); 	
		}


// BOTAO SMS 
		ImageButton = (ImageButton)findViewById(R.id.buttonmmensagens);
		ImageButton.setVisibility(View.VISIBLE);
		ImageButton.setOnClickListener(myButtonListener);
// BOTAO PEDIDOS
		ImageButton = (ImageButton)findViewById(R.id.buttonmp);
		ImageButton.setVisibility(View.VISIBLE);
		ImageButton.setOnClickListener(myButtonListener);
// BOTAO CADASTRO
		ImageButton = (ImageButton)findViewById(R.id.buttonmc);
		ImageButton.setVisibility(View.VISIBLE);
		ImageButton.setOnClickListener(myButtonListener);

// BOTAO BUSCA
		button2 = (Button)findViewById(R.id.buscaok);
		button2.setOnClickListener(myButtonListener);        


	}  


// --------------------------------------------------------------------------------------------------------------------------------------------------
// MONTA pagina PRODUTOS BD
// --------------------------------------------------------------------------------------------------------------------------------------------------

	public void MontaPaginaProduto()
	{
		// Draws the newest page of product rows from the cache and appends a load-more arrow.
		// Unlike the store list, it appends below the earlier rows unless limpartela asks for a
		// reset.
		Texto = (TextView)findViewById(R.id.bt_limparfiltro);
		if (filtro.equals(""))
		{
			Texto.setVisibility(View.GONE);			
		}
		else
		{
			Texto.setVisibility(View.VISIBLE);	
		}

// MSG 
		Log.d("WSx","msgs novas: "+msgs);
		ImageButton ImageButton = (ImageButton)findViewById(R.id.buttonmmensagens);
		ImageButton.setImageResource(R.drawable.mavisos); // no branco
		switch (msgs) 
		{
			case 0:
				ImageButton.setImageResource(R.drawable.mavisos); // no branco
				break;
			case 1: 
				ImageButton.setImageResource(R.drawable.mavisosmais1);
				break;

			case 2: 
				ImageButton.setImageResource(R.drawable.mavisosmais2);
				break;

			case 3: 
				ImageButton.setImageResource(R.drawable.mavisosmais3);
				break;

			case 4: 
				ImageButton.setImageResource(R.drawable.mavisosmais4);
				break;

			case 5: 
				ImageButton.setImageResource(R.drawable.mavisosmais5);
				break;

			default: // SE FOR MAIOR QUE 5
				ImageButton.setImageResource(R.drawable.mavisosmais6);
		}

		autonum_novojson = 0;
		Log.d("WSXXX MNTPAGPRODUTO "," Start: "+start);
		// On a reset, the whole cache counts as one page. With 30 cached rows, offset and
		// promolines both become 30, so the window below starts at row 0 and covers all 30.
		if (limpartela == 1)
		{
			Log.d("WSXXX MNTPAGPRODUTO "," APAGANDO BOTOES "+limpartela);
			limpartela = 0;
			bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);                            
			cursor = bancodados.rawQuery("select * from ecom_lojas", null);
			offset = String.valueOf(cursor.getCount());
			promolines = offset;
			Log.d("WSX"," layout.getChildCount() "+layout.getChildCount());

			if (layout.getChildCount() > 0)
			{
				layout.removeAllViews();
			} 
		}

		Log.d("WSX","CONTADOR FLOW "+contadorflow);

		// Sets up the top controls only for the first page after a reset: it checks the products
		// tab, hides the cuisine and clear-filter buttons, and labels the two tabs by class.
		if (contadorflow == 0)
		{
			Texto = (TextView)findViewById(R.id.legmmensagens);
		  	Texto.setText("Mensagens");
		  	Texto = (TextView)findViewById(R.id.legmp);
		  	Texto.setText("Pedidos");
		  	Texto = (TextView)findViewById(R.id.legmc);
		  	Texto.setText("Cadastro");
			RadioButton radio = (RadioButton)findViewById(R.id.bt_produtos);
			radio.setChecked(true);
			Texto = (TextView)findViewById(R.id.bt_limparfiltro);
		  	Texto.setVisibility(View.GONE);
			
			Texto = (TextView)findViewById(R.id.bt_pizzarias);
		  	Texto.setVisibility(View.GONE);
			Texto = (TextView)findViewById(R.id.bt_japonesa);
		  	Texto.setVisibility(View.GONE);
			Texto = (TextView)findViewById(R.id.bt_chinesa);
		  	Texto.setVisibility(View.GONE);
			Texto = (TextView)findViewById(R.id.bt_lanches);
		  	Texto.setVisibility(View.GONE);

			Texto = (TextView)findViewById(R.id.bt_lojas);
			Texto2 = Texto;
			if (classe.equals("Delivery"))
			{
				Texto.setText(Html.fromHtml("Restaurantes"));
			}
			else
			{
				Texto.setText(Html.fromHtml("Lojas"));
			}
		  	Texto.setVisibility(View.VISIBLE);

			Texto = (TextView)findViewById(R.id.bt_produtos);
			if (classe.equals("Delivery"))
			{
				Texto.setText(Html.fromHtml("Pratos"));
			}
			else
			{
				Texto.setText(Html.fromHtml("Produtos"));
			}
		  	Texto.setVisibility(View.VISIBLE);
		}

		// The window ends at offset and is promolines rows long. After a reply with offset 40 and
		// promolines 10, offsetmenosone is 40 minus 10, which is 30, so rows 31 to 40 by autonum
		// are appended.
		int offsetmenosone = 0;
		Log.d("WSXXX montapagproduto:", "promolines "+promolines);
		Log.d("WSXXX montapagproduto:", "offset "+offset);

		try 
		{
			bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);                            
			// JSONFile takes offset from the server response, which sends it empty on the last
			// page. The number of cached rows then stands in for it, so the window still ends at
			// the last row; otherwise offset and promolines must both parse as integers.
			offsetmenosone = (offset.equals("") ? (int) DatabaseUtils.queryNumEntries(bancodados, "ecom_lojas") : Integer.parseInt(offset)) - Integer.parseInt(promolines);
			if (filtro.equals(""))
			{
				// promolines is parsed again here, so it must be numeric; the window is counted
				// over the whole table even when filtro narrows the rows.
				cursor = bancodados.rawQuery("select * from ecom_lojas order by autonum limit "+Integer.parseInt(promolines)+" offset "+offsetmenosone, null);
				Log.d("WSX :", " sql no db select * from ecom_lojas order by autonum limit "+promolines+" offset "+offsetmenosone);
			}
			else
			{
				cursor = bancodados.rawQuery("select * from ecom_lojas where tipo=? order by autonum limit "+Integer.parseInt(promolines)+" offset "+offsetmenosone, new String[] {filtro});
				Log.d("WSX :","select * from ecom_lojas where tipo='"+filtro+"' order by autonum limit "+promolines+" offset "+offsetmenosone);
			}
		}
		catch (Exception e) 
		{
			acaoseguinte = "Menu Inicial";
			msgaviso = "Houve um erro ao acessar o banco de dados.";
			msgadm = "Erro 2a "+ e.toString();
			EcomAviso();
		} 
		if (cursor != null)  
		{
			cursor.moveToFirst(); // primeira loja
			int sit_open = 0;
			int sit_closed = 0;
			for (int d = 0; d < cursor.getCount(); d++)
			{
				// Open and closed headers are written only on the first page after a reset, so
				// later pages are appended without headers.
				if (contadorflow == 0) // apenas na primeira vez
				{
					if (cursor.getString(cursor.getColumnIndexOrThrow("sit")).equals("OPEN")	)
					{
						sit_open = sit_open+1;
						if (sit_open == 1)
						{
							if (classe.equals("Delivery"))
							{
								Linhatemp = "<font color=#000000><b>Restaurantes Abertos:</b></font><br>";
							}
							else
							{
								Linhatemp = "<font color=#000000><b>Lojas Abertas:</b></font><br>";
							}
							CriaTexto();
						}
					}
					if (cursor.getString(cursor.getColumnIndexOrThrow("sit")).equals("CLOSED")	)
					{
						sit_closed = sit_closed+1;
						if (sit_closed == 1)
						{
							if (classe.equals("Delivery"))
							{
								Linhatemp = "<font color=#000000><b>Restaurantes Fechados:</b></font><br>";
							}
							else
							{
								Linhatemp = "<font color=#000000><b>Lojas Fechadas:</b></font><br>";
							}
							CriaTexto();
						}
					}
				}
				// autonum still holds the previous row's id at this point. So autonum_novojson
				// gets the page's second row when d is 2, and after the loop autonum_ultimo holds
				// the next-to-last row. A page of fewer than three rows leaves autonum_novojson at
				// 0.
				if (d == 2)
				{
					autonum_novojson = autonum;
					Log.d("WSXXX :", "mnt pagina, json para novo json é "+autonum_novojson);
				}
				autonum_ultimo = autonum; 
				Log.d("WSXXX :", "mnt pagina, ultimo é "+autonum_ultimo);
				lojaid = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("lojaid")));
				autonum = cursor.getInt(cursor.getColumnIndexOrThrow("autonum"));
				// Product thumbnails are named p, then the pid, then _1.jpg under the
				// urlimglojasthumbs resource, so pid 7 gives p7_1.jpg.
				urlimg = getString(R.string.urlimglojasthumbs);
				imagem = "p"+cursor.getString(cursor.getColumnIndexOrThrow("pid"))+"_1.jpg";

				Log.d("WSX ","Loop procurando imagem PRODUTO "+imagem);

				imgexist = cursor.getString(cursor.getColumnIndexOrThrow("ig"));
				Log.d("WSX :","criar botao temp "+d);
				CriaImagemBotaoTemp(d);
				String demo = "";
				if (cursor.getString(cursor.getColumnIndexOrThrow("demo")).equals("True"))
				{
					demo = "<br>(Loja para Simulação)";
				}
				// Card text is the product name in bold, the price in green after R$, the
				// description when it is not empty, and then the store name.
				Linhatemp = "<font color=#3f3f3f><big><b>"+cursor.getString(cursor.getColumnIndexOrThrow("pnome"))+demo+"</b></font><br><font color=#008000><b>R$ "+cursor.getString(cursor.getColumnIndexOrThrow("preco"))+"</b><small></font><br>";
				if (!cursor.getString(cursor.getColumnIndexOrThrow("descricao")).equals(""))
				{
					Linhatemp = Linhatemp+cursor.getString(cursor.getColumnIndexOrThrow("descricao"))+"<br>";
				}
				Linhatemp = Linhatemp+cursor.getString(cursor.getColumnIndexOrThrow("nome"));
				Log.d("WSX linhatemp:", Linhatemp);
				Log.d("WSX :","criar botao "+d);
				CriaBotao();

				cursor.moveToNext();



			}
			bancodados.close(); 
			// Counting the drawn page makes the next call skip the first-page setup and headers.
			contadorflow = contadorflow+1;
			Log.d("WSXXX CONTADOR FLOW:", ""+contadorflow);
			CriaImagemBotaoAjuste();

			Linhatemp = "";
		}
		else
		{
			// With no cursor, a no-results line is shown instead of rows.
			Linhatemp = "<font color=#000000><b>Nenhum Resultado.</b></font><br>";
			CriaTexto();
			bancodados.close(); 	
		}



// BOTAO SMS 
		ImageButton = (ImageButton)findViewById(R.id.buttonmmensagens);
		ImageButton.setVisibility(View.VISIBLE);
		ImageButton.setOnClickListener(myButtonListener);
// BOTAO PEDIDOS
		ImageButton = (ImageButton)findViewById(R.id.buttonmp);
		ImageButton.setVisibility(View.VISIBLE);
		ImageButton.setOnClickListener(myButtonListener);
// BOTAO CADASTRO
		ImageButton = (ImageButton)findViewById(R.id.buttonmc);
		ImageButton.setVisibility(View.VISIBLE);
		ImageButton.setOnClickListener(myButtonListener);

// BOTAO BUSCA
		button2 = (Button)findViewById(R.id.buscaok);
		button2.setOnClickListener(myButtonListener);        

	  	// The clear-search control shows whenever search text is set.
	  	if (!buscar.equals(""))
	  	{
		 	Texto = (TextView)findViewById(R.id.bt_limpabusca);
		  	Texto.setVisibility(View.VISIBLE);        
	  	}


	}  


// --------------------------------------------------------------------------------------------------------------------------------------------------
// VISUALIZAR logo
// --------------------------------------------------------------------------------------------------------------------------------------------------


	public void CriaImagemBotaoTemp(int n)
	{
		// Adds one image row to the list and starts its download. n is the row's index in the
		// current page, and index 0 records the row in idprimeirodst.
		try
		{
			layout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout row = new LinearLayout(this);
			row.setLayoutParams((new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT)));
			ImageButton imagebutton1 = new ImageButton(this);
			imagebutton1.setBackgroundColor(Color.TRANSPARENT);
			// Converts 150 dp to pixels with rounding: at density 2.0, 150 times 2 plus 0.5 is
			// 300.5, which becomes 300. Despite the name, this value is the row height; the width
			// fills the parent.
			int width = (int) (150 * scale + 0.5f);
			imagebutton1.setLayoutParams(new LayoutParams(
					LayoutParams.FILL_PARENT, width));
			imagebutton1.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imagebutton1.setOnClickListener(myButtonListener);
			// Shows a loading placeholder until ImagesAtualizarTask sets the real image.
			if (!imagem.equals(""))
			{
				imagebutton1.setImageResource(R.drawable.imagem_loading);
			}
			else
			{
				imagebutton1.setImageResource(R.drawable.dstimgna);
			}
			imagebutton1.setId(autonum+0);
			row.addView(imagebutton1);
			layout.addView(row);
			if (n == 0)
			{
				idprimeirodst = autonum;
			}

			// The full URL is built here, so callers set urlimg and imagem for each row before the
			// call.
			imagem = urlimg+imagem;


			// The lookup returns the first view in the tree with that id. The image is added
			// before its text button, so for a new id it finds this image.
			ImageButton ImageButton = (ImageButton)findViewById(autonum);

			new ImagesAtualizarTask(ImageButton).execute(imagem);  



		} 
		catch (Exception e) 
		{
			Log.d("WSX ", e.toString()); 
		}	

	}

// --------------------------------------------------------------------------------------------------------------------------------------------------
// VISUALIZAR botoes
// --------------------------------------------------------------------------------------------------------------------------------------------------

	public void CriaBotao()
	{
		try
		{

			// Adds the text card from the HTML in Linhatemp; callers fill Linhatemp and autonum
			// first. The button shares its id with the image above it, so a click on either opens
			// the same row.
			LinearLayout row = new LinearLayout(this);
			row.setLayoutParams((new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT)));
			Button Button1 = new Button(this);
			Button1.setBackgroundColor(Color.TRANSPARENT);
			Button1.setLayoutParams(new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			Button1.setText(Html.fromHtml(Linhatemp));
			Button1.setOnClickListener(myButtonListener);
			Button1.setId(autonum+0);
			row.addView(Button1);
			layout.addView(row);
		} 
		catch (Exception e) 
		{
			Log.d("WSX ", e.toString()); 
		}	

	}


// --------------------------------------------------------------------------------------------------------------------------------------------------
// ADD MENSAGEM
// --------------------------------------------------------------------------------------------------------------------------------------------------

	public void CriaTexto()
	{
		// Adds a plain header line, such as the open or closed title, from the HTML in Linhatemp.
		try {
			TextView textview = new TextView(this);
			textview.setText(Html.fromHtml(Linhatemp));
			layout.addView(textview);
		} 
		catch (Exception e) 
		{
			Log.d("WSX ", e.toString()); 
		}	
	}

// --------------------------------------------------------------------------------------------------------------------------------------------------
// OC - ENTRAR LOJA
// --------------------------------------------------------------------------------------------------------------------------------------------------

	public void Entrar_Loja()
  	{
  		// Shows a wait dialog, looks up the clicked row by autonum, which the click listener took
  		// from the view id, and opens the store screen.
  		pd = new ProgressDialog(this, R.style.EcomStyledDialog);
        pd.setMessage("Aguarde...");
		pd.show();

		try 
		{
			bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
			cursor = bancodados.rawQuery("select pid,lojaid from ecom_lojas where autonum="+autonum, null);
			if (cursor != null)  
			{	
				cursor.moveToFirst();
				lojaid = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("lojaid")));
				pid = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("pid")));
			}
			// The product id is passed only when the products tab is checked. From the stores tab
			// produtoid is 0, so the store screen opens without a product.
			RadioButton radio = (RadioButton)findViewById(R.id.bt_produtos);
			if (!radio.isChecked())
			{
				pid = 0;
			}
			Log.e("WSX","pid:"+pid);


			// The dialog is dismissed before the next screen starts.
			pd.dismiss();

			Intent it = new Intent(this, Ecom.class);
			it.setAction("android.intent.action.MAIN");
			it.putExtra("lojaid", lojaid);
			it.putExtra("origem", "menu_capa");
			it.putExtra("cadastro_nome", "");
			it.putExtra("classe", classe);
			it.putExtra("produtoid", pid); // SE CLICOU EM PRODUTO, ABRIR TELA DELE 	
			startActivity(it);
		} 
		catch (Exception e) 
		{
			Log.d("WSX ", e.toString()); 
		}	

  	}
  	
// --------------------------------------------------------------------------------------------------------------------------------------------------
// IR PEDIDOS
// --------------------------------------------------------------------------------------------------------------------------------------------------

	public void Meus_Pedidos()
  	{
		try 
		{
			// Resets temporaria.ultimo and preferences.atualizar to 0 before leaving, then passes
			// classe and start on to the orders screen.
			bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);                                   
			bancodados.execSQL("update temporaria SET ultimo=0");
			bancodados.execSQL("UPDATE preferences set atualizar=0");
			bancodados.close();
	  		Intent it = new Intent(this, EcomMeusPedidos.class);
			it.putExtra("classe", classe);			
			it.putExtra("start", start);
	  		it.setAction("android.intent.action.MAIN");
	  		startActivity(it);
  			
		}
		catch (Exception e) 
		{
			Log.d("WSX ", e.toString()); 
		}	

  	}
	
// --------------------------------------------------------------------------------------------------------------------------------------------------
// IR SMS MSGS
// --------------------------------------------------------------------------------------------------------------------------------------------------

	public void Minhas_Mensagens()
  	{
		try 
		{
			// Resets temporaria.ultimo and preferences.atualizar to 0, as before the orders
			// screen, then opens the messages screen with classe and start.
			bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
			bancodados.execSQL("update temporaria SET ultimo=0");
			bancodados.execSQL("UPDATE preferences set atualizar=0");
			bancodados.close();
	  		Intent it = new Intent(this, EcomMinhasMensagens.class);
			it.putExtra("classe", classe);			
			it.putExtra("start", start);
	  		it.setAction("android.intent.action.MAIN");
	  		startActivity(it);
		}
		catch (Exception e) 
		{
			Log.d("WSX ", e.toString()); 
		}	

  	}
// --------------------------------------------------------------------------------------------------------------------------------------------------
// IR CADASTRO
// --------------------------------------------------------------------------------------------------------------------------------------------------

	public void Meu_Cadastro() 
	{
		try 
		{
	  		// Opens the registration screen with the user id and this screen as origem.
	  		Intent it = new Intent(this, EcomMeuCadastro.class);
			it.putExtra("userid", userid);						
			it.putExtra("origem", "ecomcapadelivery");
	  		it.setAction("android.intent.action.MAIN");
	  		startActivity(it);
		}
		catch (Exception e) 
		{
			Log.d("WSX ", e.toString()); 
		}	
	}
// --------------------------------------------------------------------------------------------------------------------------------------------------
// CARREGAR FOTO INTERNET
// --------------------------------------------------------------------------------------------------------------------------------------------------

	private Drawable LoadImageFromWebOperations(String imaginum) {
	    // Opens the URL and builds a Drawable from the stream. Any failure is printed and null is
	    // returned, which ImagesTask1 maps to its fallback image.
	    try {
	        InputStream is = (InputStream) new URL(imaginum).getContent();
	        Drawable d = Drawable.createFromStream(is, "src name");
	        return d;
	    } catch (Exception e) {
	        System.out.println("Exc="+e);
	        return null;
	    }
	}

// --------------------------------------------------------------------------------------------------------------------------------------------------
// LER JSON
// --------------------------------------------------------------------------------------------------------------------------------------------------


	class GetHttp
	{
		/**
		 * Performs the whole GET in its constructor and leaves the body in page, with each line
		 * followed by the system line separator.
		 */
		public String page = "";
		public GetHttp(String URL_WS)throws Exception
		{
			BufferedReader reader = null;

			try 
			{
// Enviar dados por Http usando GET
				HttpClient httpClient = new DefaultHttpClient();

				// Sends android as the user agent and a plain-text UTF-8 content type on the GET.
				httpClient.getParams().setParameter("http.useragent", "android");

				HttpGet httpget = new HttpGet();

				httpget.setHeader("Content-Type","text/plain; charset=utf-8");
				httpget.setURI(new URI(URL_WS));
				HttpResponse response = httpClient.execute(httpget);
				reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));              
				StringBuffer sbPage = new StringBuffer("");
				String line = "";
				String nl = System.getProperty("line.separator");
				String LOGJ = "GetHttp";
				Log.d(LOGJ, "Iniciando leitura de buffer.");
				while ((line = reader.readLine()) != null)
				{
					sbPage.append(line + nl);
					Log.d(LOGJ, sbPage.toString());
				}

				reader.close();
				Log.d(LOGJ, "Leitura de buffer finalizada");
				page = sbPage.toString();
			} 

			catch (Exception e) 
			{
				// On any failure, the notice screen is opened and page keeps its initial value,
				// which the parse in JSONFile then rejects with its own notice.
				Log.e("GetHttp", e.toString());
				acaoseguinte = "Menu Inicial";
				msgaviso = "Houve um erro ao acessar o banco de dados.";
				msgadm = "Erro json2 " + e.toString();
				EcomAviso();

			} 

			finally
			{
				try 
				{
					// Closes the reader again in case the loop threw before the close inside the
					// try.
					if (reader != null)             
						reader.close();
				} 
				catch (IOException e) 
				{
					Log.e("GetHttp", e.toString());
				}

			}
		}

	}
	/**
	 * Runs on the loadPageTask worker thread. It fetches the reply, reads the status from its
	 * first element, and on Success caches every element in ecom_lojas.
	 */
	private void JSONFile(String URL_WS) {

		try 
		{
			Log.d("WSX ECOMCAPADELIVERY", "JSONFILE "+URL_WS);

			page = new GetHttp(URL_WS).page;
			JSONObject o = (JSONObject) new JSONTokener(page).nextValue();
			// The reply is an object whose retorno array holds the rows. Each element is read as a
			// string and parsed again, so it can be a nested object or a string of JSON. An empty
			// array makes getString(0) throw.
			JSONArray jArray = o.getJSONArray("retorno");

			// The first element carries the status ret_info, the message count msgs and the next
			// offset.
			JSONObject o2 = (JSONObject) new JSONTokener(jArray.getString(0)).nextValue();
			ret_info = o2.getString("ret_info");
			msgs = o2.getInt("msgs");

			Log.d("WSX ECOMCAPADELIVERY", "JSONFILE ret_info "+ret_info);
			Log.d("WSX ECOMCAPADELIVERY", "JSONFILE MSGS "+msgs);

			bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);

			if (ret_info.equals("Success"))
			{
				// Only the first page clears the cache; later pages are appended after the rows
				// already stored.
				if (offset.equals("0"))
				{
					bancodados.execSQL("DELETE from ecom_lojas");
				}
				// Every element, the first one included, is inserted. Each must have all thirteen
				// column keys plus promolines, or the JSONException stops the loop and opens the
				// notice screen. The desc key fills the descricao column.
				for (int i = 0; i < jArray.length(); i++) 
				{
					JSONObject Obj = (JSONObject) new JSONTokener(jArray.getString(i)).nextValue();
					if (!ret_info.equals("failure"))
					{
						bancodados.execSQL("INSERT INTO ecom_lojas (pid,demo,pnome,nome,preco,preco_medio,tipo,prazo,sit,dst,lojaid,descricao,ig) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] {
						Obj.getString("pid"),
						Obj.getString("demo"),
						Obj.getString("pnome"),
						Obj.getString("nome"),
						Obj.getString("preco"),
						Obj.getString("preco_medio"),
						Obj.getString("tipo"),
						Obj.getString("prazo"),
						Obj.getString("sit"),
						Obj.getString("dst"),
						Obj.getString("lojaid"),
						Obj.getString("desc"),
						Obj.getString("ig")
						}); 

					}
					// promolines is read from every element, and the last one wins; offset always
					// comes from the first element.
					promolines = Obj.getString("promolines");
					offset = o2.getString("offset");
					Log.d("WSX promolines ", promolines);

				}
				
			}

		} 
		catch (Exception e) 
		{
	    	acaoseguinte = "Menu Inicial";
	    	msgaviso = "Houve um erro ao acessar o banco de dados.";						
	    	Log.d("WSX ECOMCAPADELIVERY", "Erro 1 json/db int " + e.toString());
			msgadm = "Erro 1 json/db int " + URL_WS + e.toString();
			EcomAviso();
		} 
		finally
		{
			bancodados.close();	
		}

	} 

// --------------------------------------------------------------------------------------------------------------------------------------------------
// BOTOES BUSCA
// --------------------------------------------------------------------------------------------------------------------------------------------------

	public void onRadioButtonClicked(View view) {
		// Redraws the store list from the cache with a new tipo filter and sends no request;
		// bt_pizzarias, for example, gives filtro Pizzaria. Only the filtro assignment depends on
		// checked. The reset, the search clear and the redraw run on every click.
		boolean checked = ((RadioButton) view).isChecked();
		
	    switch(view.getId()) 
	    {

		    case R.id.bt_chinesa:
		        if (checked)
		            filtro = "Chinesa";
				limpartela = 1;
				contadorflow = 0;
				buscar = "";
				MontaPaginaLoja();
		        break;
		    case R.id.bt_japonesa:
		        if (checked)
		            filtro = "Japonesa";
				limpartela = 1;
				contadorflow = 0;
				buscar = "";
				MontaPaginaLoja();
		        break;


		    case R.id.bt_lanches:
		        if (checked)
		            filtro = "Lanches";
				limpartela = 1;
				contadorflow = 0;
				buscar = "";
				MontaPaginaLoja();
		        break;

		    case R.id.bt_limparfiltro:
		        if (checked)
		            filtro = "";
				limpartela = 1;
				contadorflow = 0;
				buscar = "";
				MontaPaginaLoja();
		        break;

		    case R.id.bt_pizzarias:
		        if (checked)
		            filtro = "Pizzaria";
				limpartela = 1;
				contadorflow = 0;
				buscar = "";
				MontaPaginaLoja();
		        break;
	    }

	}
	
	public void onRadioButtonClicked2(View view) {
		// limpabusca clears the search and fetches again through Reiniciar. The stores and
		// products tabs only redraw the cached rows in the other layout, with limpartela set so
		// the whole cache is shown.
		boolean checked = ((RadioButton) view).isChecked();
		
	    switch(view.getId()) {

		    case R.id.bt_limpabusca:
		        if (checked)
		        {
		        	// Clearing the search sends Standard back to the product highlights and any
		        	// other class to the store list.
		        	if (classe.equals("Standard"))
		        	{
		        		start = "PROD_DSTKS";
		        	}
		        	else
		        	{
		        		start = "LOJAS";
		        	}
		        } 
				filtro = "";
				buscar = "";
				
	        	TextView tt = (TextView)findViewById(R.id.busca);
	        	tt.setText("");    

			 	Texto = (TextView)findViewById(R.id.bt_limpabusca);
			  	Texto.setVisibility(View.GONE);

				Log.d("WSX limpar busca: ",start);
				Reiniciar();
		        break;



		    case R.id.bt_lojas:
		        if (checked)
		        {
		        	start = "LOJAS";
		        }
				limpartela = 1;
				contadorflow = 0;
				MontaPaginaLoja();
		        break;


		    case R.id.bt_produtos:
		        if (checked)
		        {
		        	start = "PROD_DSTKS";
				}
				limpartela = 1;
				contadorflow = 0;
				MontaPaginaProduto();
		        break;		        
	    }

	}

// --------------------------------------------------------------------------------------------------------------------------------------------------
// REINICIAR
// --------------------------------------------------------------------------------------------------------------------------------------------------
	
	public void Reiniciar() 
	{
		// Returns to the first page of GERAL mode by clearing the views, the paging state and the
		// cache, then fetching again. offset must be 0 before BuscarFlow copies it into
		// ultimooffset and builds the URL.
		Log.d("WSX ECOMCAPADELIVERY", "REINICIANDO... "); 
		if (layout.getChildCount() > 0)
		{
			layout.removeAllViews();
		} 
		contadorflow = 0;
		offset = "0";
		limpartela = 1;
		buscatipo = "GERAL";
		bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
		bancodados.execSQL("DELETE from ecom_lojas");
		bancodados.close();
		BuscarFlow(buscatipo);
	}	

// --------------------------------------------------------------------------------------------------------------------------------------------------
// REMOVER ACENTOS
// --------------------------------------------------------------------------------------------------------------------------------------------------

	public String RemoveAcentos(String str)
	{  
		// Maps accented letters to plain ASCII, so São João becomes Sao%20Joao once the last step
		// turns spaces into %20.
		str = str.replaceAll("[ÀÁÂÃÄ]","A");  
		str = str.replaceAll("[àáâãä]","a");
		str = str.replaceAll("[ÈÉÊË]", "E");
		str = str.replaceAll("[èéêë]", "e");
		str = str.replaceAll("[ÌÍÎÏ]", "I");
		str = str.replaceAll("[ìíîï]", "i");
		str = str.replaceAll("[ÒÓÔÕÖ]", "O");
		str = str.replaceAll("[òóôõö]", "o");
		str = str.replaceAll("[ÙÚÛÜ]", "U");
		str = str.replaceAll("[ùúûü]", "u");
		str = str.replaceAll("[Ç]", "C");
		str = str.replaceAll("[ç]", "c");
		str = str.replaceAll("[Ñ]","N");
		str = str.replaceAll("[ñ]","n");
		// The acute accent becomes a space before spaces are encoded, so d´agua ends as d%20agua.
		str = str.replaceAll("´"," ");
		str = str.replaceAll(" ","%20");
		return str;
	}

// --------------------------------------------------------------------------------------------------------------------------------------------------
// AVISO
// --------------------------------------------------------------------------------------------------------------------------------------------------
	public void EcomAviso()
	{    
		// Closes this screen and opens EcomAvisoPlus with the user message, the admin text
		// prefixed by the activity name, the next action and lojaid. Callers set msgaviso, msgadm
		// and acaoseguinte first.
		try 
		{		
			finish();
			Intent it = new Intent(this, EcomAvisoPlus.class);
			it.setAction("android.intent.action.MAIN");			
			it.putExtra("msg", msgaviso);
			it.putExtra("msgadm", activity+"\n"+msgadm);
			it.putExtra("acaoseguinte", acaoseguinte);
			it.putExtra("lojaid", lojaid);
			startActivity(it);
		}
		catch (Exception e) 
		{
			MensagemAlerta("Erro", "Erro ao abrir." + e);
		}
	}
// --------------------------------------------------------------------------------------------------------------------------------------------------
// COMERCIO
// --------------------------------------------------------------------------------------------------------------------------------------------------
	public void EcomMiveRio()
	{    
		try 
		{		
			// Closes this screen and returns to Home; a failure shows an alert instead.
			finish();
			Intent it = new Intent(this, Home.class);
			it.setAction("android.intent.action.MAIN");
			startActivity(it);
		}
		catch (Exception e) 
		{
			MensagemAlerta("Erro", "Não foi possível avançar"+e);
		}
	}

// --------------------------------------------------------------------------------------------------------------------------------------------------
// VOLTAR
// --------------------------------------------------------------------------------------------------------------------------------------------------
	@Override
	public void onBackPressed()
	{
		
		// Back closes this screen and opens Home with the current lojaid.
		finish();
		try 
		{
			Intent it = new Intent(this, Home.class);
			it.setAction("android.intent.action.MAIN");
			it.putExtra("lojaid", lojaid);
			startActivity(it);
		}
		catch (Exception e) 
		{
			MensagemAlerta("Erro", "Erro ao abrir.");
		}

	}

// ---------------------------------------------------------------------------------------------------------------------------------------------------
// Customizei o styles
// ---------------------------------------------------------------------------------------------------------------------------------------------------
	public void MensagemAlerta(String Titulo, String Mensagem)
	{
		// Shows a simple alert whose single ok button only dismisses it.
		AlertDialog.Builder dialogValidacao = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
		dialogValidacao.setTitle(Titulo);
		dialogValidacao.setMessage(Mensagem);
		dialogValidacao.setNeutralButton("ok", null);
		dialogValidacao.show();    
	}
	
	public void Confirmar_Sair()
	{
	    // Notice dialog whose OK button leads back to Home through EcomMiveRio.
	    AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
	    alert.setTitle("Aviso");
	    alert.setMessage("Ainda não há estabelecimentos cadastrados com entregas na sua região.");
	    alert.setIcon(R.drawable.ecomalerta);

	    alert.setNeutralButton("OK", new DialogInterface.OnClickListener() 
	    {
		    public void onClick(DialogInterface dialog,int id) 
		    {
				EcomMiveRio();
		    }
		});

	    alert.show();
	}
  	
// ---------------------------------------------------------------------------------------------------------------------------------------------------
// IMAGENS MENU BAIXO
// # FLOW - ATUALIZA APENAS O LAST CHECKING // AUTO VER CRIA UM BOTAO DESCONHECIDO
// --------------------------------------------------------------------------------------------------------------------------------------------------	  
@Override 
public void onUserInteraction()
{
	// Runs on every touch or key. It reads and clears preferences.atualizar, then asks for the
	// next page when the newest page's marker cards are on screen.
	boolean visiblelast = false;
	boolean visiblenew = false; 

	try
	{
		bancodados = openOrCreateDatabase(nomebanco,MODE_PRIVATE,null);
		// atualizar is used up on each interaction: it is reset to 0, so a value of 1 forces only
		// one refresh. With no preferences row it counts as 0.
		cursor = bancodados.rawQuery("SELECT raio,pesquisa,atualizar FROM preferences", null);
		if (cursor.moveToFirst())
			atualizar = cursor.getString(cursor.getColumnIndexOrThrow("atualizar"));
		else
		{
			atualizar = "0";
			Log.d("WSX ECOMCAPADELIVERY", "erro ao buscar raio no db int");
		} 
		bancodados.execSQL("UPDATE preferences set atualizar=0");

	}			
	finally
	{
		bancodados.close();
	}




	Log.d("WSXXX "," user interac checkin autonum_json :"+autonum_novojson); 
	Log.d("WSXXX "," user interac checkin autonum_ultimo :"+autonum_ultimo); 


	// Both markers are set only after a product page of three or more rows; otherwise the else
	// branch hides the arrow.
	if (autonum_novojson != 0 && autonum_ultimo != 0)
	{ 
		ImageButton ImageButton = (ImageButton)findViewById(autonum_ultimo);
		if (ImageButton != null)
		{
			Log.d("WSXXX "," salto checking :"+autonum_ultimo); 

			Rect scrollBounds = new Rect();
			ImageButton.getHitRect(scrollBounds);
			// getLocalVisibleRect is true when any part of the view lies inside the visible area,
			// so the check passes as soon as either marker scrolls into view.
			if (ImageButton.getLocalVisibleRect(scrollBounds))
			{
				visiblelast = true;
			}
		}

		ImageButton = (ImageButton)findViewById(autonum_novojson);
		if (ImageButton != null)
		{
			Log.d("WSXXX "," salto checking :"+autonum_novojson); 

			Rect scrollBounds = new Rect();
			ImageButton.getHitRect(scrollBounds);
			if (ImageButton.getLocalVisibleRect(scrollBounds))
			{
				visiblenew = true;
			}
		}
		if (visiblelast == true || visiblenew == true)
		{
			Log.d("WSXXX "," bt controle novo json visivel:"); 
			Log.d("WSXXX "," bt controle novo json visivel: "+(visiblenew ? 1 : 0)); 
			Log.d("WSXXX "," bt controle ultimo visivel: "+(visiblelast ? 1 : 0)); 
			Log.d("WSXXX "," offset "+offset); 
			Log.d("WSXXX "," ultimo offset "+ultimooffset); 
		

			// A page is requested only when offset changed since the last request or atualizar was
			// 1. For example, a request at 10 sets ultimooffset to 10; when the reply sets offset
			// to 20, the next interaction with a marker in view asks for offset 20.
			if (!ultimooffset.equals(offset) || atualizar.equals("1"))
			{
				ultimooffset = offset; // ultimo a realmente rodar
				rolar = 1;


				// An empty offset shows a no-results toast instead of sending a request.
				if (ultimooffset.equals(""))
				{
					Toast.makeText(this, "Não há resultados para esta busca.", Toast.LENGTH_LONG).show();
				}
				else
				{
					ImageButton = (ImageButton)findViewById(idultimoajuste);
					if (ImageButton != null)
					{
						ImageButton.setImageResource(R.drawable.aguarde_peq);
					}
					BuscarFlow(buscatipo);
				}

			}
		}
	}
	else
	{ 
		ImageButton ImageButton = (ImageButton)findViewById(idultimoajuste);
		if (ImageButton != null)
		{
			ImageButton.setVisibility(View.GONE);
		}
	}
}

// --------------------------------------------------------------------------------------------------------------------------------------------------
// VISUALIZAR imagem ajuste
// --------------------------------------------------------------------------------------------------------------------------------------------------

public void CriaImagemBotaoAjuste()
{
	try
	{
		// Appends the load-more arrow row after a product page. It is 100 dp high, which is 200 px
		// at density 2.0.
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout row = new LinearLayout(this);
		row.setLayoutParams((new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT)));
		ImageButton imagebutton1 = new ImageButton(this);
		imagebutton1.setBackgroundColor(Color.TRANSPARENT);
		int width = (int) (100 * scale + 0.5f);
		imagebutton1.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, width));
		imagebutton1.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imagebutton1.setOnClickListener(myButtonListener);
		imagebutton1.setImageResource(R.drawable.descer_peq);
		// 999000 is added to the row id so the arrow's view id stays apart from the card ids,
		// which are the plain autonum values. A click on it goes to the default listener branch,
		// which asks for the next page instead of opening a card.
		imagebutton1.setId(autonum+999000);
		row.addView(imagebutton1);
		Log.d("WSXXX "," CRIANDO BT IMAGEM AJUSTE:"+row);
		Log.d("WSX ECOMCAPADELIVERY", " ID:"+(autonum+999000));
		layout.addView(row);
		// Stored so BuscarFlow and loadPageTask can swap the arrow's image and hide it; only the
		// newest arrow is tracked.
		idultimoajuste = autonum+999000;
	} 
	catch (Exception e) 
	{
		Log.d("WSX ", e.toString()); 
	}	

}



// --------------------------------------------------------------------------------------------------------------------------------------------------
// VISUALIZAR botoes ajuste
// --------------------------------------------------------------------------------------------------------------------------------------------------

public void CriaBotaoAjuste()
{
	try
	{

		// Adds an empty transparent button with the fixed id 999998. Its 30 px height is not
		// scaled by density.
		LinearLayout row = new LinearLayout(this);
		row.setLayoutParams((new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT)));
		Button Button1 = new Button(this);
		Button1.setBackgroundColor(Color.TRANSPARENT);
		Button1.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, 30));
		Button1.setOnClickListener(myButtonListener);
		Button1.setId(999998);

		row.addView(Button1);
		Log.d("WSXXX botão config dtq:", "999998");
		layout.addView(row);
	} 
	catch (Exception e) 
	{
		Log.d("WSXXX ", e.toString()); 
	}	

}

private View.OnClickListener myButtonListener = new View.OnClickListener() 
{
	public void onClick(View v) 
  	{
		// The default label sits among the case labels, but Java matches every case label first,
		// so buttonmp, buttonmmensagens and buttonmc still reach their own branches.
		switch (v.getId()) 
	  	{     	  		
		  	case R.id.buscaok:
				BuscaUsuario();
		  		break;
		  	default:
		  		// The load-more arrow asks for the next page, as scrolling to it does in
		  		// onUserInteraction: once per offset, and not after the last page (empty offset).
		  		if (v.getId() == idultimoajuste)
		  		{
		  			if (!ultimooffset.equals(offset) && !offset.equals(""))
		  			{
		  				BuscarFlow(buscatipo);
		  			}
		  			break;
		  		}
		  		// Every other view without one of the listed ids is a store or product card whose
		  		// view id is its ecom_lojas autonum, and clicking it opens that entry.
		  		autonum = v.getId();
		  		Entrar_Loja();		
		  		break;
		  	case R.id.buttonmp:
		  		Meus_Pedidos();		
		  		break;
		  	case R.id.buttonmmensagens:
		  		Minhas_Mensagens();		
		  		break;
		  	case R.id.buttonmc:
		  		Meu_Cadastro();		
		  		break;
	  	}
  	}
};

public class ImagesTask1 extends AsyncTask<String, Void, Drawable> 
{
	/**
	 * Holds the target view through a WeakReference, so a pending download does not keep that view
	 * alive.
	 */
	private final WeakReference<ImageView> imageViewReference;

	public ImagesTask1(ImageView imageView)
	{
		imageViewReference = new WeakReference<ImageView>(imageView);
	}
	
	@Override
 	protected void onPreExecute() 
 	{  
		super.onPreExecute();  

 	} 

	@Override
	protected Drawable doInBackground(String... urls) 
	{
		// The download result goes into the activity's drawable field and is also returned to
		// onPostExecute.
		drawable = LoadImageFromWebOperations(urls[0]);
	    try 
	    {
            if (drawable != null)
            {
            	statusImagem = "exist";
            } 
            else 
            {
            	statusImagem = "not";
            }       
	    }
		catch (Exception e) 
		{
		} 


		return drawable;
	}


	@Override
	protected void onPostExecute(Drawable img) 
	{
		ImageView imageView = imageViewReference.get();

		// statusImagem and drawable are fields of the activity, so tasks that run at the same time can
		// overwrite each other's result.
		if (statusImagem.equals("not")) 
		{
			// A failed download shows the fotobco drawable instead of leaving the view empty.
			imageView.setImageResource(R.drawable.fotobco);     		
		}
		else 
		{
			imageView.setImageDrawable(img);
		    imageView.requestLayout();
		}
	} 
}  

public class loadPageTask extends AsyncTask<String, Void, Void> 
{


	@Override
 	protected void onPreExecute() 
 	{  
		super.onPreExecute();  

		// Runs on the UI thread before the worker starts, so the progress bar is visible during
		// the fetch.
		progressbar.setVisibility(View.VISIBLE);
		
 	} 

	@Override
	protected Void doInBackground(String... params) 
	{
		// JSONFile fills the cache and the paging fields here, before onPostExecute reads them.
		JSONFile(URL_WS);

		return null;
	}
	@Override
	protected void onPostExecute(Void result) 
	{
		super.onPostExecute(result); 
		if (progressbar.isShown()) 
		{
			progressbar.setVisibility(View.GONE);
		}
		// The arrow is hidden after every reply; MontaPaginaProduto adds a new one after it draws
		// a product page.
		ImageButton ImageButton = (ImageButton)findViewById(idultimoajuste);
		if (ImageButton != null)
		{
			ImageButton.setVisibility(View.GONE);
		}

		Log.e("WSXXX ", "postexecute  "+start);

		// Only a Success reply redraws the list. start picks the layout: PROD_DSTKS draws
		// products, and any other value draws stores.
		if (ret_info.equals("Success"))
		{
			if (start.equals("PROD_DSTKS"))
			{
				MontaPaginaProduto();
			}
			else
			{
				MontaPaginaLoja();
			}
		}
		else
		{
			// JSONFile changes offset only on Success, so it still holds the requested value here.
			// Offset 0 means the first page brought nothing, and any other value means paging ran
			// out.
			if (offset.equals("0"))
			{
				Toast.makeText(EcomCapaDelivery.this, "Nenhum resultado para esta procura.", Toast.LENGTH_LONG).show();
			}
			else
			{
				Toast.makeText(EcomCapaDelivery.this, "Não há mais destaques para esta busca.", Toast.LENGTH_LONG).show();
			}

		}

	} 

}
public class ImagesAtualizarTask extends AsyncTask<String, Void, Void> 
{
	private final WeakReference<ImageView> imageViewReference;
	Bitmap bmp2;
	/**
	 * Starts at 1 and drops to 0 only when the download or decode throws.
	 */
	int imagemexist = 1;
	
	public ImagesAtualizarTask(ImageView imageView)
	{
		imageViewReference = new WeakReference<ImageView>(imageView);
	}
	
	@Override
 	protected void onPreExecute() 
 	{  
		super.onPreExecute();  

 	} 

	@Override
	protected Void doInBackground(String... params) 
	{
		Log.d("WSXXX ATUALZ IMAGE ", params[0]);

        try 
        {
        	// Downloads and decodes on the worker thread, so onPostExecute only has to set the
        	// bitmap.
        	bmp2 = BitmapFactory.decodeStream((InputStream) new URL(params[0]).getContent());
        }
        catch (Exception e) 
        {
			Log.d("WSXXX ERROR Bt1Na + ", e.toString()); 
        	imagemexist = 0;
        }
		return null;
	}

    @Override
    protected void onPostExecute(Void result) 
    {
		super.onPostExecute(result); 
		try 
		{
			// Runs on the UI thread. If the view has been collected, get() returns null, and the
			// catch logs the resulting exception.
			ImageView imageView = imageViewReference.get();
			if (imagemexist == 1) 
			{
				imageView.setImageBitmap(bmp2);
			}
			else 
			{
				// A failed download shows the same not-available image that rows without an image
				// name get.
				imageView.setImageResource(R.drawable.dstimgna);
			}
		    imageView.requestLayout();

		}

		catch (Exception e) 
		{
			Log.d("WSXXX ERROR Bt1Nb + ", e.toString()); 
		} 
    } 

}
}
