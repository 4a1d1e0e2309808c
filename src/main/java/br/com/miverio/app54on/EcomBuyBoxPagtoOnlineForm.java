/*
 * Lets the user choose a saved payment card or enter a new one for the order named by the
 * "buyboxid" intent extra, then writes that choice to a local SQLite table and moves on to
 * EcomBuyBoxPedidoIdUser. onCreate reads the server base URL (conexdb) from the local config table
 * and starts JsonCartoes, whose background step loads the account data and the saved cards into
 * parallel arrays; on success MontaPagina fills up to three card slots and either preselects the
 * single card, leaves the choice open, or opens the new-card form. The radio handlers,
 * abrir_formulario and fechar_formulario switch between the saved-card and new-card paths through
 * the novocartao flag and the shared selected-card fields. The confirm button reads those fields,
 * validates them with MoipValidator and updates the row. A delete goes through a confirmation
 * dialog and Json_Deleta_Cartao, which re-creates the activity when the server reports success.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import br.com.moip.encryption.entities.types.CreditCardBrand;
import br.com.moip.encryption.helper.MoipValidator;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.params.CoreProtocolPNames;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * State is held in activity fields that both the UI thread and the AsyncTask worker threads touch.
 * The AsyncTask callback order (onPreExecute, then doInBackground, then onPostExecute) is what
 * makes each background write visible before the UI step reads it.
 */
public class EcomBuyBoxPagtoOnlineForm extends Activity {
    RadioButton bTemp1;
    /**
     * Number of saved cards, parsed from the server's "regs" value; MontaPagina branches on it and
     * uses it to size the parallel card arrays.
     */
    int n;
    String regs;
    ProgressBar progressbar;
    protected TextView Temp, Temp1, Temp2, Temp3;
    /**
     * Parallel per-card arrays where index i describes the same card in every array; only the
     * first nine are allocated in JsonCartoesleitura, and the document and birth-date arrays stay
     * null.
     */
    String[] cnumber, clast4, cfirst4, creditcardmoipid, cbrand, cexpirationmonth, cexpirationyear, cfullname, cbillingaddress, cdocumentnumber, cdocumenttype, cbirthdate;
    /**
     * The currently selected card and account data. They are set from the server, from a radio
     * slot or from the new-card form, and read by the confirm listener when it writes the row.
     */
    String documentnumber, expirationmonth, expirationyear, documenttype, birthdate, fullname, billingaddress, cardnumber, cardfirst4, cardlast4, cardbrand, phonecountrycode, phoneareacode, phonenumber, nome, sit, sitobs, novocartao;
    private String page;
    private ProgressDialog pd;
    protected TextView dica, tvavisogeral, tvecomuserref;
    Button bt_confirmar;
    ImageButton buttonVoltarPadrao;

    /**
     * nomebanco is the local SQLite database opened both in onCreate and on confirm; cartaoexcluir
     * holds the last four digits shown in the delete prompt.
     */
    String demo="", avisogeral="", cartaoexcluir = "", cardmoipid = "", moip_id_cliente = "", ecomuserid = "",  nomebanco="MiveRio";
    SQLiteDatabase bancodados = null;
    String texto="";
    String email="", brandimagecod;

    /**
     * erroconexao is set to "SIM" by a failed background load and reset to "" in each task's
     * onPreExecute; ret_info holds the server's status string.
     */
    String ret_info="", erroconexao="", conexdb="", userid;
    int lojaid;
    String buyboxid="";
    String textodica = "";

    Cursor cursor;
    CheckBox doc1_checkbox, doc2_checkbox;
    /**
     * Shared between JsonCartoes, which builds the card-list URL, and onDelButtonClicked, which
     * overwrites it with the delete URL that Confirmar_Excluir later hands to the task.
     */
    private String URL_WS;
    ImageView Cardbrandimage;
    String msgerrodebug;

