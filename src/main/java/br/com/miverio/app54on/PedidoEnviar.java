/*
 * Sends the shopping cart kept in the local SQLite database to the server as one HTTP GET, then
 * routes the user by the reply. onCreate reads the server base address from config and the
 * checkout choices from the first pedido_usuario row. dbInt then flattens the pedido and
 * pedido_item tables into two delimited strings, and every value is appended to a query string
 * held in URL_WS. TaskJson fetches that URL off the main thread through GetHttp and JSONFile,
 * which store ret_info, sit, sitobs and pedidoid in activity fields. onPostExecute reads those
 * fields and either opens EcomPedidoConfirmar or shows a dialog that closes the screen, while the
 * back key is ignored.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PedidoEnviar extends Activity {

  /**
   * State shared by onCreate, dbInt, JSONFile and TaskJson; sit, sitobs, pedidoid and ret_info are
   * written on the background thread by JSONFile and read afterwards in onPostExecute on the UI
   * thread.
   */
  String logado, userid, pedidoid, sit, sitobs;
  int ecomuserid, ecomuserendid;

  String dicaentrega;
  String msg, msgerrodebug, msgadm, msgaviso;
  String cli;
  String sms;
  /**
   * Parsed from text columns with Float.valueOf, so a non-numeric value throws inside onCreate; in
   * the query they appear as Float text, e.g. 12.5 becomes "12.5".
   */
  Float ped_frete, ped_valor;
  /**
   * Card brand code and the last four characters of the card number joined by "/", filled only
   * when formapagto is "PAGAMENTO ONLINE".
   */
  String dadoscartao;

  String ret_info;
  /**
   * Passed as extras to EcomAvisoPlus by EcomAvisox, telling that screen where the user came from
   * and what to do next.
   */
  String activity_origem, acaoseguinte;
  /**
   * txtpedido and txtpedidoitem are built by dbInt; conexdb is the base address read from config
   * and placed before the service path.
   */
  String txtpedido, txtpedidoitem, conexdb, tipopagto;

  int lojaid, item, prazoentrega, pid;
  String pedido;
  String id_ref_pagto, id_ref_promo, oferta_id;
  String formapagto, parcelas, troco;
  String formaentrega;
  String docnotafiscal;
  //Variáveis diversas
  String erroconexao, pcodigo, cartaotemp;
  /**
   * Prefixed to every record dbInt writes, so the server can tell which record layout it receives.
   */
  String versaopedido;
  String erro;

  // ConDB
  String nomebanco;
  /**
   * Opened and closed again for each read step rather than kept open for the activity's lifetime.
   */
  SQLiteDatabase bancodados = null;
  Cursor cursor;

  Button button;

  // URL
  private String URL_WS;
  /**
   * Raw body of the last response, set by JSONFile on the background thread.
   */
  private String page;

  protected TextView Texto;

  @Override
  public void onCreate(Bundle savedInstanceState) {

    // Variable
    id_ref_pagto  = "";
    id_ref_promo  = "";
    oferta_id     = "";
    versaopedido  = "001";
    activity_origem = "PedidoEnviar";
    acaoseguinte    = "Inicio";
    ret_info        = "Failure";
    erroconexao     = "";
    parcelas        = "1";
    formapagto      = "";
    troco           = "";
    formaentrega    = "";
    prazoentrega    = 0;
    cartaotemp      = "";
    dadoscartao     = "";
    sms             = "";
    docnotafiscal   = "";
    nomebanco       = "MiveRio";
    bancodados      = null;
    sitobs          = "";
    txtpedido       = "";
    txtpedidoitem   = "";
    conexdb         = "";
    tipopagto       = "";


    //Iniciando atividade
    super.onCreate(savedInstanceState);
    setContentView(R.layout.pedidoenviar);

    Log.e("WSX ACTIVITY", "********************* PedidoEnviar *********************");

    //Receber variavel

    lojaid = getIntent().getIntExtra("lojaid", 0);
    userid = getIntent().getStringExtra("userid");
    pedido = getIntent().getStringExtra("pedido");
    dicaentrega = getIntent().getStringExtra("dicaentrega");

//Pegar campo de conexão
    try {
      // Only the first config row is read; if the query fails conexdb stays "" and the request URL
      // starts directly with the service path.
      bancodados = openOrCreateDatabase(nomebanco, SQLiteDatabase.OPEN_READWRITE, null);
      cursor = bancodados.rawQuery("select conexdb from config", null);
      cursor.moveToFirst();
      conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
    } catch (Exception e) {
      Log.d("WSX", "Erro ao buscar CONEXDB");
    } finally {
      bancodados.close();
    }

    // The string resource switches the title to the technical screen name when it equals "On".
    msgerrodebug = getResources().getString(R.string.msgerrodebug);

// Debug
    if (msgerrodebug.equals("On")) {
      setTitle("PedidoEnviar");
    } else {
      setTitle("Enviar Pedido");
    }

    //Processo de sincronização

    bancodados = openOrCreateDatabase(nomebanco, SQLiteDatabase.OPEN_READWRITE, null);
    // Only the first pedido_usuario row is used; any further rows are ignored.
    cursor = bancodados.rawQuery("select * from pedido_usuario", null);
    msg = "";
    if (cursor.getCount() == 0) {
      msg = "sem registro";
    } else {
      cursor.moveToFirst();
      id_ref_pagto = cursor.getString(cursor.getColumnIndexOrThrow("id_ref_pagto"));
      id_ref_promo = cursor.getString(cursor.getColumnIndexOrThrow("id_ref_promo"));
      oferta_id = cursor.getString(cursor.getColumnIndexOrThrow("oferta_id"));
      formapagto = cursor.getString(cursor.getColumnIndexOrThrow("formapagto"));
      ped_frete = Float.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("valorentrega")));
      ped_valor = Float.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("ped_valor")));
      parcelas = cursor.getString(cursor.getColumnIndexOrThrow("parcelas"));
      troco = cursor.getString(cursor.getColumnIndexOrThrow("troco"));
      formaentrega = cursor.getString(cursor.getColumnIndexOrThrow("formaentrega"));
      prazoentrega = cursor.getInt(cursor.getColumnIndexOrThrow("prazoentrega"));
      sms = cursor.getString(cursor.getColumnIndexOrThrow("sms"));
      docnotafiscal = cursor.getString(cursor.getColumnIndexOrThrow("docnotafiscal"));
      ecomuserid = cursor.getInt(cursor.getColumnIndexOrThrow("ecomuserid"));
      ecomuserendid = cursor.getInt(cursor.getColumnIndexOrThrow("ecomuserendid"));
      tipopagto = cursor.getString(cursor.getColumnIndexOrThrow("tipopagto"));
      // Example: brand 3 with card text "0000111122223333" gives dadoscartao "3/3333".
      if (formapagto.equals("PAGAMENTO ONLINE")) {
        cartaotemp = cursor.getString(cursor.getColumnIndexOrThrow("cartaonumber"));
        dadoscartao = cursor.getInt(cursor.getColumnIndexOrThrow("cartaobrand")) + "/" + cartaotemp.substring(cartaotemp.length() - 4, cartaotemp.length());
      }
      Log.d("WS1", "ecomuserid " + ecomuserid);
      Log.d("WS", "Sincronizado com sucesso " + msg);
    }

    // A missing row, or an ecomuserid of 0 or below, stops here without any request; pressing ok
    // on the dialog finishes the activity.
    if (ecomuserid < 1 || msg.equals("sem registro")) {
      acaoseguinte = "Inicio";
      msgaviso = "Houve um erro no seu cadastro, contate o suporte por favor.";
      msgadm = "Erro 1 ecomuserid=0 ";
      MensagemAlertaVoltar("Houve um erro no seu cadastro, contate o suporte por favor.");

    } else {

      // Retornar dados
      dbInt();

      msgerrodebug = getResources().getString(R.string.msgerrodebug);
      String sis = getResources().getString(R.string.sistema);
      String ecom = getResources().getString(R.string.ecom);

      // Built by plain concatenation: only the free-text values pass through RemoveURL, and
      // numbers are appended as text, e.g. lojaid 7 gives "?lojaid=7".
      String pedido2 = "?lojaid=" + lojaid;
      pedido2 += "&userid=" + userid;
      pedido2 += "&ecomuserid=" + ecomuserid;
      pedido2 += "&ecomuserendid=" + ecomuserendid;
      pedido2 += "&tipopagto=" + tipopagto;
      pedido2 += "&idrefpromo=" + id_ref_promo;
      pedido2 += "&idrefpagto=" + id_ref_pagto;
      pedido2 += "&ofertaid=" + oferta_id;
      pedido2 += "&pedido=" + RemoveURL(pedido);
      pedido2 += "&dicaentrega=" + RemoveURL(dicaentrega);
      pedido2 += "&formapagto=" + RemoveURL(formapagto);
      pedido2 += "&formaentrega=" + RemoveURL(formaentrega);
      pedido2 += "&prazoentrega=" + prazoentrega;
      pedido2 += "&dadoscartao=" + dadoscartao;
      pedido2 += "&ped_frete=" + ped_frete;
      pedido2 += "&ped_valor=" + ped_valor;
      pedido2 += "&parcelas=" + parcelas;
      pedido2 += "&sis=" + sis;
      pedido2 += "&ecom=" + ecom;
      pedido2 += "&troco=" + RemoveURL(troco);
      pedido2 += "&sms=" + sms;
      pedido2 += "&docnotafiscal=" + RemoveURL(docnotafiscal);
      pedido2 += "&txtpedido=" + RemoveURL(txtpedido);
      pedido2 += "&txtpedidoitem=" + RemoveURL(txtpedidoitem);

      // The assignment inside the log call is what sets URL_WS, and it has to happen before
      // TaskJson starts because doInBackground reads it.
      Log.d("WSX", URL_WS = conexdb + "services/ecom/ret_pedido_enviar2.php" + pedido2);
      new TaskJson().execute();  // JSON
    }
  }

  /**
   * Overridden without calling super, so the back key does nothing on this screen.
   */
  @Override
  public void onBackPressed() {
    // Voltar desativado enquanto o pedido é enviado
  }

  //************************** SAIR **********************************

  public void Sair() {
    // Starts this same activity again carrying only lojaid and userid; if starting fails, a dialog
    // is shown that closes the screen.
    try {
      Intent loja = new Intent(this, PedidoEnviar.class);
      loja.setAction(Intent.ACTION_MAIN);
      loja.putExtra("lojaid", lojaid);
      loja.putExtra("userid", userid);
      startActivity(loja);
    } catch (Exception e) {
      msgaviso = "Houve um erro inesperado, nenhuma cobrança foi gerada.";
      MensagemAlertaVoltar("Houve um erro inesperado, nenhuma cobrança foi gerada.");
    }
  }

  //************************** JSON **********************************
  private void JSONFile(String URL) {
    // Expects an object whose "retorno" array has a first element holding the result object; any
    // exception, including a missing key or an empty page, sets erroconexao to "SIM".
    try {

      // GetHttp catches its own errors and leaves page as "", so a network failure surfaces here
      // as a parse error on empty input.
      page = new GetHttp(URL).page;
      JSONArray jsonArray = null;
      JSONTokener jsonTokener = new JSONTokener(page);
      JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

      jsonArray = jsonObject.getJSONArray("retorno");
      // getString(0) turns the first element into text, so it may be a nested object or a string
      // containing one; either way it is parsed a second time.
      jsonTokener = new JSONTokener(jsonArray.getString(0));
      jsonObject = (JSONObject) jsonTokener.nextValue();

      // getString throws on a missing key, so all four keys are required; fields read before the
      // throw keep their new values.
      ret_info = jsonObject.getString("ret_info");
      sit = jsonObject.getString("sit");
      sitobs = jsonObject.getString("sitobs");
      pedidoid = jsonObject.getString("pedidoid");

      Log.d("WSX", "Sincronizado com sucesso");
    } catch (Exception e) {
      msg = "Houve um erro ao consultar o banco de dados.";
      msgadm = "Erro Json " + e.toString();
      Log.d("WSX", msgadm);
      erroconexao = "SIM";
    }
  }

  /**
   * Each row becomes "-001;" followed by fields joined by ";" and ended by "!", e.g. lojaid 7,
   * item 1, nome "Pizza", descricao "Grande", produtoid "P10", null complemento, valor "25.00",
   * quantidade 2, codigo "C1", null obs gives "-001;7;1;Pizza;Grande;P10; ;25.00;2;C1; !". An
   * empty table only sets msg to "*", so the target string keeps the "" it got in onCreate; an
   * exception can leave txtpedido set while txtpedidoitem is not.
   */
  public void dbInt() {

    Log.d("WSX", "dbint");

    try {

      bancodados = openOrCreateDatabase(nomebanco, SQLiteDatabase.OPEN_READWRITE, null);
      // Rows are ordered by id so the records reach the server in insertion order.
      cursor = bancodados.rawQuery("select * from pedido order by id", null);
      msg = "";
      if (cursor.getCount() == 0) {
        Log.d("WSX", "dbint zero registros");
        msg = "*";
      } else {
        cursor.moveToFirst();
        Log.d("WSX", "dbint primeiro registro");
        for (int i = 0; i < cursor.getCount(); i++) {
          Log.d("WSX", "dbint loop " + i);
          msg += "-" + versaopedido + ";"; // ECOM_VERSAO 1
          msg += cursor.getInt(cursor.getColumnIndexOrThrow("lojaid")) + ";"; // PROD_LOJAID 2
          msg += cursor.getInt(cursor.getColumnIndexOrThrow("item")) + ";";   // PROD_ITEM 3
          // Text columns pass through RemoveEspecial so their content cannot add "-", ";" or "!"
          // separators; integer columns need no cleaning.
          msg += RemoveEspecial(cursor.getString(cursor.getColumnIndexOrThrow("nome"))) + ";";  // PROD_NOME 4
          msg += RemoveEspecial(cursor.getString(cursor.getColumnIndexOrThrow("descricao"))) + ";"; // PROD_DESC 5
          msg += RemoveEspecial(cursor.getString(cursor.getColumnIndexOrThrow("produtoid"))) + ";"; // ITEM_PRODUTOID 6
          msg += RemoveEspecial(cursor.getString(cursor.getColumnIndexOrThrow("complemento"))) + ";"; // ITEM_COMPLEMENTO 7
          msg += RemoveEspecial(cursor.getString(cursor.getColumnIndexOrThrow("valor"))) + ";"; // ITEM_VALOR 8
          msg += cursor.getInt(cursor.getColumnIndexOrThrow("quantidade")) + ";"; // ITEM_QUANTIDADE 9
          msg += RemoveEspecial(cursor.getString(cursor.getColumnIndexOrThrow("codigo"))) + ";"; // ITEM_CODIGO 10
          msg += RemoveEspecial(cursor.getString(cursor.getColumnIndexOrThrow("obs"))) + "!"; // ITEM_OBS 11

          Log.d("WSX", "1" + cursor.getInt(cursor.getColumnIndexOrThrow("lojaid")));
          Log.d("WSX", "2" + cursor.getInt(cursor.getColumnIndexOrThrow("item")));
          Log.d("WSX", "3" + cursor.getString(cursor.getColumnIndexOrThrow("nome")));
          Log.d("WSX", "4" + cursor.getString(cursor.getColumnIndexOrThrow("descricao")));
          Log.d("WSX", "5" + cursor.getString(cursor.getColumnIndexOrThrow("produtoid")));
          Log.d("WSX", "6" + cursor.getString(cursor.getColumnIndexOrThrow("complemento")));
          Log.d("WSX", "7" + cursor.getString(cursor.getColumnIndexOrThrow("valor")));
          Log.d("WSX", "8" + cursor.getInt(cursor.getColumnIndexOrThrow("codigo")));
          Log.d("WSX", "9" + cursor.getString(cursor.getColumnIndexOrThrow("obs")));
          Log.d("WSX", "10" + cursor.getString(cursor.getColumnIndexOrThrow("nome")));

          Log.d("WSX", "STRING MONTADA 1 " + msg);

          cursor.moveToNext();
        }
        txtpedido = msg;
      }

      // pedido_item records use their own field order: item_opcao and descricao come fourth and
      // fifth, and nome comes last.
      cursor = bancodados.rawQuery("select * from pedido_item", null);
      msg = "";
      if (cursor.getCount() == 0) {
        msg = "*";
        Log.d("WSX", "dbint nao existe registro no pedido_item");
      } else {
        cursor.moveToFirst();
        Log.d("WSX", "pedido_item vai para o primeiro registro");
        for (int i = 0; i < cursor.getCount(); i++) {
          Log.d("WSX", "dbint loop pedido_item " + i);
          msg += "-" + versaopedido + ";"; // ECOM_VERSAO 1
          msg += cursor.getInt(cursor.getColumnIndexOrThrow("lojaid")) + ";"; // ITEM_LOJAID 2
          Log.d("WSX", "11 " + cursor.getInt(cursor.getColumnIndexOrThrow("lojaid")));
          Log.d("WSX", "12 " + cursor.getInt(cursor.getColumnIndexOrThrow("item")));
          msg += cursor.getInt(cursor.getColumnIndexOrThrow("item")) + ";"; // ITEM_ITEM 3
          Log.d("WSX", "13 " + cursor.getInt(cursor.getColumnIndexOrThrow("item_opcao")));
          msg += cursor.getInt(cursor.getColumnIndexOrThrow("item_opcao")) + ";"; // ITEM_OPCAO 4
          Log.d("WSX", "14 " + cursor.getString(cursor.getColumnIndexOrThrow("descricao")));
          msg += RemoveEspecial(cursor.getString(cursor.getColumnIndexOrThrow("descricao"))) + ";";  // OPCAO_DESCRICAO 5
          Log.d("WSX", "15 " + cursor.getString(cursor.getColumnIndexOrThrow("produtoid")));
          msg += RemoveEspecial(cursor.getString(cursor.getColumnIndexOrThrow("produtoid"))) + ";"; // ITEM_PRODUTOID 6
          Log.d("WSX", "16 " + cursor.getString(cursor.getColumnIndexOrThrow("complemento")));
          msg += RemoveEspecial(cursor.getString(cursor.getColumnIndexOrThrow("complemento"))) + ";";  // ITEM_COMPLEMENTO 7
          msg += cursor.getString(cursor.getColumnIndexOrThrow("valor")) + ";"; // ITEM_VALOR 8
          Log.d("WSX", "17 " + cursor.getColumnIndexOrThrow("valor"));
          msg += RemoveEspecial(cursor.getString(cursor.getColumnIndexOrThrow("codigo"))) + ";"; // ITEM_CODIGO 9
          Log.d("WSX", "18 " + cursor.getString(cursor.getColumnIndexOrThrow("codigo")));
          msg += RemoveEspecial(cursor.getString(cursor.getColumnIndexOrThrow("obs"))) + ";"; // OPCAO_OBS 10
          Log.d("WSX", "19 " + cursor.getString(cursor.getColumnIndexOrThrow("obs")));
          msg += RemoveEspecial(cursor.getString(cursor.getColumnIndexOrThrow("nome"))) + "!";  // ITEM_NOME 11
          Log.d("WSX", "20 " + cursor.getString(cursor.getColumnIndexOrThrow("nome")));
          Log.d("WSX", "STRING MONTADA 2 " + msg);
          cursor.moveToNext();
        }

        // msg is reused as scratch space, so after this it holds the item string as well.
        txtpedidoitem = msg;
      }

    } catch (Exception e) {
      Log.d("WSX", "Erro ao gerar txtpedido " + e);
    } finally {
      bancodados.close();
    }

  }

  //** REMOVEACENTOS **
  public String RemoveAcentos(String str) {
    str = str.replaceAll("[ÀÁÂÃÄ]", "A");
    str = str.replaceAll("[àáâãä]", "a");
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
    str = str.replaceAll("[Ñ]", "N");
    str = str.replaceAll("[ñ]", "n");
    str = str.replaceAll("´", " ");
    str = str.replaceAll(" ", "%20");
    str = str.replaceAll(",", ".");
    str = str.replaceAll("<B>", ""); // Format
    str = str.replaceAll("</B>", "");
    str = str.replaceAll("<b>", "");
    str = str.replaceAll("</b>", "");
    str = str.replaceAll("<br>", "iBRi");
    str = str.replaceAll("<BR>", "iBRi");

    return str;
  } //fim removeacentos

  //** REMOVEURL **
  public String RemoveURL(String str) {

    // "%" is escaped first so the "%XX" sequences added by the next lines are not escaped again;
    // e.g. "50% & tal" becomes "50%25%20%26%20tal".
    str = str.replaceAll("%", "%25");
    str = str.replaceAll("&", "%26");
    str = str.replaceAll("#", "%23");
    str = str.replaceAll("\"", "%22");
    str = str.replaceAll("'", "%27");
    // The acute accent becomes a space, which the next line turns into "%20", and commas become
    // periods, so "10,50" arrives as "10.50"; bold tags are dropped and <br> becomes the marker
    // "iBRi".
    str = str.replaceAll("´", " ");
    str = str.replaceAll(" ", "%20");
    str = str.replaceAll(",", ".");
    str = str.replaceAll("<B>", ""); // Format
    str = str.replaceAll("</B>", "");
    str = str.replaceAll("<b>", "");
    str = str.replaceAll("</b>", "");
    str = str.replaceAll("<br>", "iBRi");
    str = str.replaceAll("<BR>", "iBRi");

    return str;
  } //fim removeurl

  //** REMOVEESPECIAL ** (troca os separadores do pedido por espaço)
  public String RemoveEspecial(String str) {

    // Null becomes a single space so a missing column still yields a field and the count of
    // separators stays the same; e.g. "Sem-sal; sem!" becomes "Sem sal  sem ".
    if (str != null) {
      str = str.replaceAll("-", " ");
      str = str.replaceAll("!", " ");
      str = str.replaceAll(";", " ");
    } else {
      str = " ";
    }

    return str;
  } //fim removeespecial

  // Abre a tela de avisos gerais.
  public void EcomAvisox() {
    // Passes the notice texts, next action, origin and lojaid to EcomAvisoPlus, then finishes this
    // screen so back does not return here.
    try {
      Intent Aviso = new Intent(this, EcomAvisoPlus.class);
      Aviso.setAction(Intent.ACTION_MAIN);
      Aviso.putExtra("msg", msgaviso);
      Aviso.putExtra("msgadm", msgadm);
      Aviso.putExtra("acaoseguinte", acaoseguinte);
      Aviso.putExtra("origem", activity_origem);
      Aviso.putExtra("lojaid", lojaid);
      startActivity(Aviso);  // Go to Aviso.
      finish(); // Finish this aplication. ok
    } catch (Exception e) {
      MensagemAlerta("Erro", "Erro ao abrir." + e);
    }
  }

  public void MensagemAlerta (String title, String message) {

    // The ok button only dismisses the dialog; unlike MensagemAlertaVoltar, the screen stays open.
    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
    builder.setMessage(message);
    builder.setNeutralButton("ok", null);
    builder.show();
  }


  public void MensagemAlertaVoltar (String message) {

    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
    builder.setMessage(message);
    // Every failure path ends here, so pressing ok finishes the activity and returns to the
    // previous screen.
    builder.setNeutralButton("ok", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        finish();
      }
    });
    builder.show();
  }

  public void EcomPedidoConfirmar() {
    // finish only schedules the close, so the confirmation screen below still starts; contador
    // goes along as 0.
    finish();

    try {
      Intent loja = new Intent(this, EcomPedidoConfirmar.class);
      loja.setAction(Intent.ACTION_MAIN);
      loja.putExtra("pedidoid", pedidoid);
      loja.putExtra("lojaid", lojaid);
      loja.putExtra("contador", 0);
      startActivity(loja);
    } catch (Exception e) {
      msgaviso = "Houve um erro inesperado, nenhuma cobrança foi gerada.";
      MensagemAlertaVoltar("Houve um erro inesperado, nenhuma cobrança foi gerada.");

    }
  }

  /**
   * Runs the request off the UI thread: onPreExecute clears the result flags, doInBackground
   * fetches and parses, and onPostExecute decides where to go.
   */
  private class TaskJson extends AsyncTask<Void, Void, Void> {

    @Override
    protected void onPreExecute() {
      super.onPreExecute();

      // Cleared so a value from an earlier run cannot be read as this run's outcome.
      erroconexao = "";
      ret_info = "";

    }

    @Override
    protected Void doInBackground(Void... params) {
      JSONFile(URL_WS);
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {

      // Outcomes: a parse or network error shows a generic message; "Success" with sit "OPEN"
      // opens the confirmation; "Success" with any other sit reports the store closed; any other
      // ret_info shows sitobs, or the generic text when sitobs is empty.
      if (erroconexao.equals("SIM")) {
        msgaviso = "Desculpe, mas houve um erro ao enviar o seu pedido. Volte e tente novamente por favor. (nenhuma cobrança foi gerada)";
        MensagemAlertaVoltar(msgaviso);
      } else {

        if (ret_info.equals("Success")) {

          if (sit.equals("OPEN")) {
            EcomPedidoConfirmar();

          } else {
            msgaviso = "Esta loja está fechada no momento e é impossível enviar seu pedido. (nenhuma cobrança foi gerada)";
            MensagemAlertaVoltar(msgaviso);
          }
        } else {
          // sitobs starts as "" in onCreate and changes only when JSONFile got far enough to read
          // it.
          if (sitobs.equals("")) {
            msgaviso = "Desculpe, mas houve um erro ao enviar o seu pedido. Volte e tente novamente por favor. (nenhuma cobrança foi gerada)";
          } else {
            msgaviso = sitobs;
          }
          MensagemAlertaVoltar(msgaviso);
        }
      }
    }
  }


  /**
   * Performs the GET inside the constructor and exposes the body in page; errors are caught and
   * logged here, leaving page as "".
   */
  class GetHttp {

    public String page = "";

    public GetHttp(String URL) throws Exception {
      InputStream inputStream;
      StringBuffer stringBuffer;
      String line;
      String LS;

      BufferedReader bufferedReader = null;

      try {
        //Criando HTTP Client e definindo o tipo
        HttpClient httpClient = new DefaultHttpClient();
        // Sets the user agent to "android" and a text/plain Content-Type header, though the GET
        // carries no body.
        httpClient.getParams().setParameter("http.useragent", "android");
        HttpGet httpget = new HttpGet();

        //Setando o tipo de conteudo que será enviado a URL como texto
        httpget.setHeader("Content-Type", "text/plain; charset=utf-8");
        httpget.setURI(new URI(URL));

        HttpResponse response = httpClient.execute(httpget);

        //Abrindo a conexão HTTP para receber o conteudo da página
        inputStream = response.getEntity().getContent();

        //Apenas para formatar a string
        bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        stringBuffer = new StringBuffer("");

        //Definindo Line Separator
        LS = System.getProperty("line.separator");

        Log.d("GetHttp", "Iniciando leitura de buffer.");

        // Each line is appended with the platform line separator, so the body always ends with one
        // separator.
        while ((line = bufferedReader.readLine()) != null) {
          //adicionando conteudo ao Stringbuffer
          stringBuffer.append(line + LS);

          // Logs the whole accumulated buffer after every line, not only the line just read.
          Log.d("GetHttp", stringBuffer.toString());
        }
        // The finally block closes the reader again; closing an already closed BufferedReader has
        // no effect.
        bufferedReader.close();
        Log.d("GetHttp", "Leitura de buffer finalizada");

        //definindo variavel page como o conteudo lido
        page = stringBuffer.toString();

      } catch (Exception e) {
        Log.e("GetHttp", e.toString());
      } finally {
        if (bufferedReader != null) {
          try {
            bufferedReader.close();
          } catch (IOException e) {
            Log.e("GetHttp", e.toString());
          }
        }
      }

    }//final public httpGet

  }//final class

}