    /**
     * Sets up the screen, reads conexdb, wires the card-number watcher and the back button, and
     * starts the card load. The form is filled later by MontaPagina once the load finishes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecombuyboxpagtoonlineform);
        setTitle(" Carregando ...");
        progressbar = (ProgressBar) findViewById(R.id.loadingBar);
        Log.e("WSX", "********************* EcomBuyBoxPagtoOnlineForm");
        buyboxid = getIntent().getStringExtra("buyboxid");
        pd = new ProgressDialog(this, R.style.EcomStyledDialog);
        msgerrodebug = getResources().getString(R.string.msgerrodebug);

        // Reads the first row of config for the server base URL. On any failure conexdb stays "",
        // so every URL built later starts with the bare service path.
        try {
            bancodados = openOrCreateDatabase(nomebanco, SQLiteDatabase.OPEN_READWRITE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));

        } catch (Exception e) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        } finally {
            bancodados.close();
        }
        EditText ecard = (EditText)findViewById(R.id.cartaonumero);
        // From now on each change to the card-number field runs filterTextWatcher, which updates
        // the brand icon and cardbrand.
        ecard.addTextChangedListener(filterTextWatcher);

        // Installs a thread policy that permits every operation, so StrictMode does not flag disk
        // or network work done on this thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        bt_confirmar = (Button) findViewById(R.id.bt_confirmar);
        dica = (TextView) findViewById(R.id.dica);
        buttonVoltarPadrao = (ImageButton) findViewById(R.id.buttonvoltarpadrao);
        buttonVoltarPadrao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Voltar();
            }
        });

        // The load runs off the UI thread; MontaPagina is called from its onPostExecute, so no
        // card view is filled before the response arrives.
        JsonCartoes jsoncartoes = new JsonCartoes();
        jsoncartoes.execute();
    }

    /**
     * Closes this screen without writing anything to the local table.
     */
    public void Voltar(){
        this.finish();

    }
    /**
     * Runs on the AsyncTask worker thread. It fills the account fields and the card arrays from
     * one GET, and on any exception sets erroconexao to "SIM" instead of throwing. The partially
     * filled fields are then ignored, because onPostExecute only calls MontaPagina when
     * erroconexao is not "SIM".
     */
    private void JsonCartoesleitura(String URL_WS){
        try {
            // GetHttp leaves page as "" when the request fails, and nextValue on "" throws, so a
            // network error ends up in the catch below like a parse error.
            page = new GetHttp(URL_WS).page;
            final JSONObject json = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray jArray = json.getJSONArray("retorno");

            // Element 0 of "retorno" carries the account fields. The card loop reads the same
            // element again as the first card, so that element must hold both sets of keys.
            JSONObject json_data = (JSONObject) new JSONTokener(jArray.getString(0)).nextValue();
            moip_id_cliente = json_data.getString("moip_id_cliente");
            phonecountrycode = json_data.getString("phonecountrycode");
            phoneareacode = json_data.getString("phoneareacode");
            phonenumber = json_data.getString("phonenumber");
            email = json_data.getString("email");
            nome = json_data.getString("nome");
            birthdate = json_data.getString("birthdate");
            ecomuserid = json_data.getString("ecomuserid");
            avisogeral =  json_data.getString("avisogeral");
            demo =  json_data.getString("demo");
            textodica =  json_data.getString("dica");
            documentnumber =  json_data.getString("documentnumber");
            documenttype =  json_data.getString("documenttype");

            regs = json_data.getString("regs");
            // A non-numeric "regs" throws NumberFormatException here, which the catch turns into
            // erroconexao "SIM".
            n = Integer.valueOf(regs);
            Log.d("WSX num de cartoes ", ":" + n);

            ret_info = json_data.getString("ret_info");

            // The arrays are sized by regs, but the loop walks every element of retorno. When
            // retorno has more elements than regs, the write past the end throws, the catch runs,
            // and the whole load is reported as failed.
            if (!regs.equals("0")) {
                cnumber = new String[n];
                clast4 = new String[n];
                cfirst4 = new String[n];
                creditcardmoipid = new String[n];
                cbrand = new String[n];
                cexpirationmonth = new String[n];
                cexpirationyear = new String[n];
                cfullname = new String[n];
                cbillingaddress = new String[n];
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject cartao = (JSONObject) new JSONTokener(jArray.getString(i))
                            .nextValue();
                    cnumber[i] = cartao.getString("number");
                    clast4[i] = cartao.getString("last4");
                    cfirst4[i] = cartao.getString("first4");
                    creditcardmoipid[i] = cartao.getString("creditcardmoipid");
                    Log.d("WSX CARTÃO ", ":" + i + " " + cfirst4[i] + "****" +clast4[i]);
                    cbrand[i] = cartao.getString("brand");
                    cexpirationmonth[i] = cartao.getString("brand");
                    cexpirationmonth[i] = cartao.getString("expirationmonth");
                    cexpirationyear[i] = cartao.getString("expirationyear");
                    cfullname[i] = cartao.getString("fullname");
                    cbillingaddress[i] = cartao.getString("billingaddress");
                }
            }
            Log.d("WS", "Sincronizado com sucesso");

        } catch (Exception e) {
            Log.d("WSX","ERRO JSON " + e.toString());
            erroconexao="SIM";
        }
    }

    /**
     * Runs on the UI thread after a successful load. It shows the account reference, notice and
     * hint, then fills card slots bt_card1 to bt_card3 from array indexes 0 to 2, and finally
     * wires the confirm button. Cards past the third are loaded but get no slot.
     */
    public void MontaPagina(){
        tvecomuserref = (TextView) findViewById(R.id.ecomuserref);
        tvecomuserref.setText(String.valueOf(ecomuserid));
        // The notice view starts hidden in the layout and is only made visible when the server
        // sent a non-empty notice; the unconditional setText below writes the same text again.
        if(!avisogeral.equals("")){
            tvavisogeral = (TextView) findViewById(R.id.avisogeral);
            tvavisogeral.setVisibility(View.VISIBLE);
            tvavisogeral.setText(avisogeral);
        }
        dica.setText(textodica);
        tvavisogeral = (TextView) findViewById(R.id.avisogeral);
        tvavisogeral.setText(avisogeral);


        // bt_card4 is always labelled as the new-card option, whatever the card count.
        bTemp1 = (RadioButton) findViewById(R.id.bt_card4);
        bTemp1.setText("Inserir um cartão");
        bTemp1.setVisibility(View.VISIBLE);


        // Seeds the selected-card fields from card 0. The n > 1 and n > 2 blocks below reuse
        // cardnumber, cardfirst4, cardlast4 and cardbrand as scratch while drawing their slots, so
        // after them these fields hold the last drawn card until a radio click reassigns them.
        if (n > 0) {
            cardmoipid = creditcardmoipid[0];
            expirationmonth = cexpirationmonth[0];
            expirationyear = cexpirationyear[0];
            fullname = cfullname[0];
            billingaddress = cbillingaddress[0];
            cardnumber = cnumber[0];
            cardlast4 =clast4[0];
            cardfirst4 =cfirst4[0];
            cardbrand = cbrand[0];
            Log.d("WSX----1", " cardbrand: " + cardbrand);
            Log.d("WSX", "cartão : " + cardlast4);

            String texto = " **** "+ cardlast4;
            Temp1 = (TextView) findViewById(R.id.texto_cartoes);
            Temp1.setVisibility(View.VISIBLE);

            bTemp1 = (RadioButton) findViewById(R.id.bt_card1);
            bTemp1.setText(texto);
            bTemp1.setVisibility(View.VISIBLE);
            ImageButton bt_x_del = (ImageButton) findViewById(R.id.bt_card1x);
            bt_x_del.setVisibility(View.VISIBLE);

            String brand;
            Log.d("WSX", "brand vindo do site: "+ cardbrand);
            Log.d("WSX", "primeiros 4 vindo do site: "+ cardfirst4);
            // An empty brand from the server is derived from the first four digits. Upper-casing
            // the library's brand toString gives values like
            // "CREDITCARDBRAND{DESCRIPTION='VISA'}", which is why every case below accepts both
            // that form and the plain name the server sends.
            if (cardbrand.equals("")) {
                brand = MoipValidator.quicklyBrand(cardfirst4).toString().toUpperCase();
                Log.d("WSX", "brand pelos 4 primeiros moip quicly: " + brand);
                Log.d("WSX", "brand pelo moip: " + brand);
            } else {
                brand = cardbrand;
            }
            Log.d("WSX", "brand agora é: " + brand);
            // Maps the brand to a canonical name and an icon on the radio's left side. Anything
            // unrecognised becomes "INVÁLIDO" with icon cfp000. For example, server brand "" with
            // first four digits giving the VISA description sets cardbrand to "VISA" and uses
            // cfp001.
            switch (brand) {
                case "MASTERCARD":
                case "CREDITCARDBRAND{DESCRIPTION='MASTERCARD'}":
                    cardbrand = "MASTERCARD";
                    bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp002, 0, 0, 0);
                    break;
                case "VISA":
                case "CREDITCARDBRAND{DESCRIPTION='VISA'}":
                    cardbrand = "VISA";
                    bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp001, 0, 0, 0);
                    break;
                case "DINERS":
                case "CREDITCARDBRAND{DESCRIPTION='DINERS'}":
                    cardbrand = "DINERS";
                    bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp003, 0, 0, 0);
                    break;
                case "AMEX":
                case "CREDITCARDBRAND{DESCRIPTION='AMEX'}":
                    cardbrand = "AMEX";
                    bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp004, 0, 0, 0);
                    break;
                case "ELO":
                case "CREDITCARDBRAND{DESCRIPTION='ELO'}":
                    cardbrand = "ELO";
                    bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp005, 0, 0, 0);
                    break;
                case "HIPERCARD":
                case "CREDITCARDBRAND{DESCRIPTION='HIPERCARD'}":
                    cardbrand = "HIPERCARD";
                    bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp022, 0, 0, 0);
                    break;
                case "HIPER":
                case "CREDITCARDBRAND{DESCRIPTION='HIPER'}":
                    cardbrand = "HIPER";
                    bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp023, 0, 0, 0);
                    break;
                default:
                    cardbrand = "INVÁLIDO";
                    bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp000, 0, 0, 0);
                    break;

            }
            Log.d("WSX", "cardbrand : " + cardbrand);

            // With exactly one card it is checked and selected right away, and the form is
            // collapsed to the CVV field. cardnumber becomes only the last four digits, and
            // cardbrand is reset to the raw server value, so an empty server brand is what gets
            // saved.
            if (n==1) {
                bTemp1.setChecked(true);
                cardmoipid = creditcardmoipid[0];
                cardnumber = clast4[0];
                cardbrand = cbrand[0];
                expirationmonth = cexpirationmonth[0];
                expirationyear = cexpirationyear[0];
                fullname = cfullname[0];
                billingaddress = cbillingaddress[0];
                fechar_formulario();
            }
            // Draws the second slot. No slot is checked here, so the user must pick one;
            // onRadioButtonClicked then reloads every selected-card field from the arrays.
            if (n > 1) {
                cardnumber =cnumber[1];
                cardfirst4 =cfirst4[1];
                cardlast4 =clast4[1];
                cardbrand = cbrand[1];
                Log.d("WSX----2", " cardbrand: " + cardbrand);
                Log.d("WSX", "cartão : " + cardlast4);

                String texto2 = " **** "+ cardlast4;
                bTemp1 = (RadioButton) findViewById(R.id.bt_card2);
                bTemp1.setText(texto2);
                bTemp1.setVisibility(View.VISIBLE);
                ImageButton bt_x_del2 = (ImageButton) findViewById(R.id.bt_card2x);
                bt_x_del2.setVisibility(View.VISIBLE);

                String brand2;
                if (cardbrand.equals("")) {
                    brand2 = MoipValidator.quicklyBrand(cardfirst4).toString().toUpperCase();
                    Log.d("WSX", "brand pelos 4 primeiros moip quicly: " + brand2);
                    Log.d("WSX", "brand pelo moip: " + brand2);
                } else {
                    brand2 = cardbrand;
                }
                Log.d("WSX", "brand agora é: " + brand2);
                switch (brand2) {
                    case "MASTERCARD":
                    case "CREDITCARDBRAND{DESCRIPTION='MASTERCARD'}":
                        cardbrand = "MASTERCARD";
                        bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp002, 0, 0, 0);
                        break;
                    case "VISA":
                    case "CREDITCARDBRAND{DESCRIPTION='VISA'}":
                        cardbrand = "VISA";
                        bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp001, 0, 0, 0);
                        break;
                    case "DINERS":
                    case "CREDITCARDBRAND{DESCRIPTION='DINERS'}":
                        cardbrand = "DINERS";
                        bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp003, 0, 0, 0);
                        break;
                    case "AMEX":
                    case "CREDITCARDBRAND{DESCRIPTION='AMEX'}":
                        cardbrand = "AMEX";
                        bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp004, 0, 0, 0);
                        break;
                    case "ELO":
                    case "CREDITCARDBRAND{DESCRIPTION='ELO'}":
                        cardbrand = "ELO";
                        bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp005, 0, 0, 0);
                        break;
                    case "HIPERCARD":
                    case "CREDITCARDBRAND{DESCRIPTION='HIPERCARD'}":
                        cardbrand = "HIPERCARD";
                        bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp022, 0, 0, 0);
                        break;
                    case "HIPER":
                    case "CREDITCARDBRAND{DESCRIPTION='HIPER'}":
                        cardbrand = "HIPER";
                        bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp023, 0, 0, 0);
                        break;
                    default:
                        cardbrand = "INVÁLIDO";
                        bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp000, 0, 0, 0);
                        break;

                }
                Log.d("WSX", "cardbrand : " + cardbrand);
            }
            // Draws the third slot the same way as the second; the findViewById is repeated with
            // no effect.
            if (n > 2) {
                cardnumber =cnumber[2];
                cardfirst4 =cfirst4[2];
                cardlast4 =clast4[2];
                cardbrand = cbrand[2];
                Log.d("WSX----3", " cardbrand: " + cardbrand);
                Log.d("WSX", "cartão primeiros 4 : " + cardfirst4);

                String texto2 = " **** "+ cardlast4;
                bTemp1 = (RadioButton) findViewById(R.id.bt_card3);
                bTemp1 = (RadioButton) findViewById(R.id.bt_card3);
                bTemp1.setText(texto2);
                bTemp1.setVisibility(View.VISIBLE);
                ImageButton bt_x_del2 = (ImageButton) findViewById(R.id.bt_card3x);
                bt_x_del2.setVisibility(View.VISIBLE);

                String brand2;
                if (cardbrand.equals("")) {
                    brand2 = MoipValidator.quicklyBrand(cardfirst4).toString().toUpperCase();
                    Log.d("WSX----3", "brand pelos 4 primeiros moip quicly: " + brand2);
                    Log.d("WSX", "brand pelo moip: " + brand2);
                } else {
                    brand2 = cardbrand;
                }
                Log.d("WSX", "brand agora é: " + brand2);
                switch (brand2) {
                    case "MASTERCARD":
                    case "CREDITCARDBRAND{DESCRIPTION='MASTERCARD'}":
                        cardbrand = "MASTERCARD";
                        bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp002, 0, 0, 0);
                        break;
                    case "VISA":
                    case "CREDITCARDBRAND{DESCRIPTION='VISA'}":
                        cardbrand = "VISA";
                        bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp001, 0, 0, 0);
                        break;
                    case "DINERS":
                    case "CREDITCARDBRAND{DESCRIPTION='DINERS'}":
                        cardbrand = "DINERS";
                        bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp003, 0, 0, 0);
                        break;
                    case "AMEX":
                    case "CREDITCARDBRAND{DESCRIPTION='AMEX'}":
                        cardbrand = "AMEX";
                        bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp004, 0, 0, 0);
                        break;
                    case "ELO":
                    case "CREDITCARDBRAND{DESCRIPTION='ELO'}":
                        cardbrand = "ELO";
                        bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp005, 0, 0, 0);
                        break;
                    case "HIPERCARD":
                    case "CREDITCARDBRAND{DESCRIPTION='HIPERCARD'}":
                        cardbrand = "HIPERCARD";
                        bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp022, 0, 0, 0);
                        break;
                    case "HIPER":
                    case "CREDITCARDBRAND{DESCRIPTION='HIPER'}":
                        cardbrand = "HIPER";
                        bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp023, 0, 0, 0);
                        break;
                    default:
                        cardbrand = "INVÁLIDO";
                        bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp000, 0, 0, 0);
                        break;
                }
            }
        }else{
            bTemp1 = (RadioButton) findViewById(R.id.bt_card4);
            bTemp1.setChecked(true);
            abrir_formulario();
        }
        // Called on every MontaPagina, replacing any earlier listener on the same button.
        addListenerOnButton();
    }

    /**
     * Has the View-argument signature used by layout click attributes. Checking CPF clears CNPJ so
     * at most one stays checked; unchecking leaves documenttype as it was.
     */
    public void checkbox_clicked_cpf (View view) {
        doc1_checkbox = (CheckBox) findViewById(R.id.checkBoxCPF);
        doc2_checkbox = (CheckBox) findViewById(R.id.checkBoxCNPJ);
        if (doc1_checkbox.isChecked()) {
            documenttype = "CPF";
            doc2_checkbox.setChecked(false);
        }
    }

    /**
     * Mirror of checkbox_clicked_cpf for CNPJ.
     */
    public void checkbox_clicked_cnpj (View view) {
        doc1_checkbox = (CheckBox) findViewById(R.id.checkBoxCPF);
        doc2_checkbox = (CheckBox) findViewById(R.id.checkBoxCNPJ);
        if (doc2_checkbox.isChecked()) {
            documenttype = "CNPJ";
            doc1_checkbox.setChecked(false);
        }
    }

    /**
     * On confirm, the listener reads the form when novocartao is "SIM", checks the card number,
     * expiry month and year, and in both paths the CVV, with MoipValidator. If every check passes
     * it updates pedido_usuario and moves to the next screen. A failed check writes nothing and
     * shows no message.
     */
    public void addListenerOnButton() {
        bt_confirmar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String valido="SIM";
                // novocartao is set only by abrir_formulario ("SIM") or fechar_formulario ("NÃO").
                // For a saved card the selected-card fields already hold its values and the form
                // is skipped.
                if(novocartao.equals("SIM")){
                    Temp1 = (TextView) findViewById(R.id.cartaonumero);
                    cardnumber = Temp1.getText().toString();
                    Temp1 = (TextView) findViewById(R.id.nome);
                    fullname = Temp1.getText().toString();
                    // Builds birthdate as year-month-day with one-digit parts zero-padded. For
                    // example, year "1973", month "5" and day "9" give "1973-05-09"; a two-digit
                    // entry like "12" is kept as is.
                    Temp3 = (TextView) findViewById(R.id.datanascano);
                    birthdate = Temp3.getText().toString();
                    Temp2 = (TextView) findViewById(R.id.datanascmes);
                    String datanascmes = Temp2.getText().toString();
                    if (datanascmes.length() == 1) { datanascmes = "0" + datanascmes; }
                    birthdate = birthdate +"-"+ datanascmes;
                    Temp1 = (TextView) findViewById(R.id.datanascdia);
                    String datanascdia = Temp1.getText().toString();
                    if (datanascdia.length() == 1) { datanascdia = "0" + datanascdia; }
                    birthdate = birthdate +"-"+ datanascdia ;

                    Temp1 = (TextView) findViewById(R.id.documento);
                    documentnumber = Temp1.getText().toString();
                    // Only the CPF box is checked here, so an unchecked CPF box yields "CNPJ" even
                    // when neither box is checked.
                    doc1_checkbox = (CheckBox) findViewById(R.id.checkBoxCPF);
                    if (doc1_checkbox.isChecked()) {
                        documenttype = "CPF";
                    }else{
                        documenttype = "CNPJ";
                    }

                    Temp1 = (TextView) findViewById(R.id.expirationmonth);
                    expirationmonth = Temp1.getText().toString();
                    Temp1 = (TextView) findViewById(R.id.expirationyear);
                    expirationyear = Temp1.getText().toString();

                    if(!MoipValidator.isValidCreditCard(cardnumber)) {
                        valido = "NÃO";
                    }
                    if(!MoipValidator.isValidMonth(expirationmonth)) {
                        valido = "NÃO";
                    }
                    if(!MoipValidator.isValidYear(expirationyear)) {
                        valido = "NÃO";
                    }
                    Log.d("WSX", "valido cartao: " + MoipValidator.isValidCreditCard(cardnumber));

                }
                // The CVV field is shown in both paths, so it is validated for saved and new cards
                // alike; its value is not part of the row written below.
                Temp1 = (TextView) findViewById(R.id.cvv);
                String cvv = Temp1.getText().toString();
                if(!MoipValidator.isValidCVC(cvv)) {
                    valido = "NÃO";
                }
                // valido starts as "SIM" and any failed check sets "NÃO", so the write happens
                // only when all applicable checks pass.
                if (valido.equals("SIM")){

                    try {
                        bancodados = openOrCreateDatabase(nomebanco, SQLiteDatabase.OPEN_READWRITE, null);
                        // The statement has no WHERE clause, so it sets these columns on every row
                        // of pedido_usuario. Values bind to the placeholders in order. In the
                        // masking regex, a character is replaced by "*" when at least four
                        // characters precede it and four follow it: "1234567812345678" becomes
                        // "1234********5678", while a saved card's 4-character last4 has no such
                        // character and is stored unchanged.
                        String SQL_exec = "UPDATE pedido_usuario SET " +
                                "cartaomoipid=?,moip_id_cliente=?,cartaobrand=?,cartaonovo=?," +
                                "ecomusernome=?,ecomuseremail=?," +
                                "phonenumber=?,phoneareacode=?,phonecountrycode=?," +
                                "datanasc=?,cartaoname=?,cartaonumber=?,cartaoexpmonth=?,cartaoexpyear=?,cartaodoc=?,cartaotype=?,cartaocvv=?";
                        // do cartão só ficam os 4 primeiros e os 4 últimos dígitos; o CVV não é gravado
                        Object[] valores = new Object[]{
                                cardmoipid,
                                moip_id_cliente,
                                cardbrand,
                                novocartao,
                                nome,
                                email.toLowerCase(),
                                phonenumber, phoneareacode, phonecountrycode,
                                birthdate, fullname.toUpperCase(), cardnumber.replaceAll("(?<=.{4}).(?=.{4})", "*"), expirationmonth, expirationyear, documentnumber, documenttype, ""};

                        Log.d("WSX ", SQL_exec);
                        Log.d("WSX ", "cartaomoipid "+cardmoipid);
                        Log.d("WSX ", "moip_id_cliente "+moip_id_cliente);
                        Log.d("WSX ", "cartaobrand "+cardbrand);
                        Log.d("WSX ", "cartaonovo "+novocartao);
                        Log.d("WSX ", "ecomusernome "+nome);
                        Log.d("WSX ", "ecomuseremail "+email);
                        Log.d("WSX ", "phonenumber "+phonenumber);
                        Log.d("WSX ", "phoneareacode "+phoneareacode);
                        Log.d("WSX ", "phonecountrycode "+phonecountrycode);
                        Log.d("WSX ", "datanasc "+birthdate);
                        Log.d("WSX ", "cartaoname "+fullname.toUpperCase());
                        Log.d("WSX ", "cartaoexpmonth "+expirationmonth);
                        Log.d("WSX ", "cartaoexpyear "+expirationyear);
                        Log.d("WSX ", "cartaodoc "+documentnumber);
                        Log.d("WSX ", "cartaotype "+documenttype);

                        // PedidoIdUser runs only if execSQL does not throw. On failure the catch
                        // only logs and the user stays on this screen.
                        bancodados.execSQL(SQL_exec, valores);
                        PedidoIdUser();
                    }catch (Exception e) {
                        Log.d("WSX","Não foi possível registrar a forma de pagamento.");
                    }
                }
            }
        });
    }

    /**
     * Base64-encodes the UTF-8 bytes with DEFAULT flags, which add line breaks every 76 output
     * characters and a trailing newline. Because the return sits in finally, a charset error
     * encodes the empty array and returns "".
     */
    private String encodeString(String inp){
        byte[] byteArray = new byte[0] ;
        try {
            byteArray = inp.getBytes("UTF-8") ;
        } catch(UnsupportedEncodingException e){
            Log.e("WSX erro ","1");
        } finally {
            return android.util.Base64.encodeToString(byteArray, android.util.Base64.DEFAULT) ;
        }
    }

    /**
     * Reverses encodeString. Input that is not valid Base64 makes decode throw
     * IllegalArgumentException before the try, so the caller sees it; a charset error returns "".
     */
    private String decodeString(String inp){
        byte[] decodedBytes = android.util.Base64.decode(inp, android.util.Base64.DEFAULT) ;
        String ret = "" ;
        try {
            ret = new String(decodedBytes, "UTF-8") ;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {
            return ret ;
        }
    }
    /**
     * finish() only schedules this activity's closing, so the next screen still starts; buyboxid
     * is passed on so it works on the same order.
     */
    public void PedidoIdUser() {
        this.finish();
        try{
            Intent proximaTela = new Intent(this, EcomBuyBoxPedidoIdUser.class);
            proximaTela.setAction(Intent.ACTION_MAIN);
            proximaTela.putExtra("buyboxid", buyboxid);
            startActivity(proximaTela);
        }catch (Exception e){
            MensagemAlerta ("Erro","Erro ao abrir."+ e);
        }
    }

    /**
     * Runs on the Json_Deleta_Cartao worker thread. It reads the status from the first element of
     * "retorno" into ret_info, and on any failure sets erroconexao to "SIM", including the empty
     * page GetHttp leaves after a network error.
     */
    private void JSONFileDelCartao(String url){
        try {
            page = new GetHttp(url).page;
            final JSONObject json = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray jArray2 = json.getJSONArray("retorno");
            JSONObject json2 = (JSONObject) new JSONTokener(jArray2.getString(0)).nextValue();
            ret_info = json2.getString("ret_info");
            Log.d("WSX", "Sincronizado com sucesso");

        } catch (Exception e) {
            Log.d("WSX","ERRO JSON DEL CARTAO " + e.toString());
            erroconexao="SIM";
        }
    }

    /**
     * Each delete button maps to the same array index as its radio slot (bt_card1x to index 0, and
     * so on). The button stores the delete URL in URL_WS and the last four digits for the prompt,
     * then asks for confirmation; nothing is sent until the user says yes.
     */
    public void onDelButtonClicked(View view) {
        switch (view.getId()) {
            case R.id.bt_card1x:
                URL_WS=conexdb+"services/ecom/ret_pagtoonline_del_card.php?ecomuserid="+ecomuserid+"&card="+creditcardmoipid[0];
                cartaoexcluir=clast4[0];
                Log.e("WSXX saiu",URL_WS+"fim");
                Confirmar_Excluir();
                break;
            case R.id.bt_card2x:
                URL_WS=conexdb+"services/ecom/ret_pagtoonline_del_card.php?ecomuserid="+ecomuserid+"&card="+creditcardmoipid[1];
                cartaoexcluir=clast4[1];
                Log.e("WSXX saiu",URL_WS+"fim");
                Confirmar_Excluir();
                break;
            case R.id.bt_card3x:
                URL_WS=conexdb+"services/ecom/ret_pagtoonline_del_card.php?ecomuserid="+ecomuserid+"&card="+creditcardmoipid[2];
                cartaoexcluir=clast4[2];
                Log.e("WSXX saiu",URL_WS+"fim");
                Confirmar_Excluir();
                break;
        }
    }

    /**
     * The YES handler reads URL_WS when it runs, so it sends whatever URL the last delete click
     * stored. NO just cancels the dialog.
     */
    public void Confirmar_Excluir(){
        AlertDialog.Builder alerta = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        alerta.setTitle("Aviso");
        alerta.setMessage("Você quer excluir o cartão de final "+cartaoexcluir+" do seu cadastro ?");
        alerta.setIcon(R.drawable.ecomalerta);
        alerta.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Json_Deleta_Cartao deletacartao = new Json_Deleta_Cartao();
                deletacartao.execute(URL_WS); }
        });

        alerta.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alerta.show();
    }

    /**
     * Keeps the four card options exclusive by unchecking the other three by hand. A saved-card
     * slot copies its index's values into the selected-card fields and collapses the form;
     * bt_card4 opens the new-card form.
     */
    public void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();

        switch (view.getId()) {
            case R.id.bt_card1:
                bTemp1 = (RadioButton) findViewById(R.id.bt_card4);
                bTemp1.setChecked(false);
                bTemp1 = (RadioButton) findViewById(R.id.bt_card2);
                bTemp1.setChecked(false);
                bTemp1 = (RadioButton) findViewById(R.id.bt_card3);
                bTemp1.setChecked(false);
                // As with a single card, a chosen saved card carries only its last four digits in
                // cardnumber; the masking in the confirm listener leaves those unchanged.
                if (checked) {
                    cardnumber = clast4[0];
                }
                cardbrand = cbrand[0];
                cardmoipid = creditcardmoipid[0];
                expirationmonth = cexpirationmonth[0];
                expirationyear = cexpirationyear[0];
                fullname = cfullname[0];
                billingaddress = cbillingaddress[0];
                Log.d("WSX cartao selecionado", cardnumber + " " + cardbrand);
                fechar_formulario();
                break;
            case R.id.bt_card2:
                bTemp1 = (RadioButton) findViewById(R.id.bt_card4);
                bTemp1.setChecked(false);
                bTemp1 = (RadioButton) findViewById(R.id.bt_card1);
                bTemp1.setChecked(false);
                bTemp1 = (RadioButton) findViewById(R.id.bt_card3);
                bTemp1.setChecked(false);
                if (checked) {
                    cardnumber = clast4[1];
                }
                cardbrand = cbrand[1];
                cardmoipid = creditcardmoipid[1];
                expirationmonth = cexpirationmonth[1];
                expirationyear = cexpirationyear[1];
                fullname = cfullname[1];
                billingaddress = cbillingaddress[1];
                Log.d("WSX cartao selecionado", cardnumber + " " + cardbrand);
                fechar_formulario();
                break;
            case R.id.bt_card3:
                bTemp1 = (RadioButton) findViewById(R.id.bt_card4);
                bTemp1.setChecked(false);
                bTemp1 = (RadioButton) findViewById(R.id.bt_card2);
                bTemp1.setChecked(false);
                bTemp1 = (RadioButton) findViewById(R.id.bt_card1);
                bTemp1.setChecked(false);
                if (checked) {
                    cardnumber = clast4[2];
                }
                cardbrand = cbrand[2];
                cardmoipid = creditcardmoipid[2];
                expirationmonth = cexpirationmonth[2];
                expirationyear = cexpirationyear[2];
                fullname = cfullname[2];
                billingaddress = cbillingaddress[2];
                Log.d("WSX cartao selecionado", cardnumber + " " + cardbrand);
                fechar_formulario();
                break;
            case R.id.bt_card4:
                bTemp1 = (RadioButton) findViewById(R.id.bt_card1);
                bTemp1.setChecked(false);
                bTemp1 = (RadioButton) findViewById(R.id.bt_card2);
                bTemp1.setChecked(false);
                bTemp1 = (RadioButton) findViewById(R.id.bt_card3);
                bTemp1.setChecked(false);
                if (checked) {
                    abrir_formulario();
                }
                break;
        }
    }

    /**
     * Switches to the new-card path: it sets novocartao to "SIM", clears cardnumber and cardbrand
     * so the text watcher must set the brand again, and shows every form field. When the server's
     * demo value is exactly "True", fixed sample values are filled in.
     */
    public  void abrir_formulario() {
        novocartao = "SIM";
        cardnumber = "";
        cardbrand = "";

        Temp1 = (TextView) findViewById(R.id.leg_nome);
        Temp1.setVisibility(View.VISIBLE);
        Temp1 = (TextView) findViewById(R.id.nome);
        if (demo.equals("True")) { Temp1.setText("JOAO S. SILVA"); }
        Temp1.setVisibility(View.VISIBLE);
        Temp1.requestFocus();

        Temp1 = (TextView) findViewById(R.id.leg_cartaonumero);
        Temp1.setVisibility(View.VISIBLE);
        Temp1 = (TextView) findViewById(R.id.cartaonumero);
        Temp1.setText("");
        if (demo.equals("True")) { Temp1.setText("5555666677778884"); }
        Temp1.setVisibility(View.VISIBLE);

        Temp1 = (TextView) findViewById(R.id.leg_datanasc);
        Temp1.setVisibility(View.VISIBLE);
        Temp1 = (TextView) findViewById(R.id.datanascdia);
        Temp1.setVisibility(View.VISIBLE);
        if (demo.equals("True")) { Temp1.setText("13"); }
        Temp1 = (TextView) findViewById(R.id.datanascmes);
        Temp1.setVisibility(View.VISIBLE);
        if (demo.equals("True")) { Temp1.setText("12"); }
        Temp1 = (TextView) findViewById(R.id.datanascano);
        Temp1.setVisibility(View.VISIBLE);
        if (demo.equals("True")) { Temp1.setText("1973"); }
        Temp1 = (TextView) findViewById(R.id.leg_datanascdia);
        Temp1.setVisibility(View.VISIBLE);
        Temp1 = (TextView) findViewById(R.id.leg_datanascmes);
        Temp1.setVisibility(View.VISIBLE);
        Temp1 = (TextView) findViewById(R.id.leg_datanascano);
        Temp1.setVisibility(View.VISIBLE);

        Temp1 = (TextView) findViewById(R.id.leg_expiration);
        Temp1.setVisibility(View.VISIBLE);
        Temp1 = (TextView) findViewById(R.id.leg_expirationmonth);
        Temp1.setVisibility(View.VISIBLE);
        Temp1 = (TextView) findViewById(R.id.expirationmonth);
        if (demo.equals("True")) { Temp1.setText("12"); }
        Temp1.setVisibility(View.VISIBLE);
        Temp1 = (TextView) findViewById(R.id.leg_expirationyear);
        Temp1.setVisibility(View.VISIBLE);
        Temp1 = (TextView) findViewById(R.id.expirationyear);
        if (demo.equals("True")) { Temp1.setText("2022"); }
        Temp1.setVisibility(View.VISIBLE);

        Temp1 = (TextView) findViewById(R.id.leg_cvv);
        Temp1.setVisibility(View.VISIBLE);
        Temp1 = (TextView) findViewById(R.id.cvv);
        Temp1.setText("");
        if (demo.equals("True")) { Temp1.setText("123"); }
        Temp1.setVisibility(View.VISIBLE);

        Temp1 = (TextView) findViewById(R.id.leg_doc);
        Temp1.setVisibility(View.VISIBLE);
        Temp1 = (TextView) findViewById(R.id.checkBoxCPF);
        Temp1.setVisibility(View.VISIBLE);
        Temp1 = (TextView) findViewById(R.id.checkBoxCNPJ);
        Temp1.setVisibility(View.VISIBLE);
        Temp1 = (TextView) findViewById(R.id.documento);
        if (demo.equals("True")) { Temp1.setText("12345678909"); }
        Temp1.setVisibility(View.VISIBLE);

        // The brand icon is looked up by resource name at run time; "cfp000" is the same icon the
        // brand switches use for an unrecognised brand.
        brandimagecod="cfp000";
        Cardbrandimage=(ImageView)findViewById(R.id.cardbrandimage);
        Cardbrandimage.setImageResource(getApplicationContext().getResources().getIdentifier(brandimagecod,"drawable", getApplicationContext().getPackageName()));


        bt_confirmar.setVisibility(View.VISIBLE);
    }

    /**
     * Switches to the saved-card path: it sets novocartao to "NÃO", hides every new-card field and
     * the brand icon, and leaves only the CVV visible. The CVV is cleared, focused and offered the
     * soft keyboard, since it is the one value the user still types.
     */
    public void fechar_formulario() {
        novocartao = "NÃO";
        Temp1 = (TextView) findViewById(R.id.leg_cartaonumero);
        Temp1.setVisibility(View.GONE);
        Temp1 = (TextView) findViewById(R.id.cartaonumero);
        Temp1.setVisibility(View.GONE);

        Temp1 = (TextView) findViewById(R.id.leg_nome);
        Temp1.setVisibility(View.GONE);
        Temp1 = (TextView) findViewById(R.id.nome);
        Temp1.setVisibility(View.GONE);

        Temp1 = (TextView) findViewById(R.id.leg_datanasc);
        Temp1.setVisibility(View.GONE);
        Temp1 = (TextView) findViewById(R.id.datanascdia);
        Temp1.setVisibility(View.GONE);
        Temp1 = (TextView) findViewById(R.id.datanascmes);
        Temp1.setVisibility(View.GONE);
        Temp1 = (TextView) findViewById(R.id.datanascano);
        Temp1.setVisibility(View.GONE);
        Temp1 = (TextView) findViewById(R.id.leg_datanascdia);
        Temp1.setVisibility(View.GONE);
        Temp1 = (TextView) findViewById(R.id.leg_datanascmes);
        Temp1.setVisibility(View.GONE);
        Temp1 = (TextView) findViewById(R.id.leg_datanascano);
        Temp1.setVisibility(View.GONE);


        Temp1 = (TextView) findViewById(R.id.leg_expiration);
        Temp1.setVisibility(View.GONE);
        Temp1 = (TextView) findViewById(R.id.leg_expirationmonth);
        Temp1.setVisibility(View.GONE);
        Temp1 = (TextView) findViewById(R.id.expirationmonth);
        Temp1.setVisibility(View.GONE);
        Temp1 = (TextView) findViewById(R.id.leg_expirationyear);
        Temp1.setVisibility(View.GONE);
        Temp1 = (TextView) findViewById(R.id.expirationyear);
        Temp1.setVisibility(View.GONE);

        Temp1 = (TextView) findViewById(R.id.leg_doc);
        Temp1.setVisibility(View.GONE);
        Temp1 = (TextView) findViewById(R.id.checkBoxCPF);
        Temp1.setVisibility(View.GONE);
        Temp1 = (TextView) findViewById(R.id.checkBoxCNPJ);
        Temp1.setVisibility(View.GONE);
        Temp1 = (TextView) findViewById(R.id.documento);
        Temp1.setVisibility(View.GONE);

        Temp1 = (TextView) findViewById(R.id.leg_cvv);
        Temp1.setVisibility(View.VISIBLE);
        Temp1 = (TextView) findViewById(R.id.cvv);
        Temp1.setText("");
        Cardbrandimage=(ImageView)findViewById(R.id.cardbrandimage);
        Cardbrandimage.setVisibility(View.GONE);
        Temp1 = (TextView) findViewById(R.id.leg_cvv);
        Temp1.setVisibility(View.VISIBLE);
        Temp1 = (TextView) findViewById(R.id.cvv);
        Temp1.setText("");
        Temp1.setVisibility(View.VISIBLE);
        Temp1.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(Temp1, InputMethodManager.SHOW_IMPLICIT);

        bt_confirmar.setVisibility(View.VISIBLE); }

    /**
     * Shows mensagem with a single "ok" button that has no listener, so the dialog simply closes;
     * titulo is not applied to the dialog.
     */
    public void MensagemAlerta (String titulo,String mensagem){
        AlertDialog.Builder alerta = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        alerta.setMessage(mensagem);
        alerta.setNeutralButton("ok", null);
        alerta.show();
    }

    /**
     * OK calls onBackPressed, which by default finishes this activity. JsonCartoes uses this after
     * a failed load, since there is no form to show.
     */
    public void MensagemAlertaVoltar(String mensagem){
        AlertDialog.Builder alerta = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        alerta.setTitle("Aviso");
        alerta.setMessage(mensagem);
        alerta.setIcon(R.drawable.ecomalerta);
        alerta.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onBackPressed();
            }
        });
        alerta.show();
    }


    /**
     * Deletes one saved card. The progress bar shows while the request runs. On a "SUCCESS"
     * status, compared case-insensitively, recreate() runs onCreate again, which reloads the card
     * list from the server; any other status or a connection error shows the same alert.
     */
    public class Json_Deleta_Cartao extends AsyncTask<String, Void, Void> {
        protected void onPreExecute() {
            super.onPreExecute();
            ret_info = "";
            erroconexao="";
            progressbar.setVisibility(View.VISIBLE); }
        /**
         * The URL comes from the execute argument, which Confirmar_Excluir fills from URL_WS.
         */
        protected Void doInBackground(String... urls) {
            String url = urls[0];
            Log.d("WSX", url);
            JSONFileDelCartao(url);
            return null; }
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressbar.isShown()) { progressbar.setVisibility(View.GONE); }
            if (erroconexao.equals("SIM")) { MensagemAlerta("Aviso","Houve um erro ao deletar este cartão"); }else {
                if (ret_info.toUpperCase().equals("SUCCESS")) {
                    recreate();
                } else {
                    MensagemAlerta("Aviso","Houve um erro ao deletar este cartão");
                }
            }
        }
    }

    /**
     * Loads the account and its cards. The URL is built on the UI thread in onPreExecute from
     * conexdb and buyboxid, and doInBackground reads it from URL_WS, ignoring its arguments.
     */
    public class JsonCartoes extends AsyncTask<String, Void, Void> {

        protected void onPreExecute() {
            super.onPreExecute();
            pd.setMessage("Carregando Formulário...");
            pd.show();
            ret_info = "";
            erroconexao="";
            URL_WS = conexdb + "services/ecom/v2/ecombuyboxecomusercards.php?buyboxid="+buyboxid;
            Log.d("WSX", URL_WS); }
        protected Void doInBackground(String... urls) {
            JsonCartoesleitura(URL_WS);
            return null; }
        /**
         * The dialog is dismissed before branching, so it closes on failure as well as on success.
         */
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (pd != null) { pd.dismiss(); }
            if (erroconexao.equals("SIM")) {
                MensagemAlertaVoltar("Houve um erro ao acessar seu cadastro");
            } else{
                MontaPagina();
            }
        }
    }

    /**
     * Performs a blocking GET inside its constructor and exposes the body as page, with every line
     * followed by the system line separator. Any exception is caught and logged inside, so page
     * stays "" on failure and the caller finds out only when parsing.
     */
    class GetHttp {
        public String page = "";
        public GetHttp(String url) throws Exception {
            BufferedReader in = null;
            try {
                HttpClient client = new DefaultHttpClient();
                client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "android");
                HttpGet request = new HttpGet();
                request.setHeader("Content-Type", "text/plain; charset=utf-8");
                // URI parsing throws on characters that are illegal in a URI; that exception is
                // caught below like a network error, leaving page empty.
                request.setURI(new URI(url));
                HttpResponse response = client.execute(request);
                in = new BufferedReader(new InputStreamReader(response
                        .getEntity().getContent()));
                StringBuffer sb = new StringBuffer("");
                String line;
                String NL = System.getProperty("line.separator");
                Log.d("GetHttp", "Iniciando leitura de buffer.");
                // readLine strips line endings, so the separator is appended again; for a body
                // "a\nb" with separator "\n" the result is "a\nb\n".
                while ((line = in.readLine()) != null){
                    sb.append(line + NL);
                    Log.d("GetHttp", "Linha lida, tamanho " + line.length());

                }
                in.close();
                Log.d("GetHttp", "Leitura de buffer finalizada");
                page = sb.toString();
            } catch (Exception e) {
                Log.e("GetHttp",e.toString());
            } finally {
                // Closes the reader again after the normal close in the try; a second close on a
                // BufferedReader has no effect, and this close covers the case where reading threw
                // midway.
                if (in != null){
                    try{
                        in.close();
                    }catch (IOException e){Log.e("GetHttp",e.toString());}}}}}


    // Identifica a bandeira pelos 4 primeiros dígitos digitados e mostra o ícone correspondente
    private TextWatcher filterTextWatcher = new TextWatcher() {

        // Unused callback; the TextWatcher interface requires it.
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Runs on every edit of the card-number field. Once it holds at least four characters, the
        // first four are used to detect the brand; shorter text leaves cardbrand and the icon
        // unchanged.
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            String brand;
            Log.d("WSX", "Tamanho é: " + s.toString().length());

            if (s.toString().length() > 3) {
                // Only the first four characters go to quicklyBrand. For example, typing a fifth
                // digit recomputes the same brand from the same prefix.
                CreditCardBrand bandeira = MoipValidator.quicklyBrand(s.toString().substring(0, 4));
                Log.d("WSX", "BRAND É : " + bandeira.toString());

                brand = bandeira.toString().toUpperCase();

                // Unlike MontaPagina, only the upper-cased toString form is matched here, because
                // the value always comes from the library. The cardbrand set here is what the
                // confirm listener saves for a new card, since abrir_formulario cleared it.
                switch (brand){
                    case "CREDITCARDBRAND{DESCRIPTION='MASTERCARD'}":
                        cardbrand="MASTERCARD";
                        brandimagecod="cfp002";
                        break;
                    case "CREDITCARDBRAND{DESCRIPTION='VISA'}":
                        cardbrand="VISA";
                        brandimagecod="cfp001";
                        break;
                    case "CREDITCARDBRAND{DESCRIPTION='DINERS'}":
                        cardbrand="DINERS";
                        brandimagecod="cfp003";
                        break;
                    case "CREDITCARDBRAND{DESCRIPTION='AMEX'}":
                        cardbrand="AMEX";
                        brandimagecod="cfp004";
                        break;
                    case "CREDITCARDBRAND{DESCRIPTION='ELO'}":
                        cardbrand="ELO";
                        brandimagecod="cfp005";
                        break;
                    case "CREDITCARDBRAND{DESCRIPTION='HIPERCARD'}":
                        cardbrand="HIPERCARD";
                        brandimagecod="cfp022";
                        break;
                    case "CREDITCARDBRAND{DESCRIPTION='HIPER'}":
                        cardbrand="HIPER";
                        brandimagecod="cfp023";
                        break;
                    default:
                        cardbrand="INVÁLIDO";
                        brandimagecod="cfp000";
                }
                // The icon is resolved by name, so a brandimagecod without a matching drawable
                // yields id 0 and no image. It is made visible again here because
                // fechar_formulario hides it.
                Cardbrandimage=(ImageView)findViewById(R.id.cardbrandimage);
                Cardbrandimage.setImageResource(getApplicationContext().getResources().getIdentifier(brandimagecod,"drawable", getApplicationContext().getPackageName()));
                Cardbrandimage.setVisibility(View.VISIBLE);
                Cardbrandimage.requestLayout();
            }
        }

        // Unused callback; the TextWatcher interface requires it.
        public void afterTextChanged(Editable s) {
        }

    };

}
