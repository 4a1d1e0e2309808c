/*
 * Lets a buyer pick one of the saved payment cards or type a new one, validates it with
 * MoipValidator, writes the choice into the local pedido_usuario table and then opens
 * EcomPedidoIdUser. onCreate reads the service base address (conexdb) and ecomuserid from the
 * local SQLite database before starting loadPageTask, whose URL depends on both. On a worker
 * thread, JSONFile fills the buyer fields and the parallel card arrays; MontaPagina then turns
 * them into up to three radio buttons on the UI thread. The radio handlers switch between
 * abrir_formulario and fechar_formulario, which set novocartao, the flag the submit button reads.
 * Deleting a card goes through Confirmar_Excluir and Json_Deleta_Cartao, which recreates the
 * activity on success so the list is fetched again.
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
import android.util.Base64;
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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Screen state lives in plain fields shared by the UI callbacks and the background tasks. JSONFile
 * writes them on a worker thread, and they are read only afterwards, from onPostExecute on the UI
 * thread.
 */
public class EcomPagtoOnlineForm extends Activity {

    /**
     * Address of the next request. loadPageTask.onPreExecute sets it to the lookup address, and
     * onDelButtonClicked replaces it with a delete address that Confirmar_Excluir hands to
     * Json_Deleta_Cartao when the user confirms.
     */
    private String URL_WS;
    /**
     * Filled in onCreate only when pedido_usuario has exactly one row; otherwise it keeps the
     * value 0, which is still placed in both the lookup URL and the delete URLs.
     */
    int ecomuserid;
    /**
     * Read from the starting intent (default 0), sent to the lookup service and passed on to
     * EcomPedidoIdUser.
     */
    int lojaid;
    /**
     * Name of a drawable resource; it is resolved by name through getIdentifier, not through an R
     * constant.
     */
    String brandimagecod ;

    private ProgressDialog pd;
    /**
     * Raw response body produced by GetHttp, parsed by JSONFile or JSONFileDelCartao.
     */
    private String page;

    protected TextView Temp;
    protected TextView Temp1;
    protected TextView Temp2;
    protected TextView Temp3;
    /**
     * Reused for whichever radio button is being set up at the moment; after MontaPagina it points
     * at the last button it touched.
     */
    RadioButton bTemp1;
    Button button;
    /**
     * "SIM" while the new-card form is open and "NÃO" while a saved card is chosen. It is set only
     * by abrir_formulario and fechar_formulario, and the submit handler reads it to decide how
     * much to validate.
     */
    String novocartao;
    /**
     * For a new card, this holds the full typed number. For a saved card, it holds the last-4
     * value taken from clast4. Both forms are masked the same way before being stored.
     */
    String cardnumber;
    String documentnumber;
    String documenttype;
    String expirationmonth;
    String expirationyear;
    String fullname;
    String birthdate;
    String billingaddress;
    CheckBox doc1_checkbox;
    CheckBox doc2_checkbox;
    ProgressBar progressbar;
    ImageView Cardbrandimage;

    String avisogeral="";
    String cartaoexcluir="";
    String cardfirst4;
    String cardlast4;
    String cardbrand;
    /**
     * Server id of the chosen saved card, stored as cartaomoipid; it stays empty unless a saved
     * card has been selected.
     */
    String cardmoipid="";
    String moip_id_cliente="";
    String nomebanco = "MiveRio";
    SQLiteDatabase bancodados = null;
    Cursor cursor;
    String userid;
    /**
     * Card count parsed from the "regs" field; it decides which MontaPagina branch runs and how
     * many radio slots are filled.
     */
    int n;
    String texto="";
    String nome,email,phonecountrycode,phoneareacode,phonenumber,regs;
    String dadoscartao = "";
    protected TextView tvecomuserref;
    protected TextView tvavisogeral;
    String acaoseguinte;
    String identidade;
    String origem;
    /**
     * cnumber through creditcardmoipid are parallel arrays of length n, so index i describes the
     * same saved card in every one of them.
     */
    String[] cnumber;
    String[] clast4;
    String[] cfirst4;
    String[] cbrand;
    String[] cexpirationmonth;
    String[] cexpirationyear;
    String[] cfullname;
    String[] cbillingaddress;
    String[] creditcardmoipid;

    String activity_origem = "EcomPagtoOnlineForm";
    String ret_info="";
    /**
     * Set to "SIM" by JSONFile or JSONFileDelCartao on any exception. Each task's onPreExecute
     * clears it first, so an earlier failure does not carry into the next request.
     */
    String erroconexao="";
    String erro="";
    String sit,sitobs;
    String retornomoip="SEM RETORNO" ;
    /**
     * Prefix of every service URL, read from the config table. If that read fails it stays empty,
     * and the URLs then begin directly with services/ecom/.
     */
    String conexdb="";
    String msgerrodebug;
    String msgadm;
    String msgaviso;

    /**
     * Order matters here. conexdb and ecomuserid must be read before loadPageTask starts, because
     * its onPreExecute builds the lookup URL from them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecompagtoonlineform);

        setTitle(" Carregando ...");
        progressbar = findViewById(R.id.loadingBar);
        Log.e("WSX","********************* EcomPagtoOnlineForm");

        Intent intent = getIntent();
        // lojaid falls back to 0 when the extra is absent; userid is null in that case. Both are
        // only passed through to the next activity.
        lojaid = intent.getIntExtra("lojaid", 0);
        userid = intent.getStringExtra("userid");

        Log.d("WSX", "Origem: NÃO É NECESSÁRIO");
        Log.d("WSX", "recheck_frete: NÃO É NECESSÁRIO");

        msgerrodebug = getResources().getString(R.string.msgerrodebug);

        try {
            // Each read opens the database and closes it in finally, so no handle is held while
            // the network task runs.
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            // On an empty config table moveToFirst returns false and getString throws. The catch
            // only logs this, so the screen goes on with an empty conexdb.
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        } catch (Exception erro) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        }finally{bancodados.close();}



        EditText ecard = findViewById(R.id.cartaonumero);
        ecard.addTextChangedListener(filterTextWatcher);

        // Relaxes the StrictMode thread policy for the UI thread, so no disk or network check on
        // this thread is reported as a violation.
        StrictMode.ThreadPolicy policy2 = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy2);

        try {
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select ecomuserid from pedido_usuario", null);
            // The buyer id is taken only when exactly one row exists. With zero or several rows,
            // ecomuserid keeps its default.
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                ecomuserid = cursor.getInt(cursor.getColumnIndexOrThrow("ecomuserid"));
            }
        }catch(Exception e){
            // Shows a dialog whose OK button calls onBackPressed. The next lines still run, so
            // loadPageTask starts behind the dialog.
            MensagemAlertaVoltar("Houve um erro ao buscar os dados do comprador.");
        }finally{bancodados.close();}


        new loadPageTask().execute();

    }

    /**
     * Runs on the UI thread from loadPageTask.onPostExecute, after JSONFile has filled n and the
     * card arrays. It fills one radio slot per card for indices 0 to 2, plus the always-visible
     * "new card" option.
     */
    public void MontaPagina(){

        tvecomuserref = (TextView) findViewById(R.id.ecomuserref);
        tvecomuserref.setText(String.valueOf(ecomuserid));

        // The notice is made visible only when the service sent text for it. The two lines after
        // this block set the text in either case and leave the layout's own visibility unchanged.
        if(!avisogeral.equals("")){
            tvavisogeral  = (TextView) findViewById(R.id.avisogeral);
            tvavisogeral.setVisibility(View.VISIBLE);
            tvavisogeral.setText(avisogeral);
        }

        tvavisogeral  = (TextView) findViewById(R.id.avisogeral);
        tvavisogeral.setText(avisogeral);

        // bt_card4 is the "insert a card" option. It is shown whatever the card count, so the user
        // can always switch to a new card.
        bTemp1 = (RadioButton) findViewById(R.id.bt_card4);
        bTemp1.setText("Inserir um cartão");
        bTemp1.setVisibility(View.VISIBLE);

        // The first card's details are copied into the selection fields up front, so that when n
        // is 1 they are ready for the automatic selection below.
        if(n> 0){

            cardmoipid=creditcardmoipid[0];
            expirationmonth=cexpirationmonth[0];
            expirationyear=cexpirationyear[0];
            fullname=cfullname[0];
            billingaddress=cbillingaddress[0];
            cardnumber=cnumber[0];
            cardlast4=clast4[0];
            cardfirst4=cfirst4[0];
            cardbrand=cbrand[0];

            Log.d("WSX----1"," cardbrand: "+cardbrand);

            Log.d("WSX", "cartão : " + cardlast4);
            String textocartao=" **** "+cardlast4;

            Temp1  = (TextView) findViewById(R.id.texto_cartoes);
            Temp1.setVisibility(View.VISIBLE);

            bTemp1 = (RadioButton) findViewById(R.id.bt_card1);
            bTemp1.setText(textocartao);
            bTemp1.setVisibility(View.VISIBLE);

            ((ImageButton) findViewById(R.id.bt_card1x)).setVisibility(View.VISIBLE);

            Log.d("WSX", "brand vindo do site: " + cardbrand);
            Log.d("WSX", "primeiros 4 vindo do site: " + cardfirst4);

            // When the server sends an empty brand, it is derived from the first four digits. The
            // upper-cased toString of the resulting CreditCardBrand is what the second label of
            // each case pair below matches.
            if(cardbrand.equals("")){

                CreditCardBrand cardBrand = MoipValidator.quicklyBrand(cardfirst4);
                cardbrand = cardBrand.toString().toUpperCase();
                Log.d("WSX", "brand pelos 4 primeiros moip quicly: " + cardbrand);
                Log.d("WSX", "brand pelo moip: " + cardbrand);

            }

            Log.d("WSX", "brand agora é: " + cardbrand);

            // Turns either form of the brand into its plain name and sets the matching drawable to
            // the left of the radio text. For example, "MASTERCARD" from the server stays
            // "MASTERCARD" and gets cfp002. Any unknown text becomes "INVÁLIDO" with cfp000.
            switch(cardbrand){
                case "VISA":
                case "CREDITCARDBRAND{DESCRIPTION='VISA'}":
                    cardbrand = "VISA";
                    bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp001, 0, 0, 0);
                    break;
                case "MASTERCARD":
                case "CREDITCARDBRAND{DESCRIPTION='MASTERCARD'}":
                    cardbrand = "MASTERCARD";
                    bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp002, 0, 0, 0);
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
                case "HIPER":
                case "CREDITCARDBRAND{DESCRIPTION='HIPER'}":
                    bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp023, 0, 0, 0);
                    cardbrand = "HIPER";
                    break;
                case "HIPERCARD":
                case "CREDITCARDBRAND{DESCRIPTION='HIPERCARD'}":
                    bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp022, 0, 0, 0);
                    cardbrand = "HIPERCARD";
                    break;

                default:
                    cardbrand = "INVÁLIDO";
                    bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp000, 0, 0, 0);
                    break;
            }

            Log.d("WSX", "cardbrand : " + cardbrand);

            // With a single card it is checked automatically and the form collapses to the CVV
            // field. cardnumber takes the last-4 value, and cardbrand goes back to the server
            // value cbrand[0], not the name the switch produced.
            if(n==1){
                bTemp1.setChecked(true);
                cardmoipid=creditcardmoipid[0];
                cardnumber=clast4[0];
                cardbrand=cbrand[0];
                expirationmonth=cexpirationmonth[0];
                expirationyear=cexpirationyear[0];
                fullname=cfullname[0];
                billingaddress=cbillingaddress[0];
                fechar_formulario();
            }
            // cardnumber, cardfirst4, cardlast4 and cardbrand are reused as scratch space for
            // drawing the second slot. With two or more cards nothing is checked, so these fields
            // hold the last slot drawn until the user taps an option.
            if(n>1){
                cardnumber = cnumber[1];
                cardfirst4 = cfirst4[1];
                cardlast4 = clast4[1];
                cardbrand = cbrand[1];

                Log.d("WSX----2"," cardbrand: "+cardbrand);

                Log.d("WSX", "cartão : " + cardlast4);
                textocartao=" **** "+cardlast4;
                bTemp1 = (RadioButton) findViewById(R.id.bt_card2);
                bTemp1.setText(textocartao);
                bTemp1.setVisibility(View.VISIBLE);

                ((ImageButton) findViewById(R.id.bt_card2x)).setVisibility(View.VISIBLE);

                // The same brand fallback and drawable choice as for the first slot, applied to
                // the second card's button.
                if(cardbrand.equals("")){
                    CreditCardBrand cardBrand = MoipValidator.quicklyBrand(cardfirst4);
                    cardbrand = cardBrand.toString().toUpperCase();
                    Log.d("WSX", "brand pelos 4 primeiros moip quicly: " + cardbrand);
                    Log.d("WSX", "brand pelo moip: " + cardbrand);
                }

                Log.d("WSX", "brand agora é: " + cardbrand);

                switch(cardbrand){
                    case "VISA":
                    case "CREDITCARDBRAND{DESCRIPTION='VISA'}":
                        cardbrand = "VISA";
                        bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp001, 0, 0, 0);
                        break;
                    case "MASTERCARD":
                    case "CREDITCARDBRAND{DESCRIPTION='MASTERCARD'}":
                        cardbrand = "MASTERCARD";
                        bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp002, 0, 0, 0);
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
                    case "HIPER":
                    case "CREDITCARDBRAND{DESCRIPTION='HIPER'}":
                        bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp023, 0, 0, 0);
                        cardbrand = "HIPER";
                        break;
                    case "HIPERCARD":
                    case "CREDITCARDBRAND{DESCRIPTION='HIPERCARD'}":
                        bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp022, 0, 0, 0);
                        cardbrand = "HIPERCARD";
                        break;

                    default:
                        cardbrand = "INVÁLIDO";
                        bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp000, 0, 0, 0);
                        break;
                }

                Log.d("WSX", "cardbrand : " + cardbrand);

            }
            // Third and last slot. Cards at index 3 or above get no radio button, although
            // JSONFile still stores them.
            if(n>2){
                cardnumber=cnumber[2];
                cardfirst4=cfirst4[2];
                cardlast4=clast4[2];
                cardbrand=cbrand[2];

                Log.d("WSX----3"," cardbrand: "+cardbrand);

                Log.d("WSX", "cartão primeiros 4 : " + cardfirst4);
                textocartao=" **** "+cardlast4;
                bTemp1 = (RadioButton) findViewById(R.id.bt_card3);
                bTemp1 = (RadioButton) findViewById(R.id.bt_card3);
                bTemp1.setText(textocartao);
                bTemp1.setVisibility(View.VISIBLE);

                ((ImageButton) findViewById(R.id.bt_card3x)).setVisibility(View.VISIBLE);

                if(cardbrand.equals("")) {
                    CreditCardBrand cardBrand = MoipValidator.quicklyBrand(cardfirst4);
                    cardbrand = cardBrand.toString().toUpperCase();
                    Log.d("WSX----3", "brand pelos 4 primeiros moip quicly: " + cardbrand);
                    Log.d("WSX", "brand pelo moip: " + cardbrand);
                }

                Log.d("WSX", "brand agora é: " + cardbrand);

                // The same brand normalisation as in the other slots, setting the drawable on
                // bt_card3.
                switch(cardbrand){
                    case "VISA":
                    case "CREDITCARDBRAND{DESCRIPTION='VISA'}":
                        cardbrand = "VISA";
                        bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp001, 0, 0, 0);
                        break;
                    case "MASTERCARD":
                    case "CREDITCARDBRAND{DESCRIPTION='MASTERCARD'}":
                        cardbrand = "MASTERCARD";
                        bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp002, 0, 0, 0);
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
                    case "HIPER":
                    case "CREDITCARDBRAND{DESCRIPTION='HIPER'}":
                        bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp023, 0, 0, 0);
                        cardbrand = "HIPER";
                        break;
                    case "HIPERCARD":
                    case "CREDITCARDBRAND{DESCRIPTION='HIPERCARD'}":
                        bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp022, 0, 0, 0);
                        cardbrand = "HIPERCARD";
                        break;
                    default:
                        cardbrand = "INVÁLIDO";
                        bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp000, 0, 0, 0);
                        break;
                }
            }
        }else{
            // With no saved cards (regs "0"), the new-card option is checked and the full form is
            // opened at once.
            bTemp1 = (RadioButton) findViewById(R.id.bt_card4);
            bTemp1.setChecked(true);
            abrir_formulario();
        }
        // The submit listener is attached only after one of the branches above has laid out the
        // form.
        addListenerOnButton();

    }

    /**
     * Keeps the CPF and CNPJ boxes mutually exclusive. Checking CPF unchecks CNPJ and sets
     * documenttype; unchecking CPF changes nothing.
     */
    public void checkbox_clicked_cpf(View v) {

        doc1_checkbox = (CheckBox) findViewById(R.id.checkBoxCPF);
        doc2_checkbox = (CheckBox) findViewById(R.id.checkBoxCNPJ);

        if (doc1_checkbox.isChecked()) {
            documenttype = "CPF";
            doc2_checkbox.setChecked(false);
        }
    }

    /**
     * Mirror of checkbox_clicked_cpf for the CNPJ box.
     */
    public void checkbox_clicked_cnpj(View v) {

        doc1_checkbox = (CheckBox) findViewById(R.id.checkBoxCPF);
        doc2_checkbox = (CheckBox) findViewById(R.id.checkBoxCNPJ);

        if (doc2_checkbox.isChecked()) {
            documenttype = "CNPJ";
            doc1_checkbox.setChecked(false);
        }
    }

    /**
     * Submit flow. The checks lower valido one after another, and each failure opens its own
     * dialog, so several alerts can stack up. Only when every check passes is the choice written
     * to SQLite and the next screen opened.
     */
    public void addListenerOnButton() {
        button = (Button) findViewById(R.id.button);

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                int valido = 1;

                // A new card is validated in full here. A saved card skips straight to the CVV
                // check, since its number and expiry came from the server.
                if (novocartao.equals("SIM")) {

                    Temp1  = (TextView) findViewById(R.id.cartaonumero);
                    cardnumber = Temp1.getText().toString();

                    Temp1  = (TextView) findViewById(R.id.nome);
                    fullname = Temp1.getText().toString();

                    // The birth date is built as year-month-day, with month and day padded to two
                    // digits. For example, year "1990", month "7" and day "3" give "1990-07-03".
                    Temp3 = (TextView) findViewById(R.id.datanascano);
                    birthdate = Temp3.getText().toString();

                    Temp2 = (TextView) findViewById(R.id.datanascmes);
                    String TempX = Temp2.getText().toString();
                    if (TempX.length() == 1) {
                        TempX = "0" + TempX;
                    }
                    birthdate = birthdate + "-" + TempX;

                    Temp1 = (TextView) findViewById(R.id.datanascdia);
                    TempX = Temp1.getText().toString();
                    if (TempX.length() == 1) {
                        TempX = "0" + TempX;
                    }
                    birthdate = birthdate + "-" + TempX;

                    Temp1  = (TextView) findViewById(R.id.documento);
                    documentnumber = Temp1.getText().toString();

                    // The CNPJ box itself is not read here, so leaving both boxes unchecked
                    // records "CNPJ".
                    doc1_checkbox = (CheckBox) findViewById(R.id.checkBoxCPF);
                    if (doc1_checkbox.isChecked()) {
                        documenttype = "CPF";
                    }else{
                        documenttype = "CNPJ";
                    }

                    Temp1  = (TextView) findViewById(R.id.expirationmonth);
                    expirationmonth = Temp1.getText().toString();

                    Temp1  = (TextView) findViewById(R.id.expirationyear);
                    expirationyear = Temp1.getText().toString();

                    boolean validCreditCard = MoipValidator.isValidCreditCard(cardnumber);
                    if (validCreditCard == false) {
                        MensagemAlerta("ATENÇÃO", "O número do cartão informado não é válido.");
                        valido = 0;
                    }

                    boolean validMonth = MoipValidator.isValidMonth(expirationmonth);
                    if (validMonth == false) {
                        MensagemAlerta("ATENÇÃO", "O mês de validade não é válido.");
                        valido = 0;
                    }

                    boolean validYear = MoipValidator.isValidYear(expirationyear);
                    if (validYear == false) {
                        MensagemAlerta("ATENÇÃO", "O ano de validade não é válido.");
                        valido = 0;
                    }

                    Log.d("WSX","valido cartao: "+MoipValidator.isValidCreditCard(cardnumber));

                }

                // The CVV is validated on both paths, saved card or new card.
                Temp1  = (TextView) findViewById(R.id.cvv);
                String cvv = Temp1.getText().toString();

                boolean validcvc = MoipValidator.isValidCVC(cvv);
                if (validcvc == false) {
                    MensagemAlerta("ATENÇÃO", "O código de segurança não é válido.");
                    valido = 0;
                }

                if (valido == 1) {
                    try {

                        // The UPDATE has no WHERE clause, so it writes to every row of
                        // pedido_usuario, the table onCreate expects to hold a single row. Values
                        // are bound through the Object array in the same order as the column list.
                        bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
                        String sql = "UPDATE pedido_usuario SET cartaomoipid=?,"
                                + "moip_id_cliente=?,"
                                + "cartaobrand=?,"
                                + "cartaonovo=?,"
                                + "ecomusernome=?,"
                                + "ecomuseremail=?,"
                                + "phonenumber=?,"
                                + "phoneareacode=?,"
                                + "phonecountrycode=?,"
                                + "datanasc=?,"
                                + "cartaoname=?,"
                                + "cartaonumber=?,"
                                + "cartaoexpmonth=?,"
                                + "cartaoexpyear=?,"
                                + "cartaodoc=?,"
                                + "cartaotype=?,"
                                + "cartaocvv=?";

                                Log.d("WSX ",sql);
                                Log.d("WSX ","cartaomoipid "+cardmoipid);
                                Log.d("WSX ","moip_id_cliente "+moip_id_cliente);
                                Log.d("WSX ","cartaobrand "+cardbrand);
                                Log.d("WSX ","cartaonovo "+novocartao);
                                Log.d("WSX ","ecomusernome "+nome);
                                Log.d("WSX ","ecomuseremail "+email);
                                Log.d("WSX ","phonenumber "+phonenumber);
                                Log.d("WSX ","phoneareacode "+phoneareacode);
                                Log.d("WSX ","phonecountrycode "+phonecountrycode);
                                Log.d("WSX ","cartaotype "+documenttype);

                        // do cartão só ficam os 4 primeiros e os 4 últimos dígitos; o CVV não é gravado
                        bancodados.execSQL(sql, new Object[]{cardmoipid, moip_id_cliente, cardbrand, novocartao,
                                nome, email.toLowerCase(), phonenumber, phoneareacode, phonecountrycode, birthdate,
                                fullname.toUpperCase(), cardnumber.replaceAll("(?<=.{4}).(?=.{4})", "*"), expirationmonth, expirationyear, documentnumber,
                                documenttype, ""});

                        // The screen moves on only after the update has succeeded; any failure
                        // goes to the catch and keeps the user here.
                        PedidoIdUser();
                    } catch (Exception erro) {
                        MensagemAlerta("Erro", "Não foi possível registrar a forma de pagamento.");
                    }
                }
            }
        });
    }


    /**
     * Encodes the text as UTF-8 and then as Base64 with the DEFAULT flag, which wraps lines and
     * ends the result with a newline. Because the encoding sits in finally, a charset failure
     * still returns the encoding of an empty array.
     */
    private String encodeString(String value) {

        String result = "";
        byte[] data = new byte[0];
        try {
            data = value.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("WSX erro ", "1");

        } finally {
            result = Base64.encodeToString(data, Base64.DEFAULT);
        }

        return result;
    }

    /**
     * Reverses encodeString. Only the charset exception is caught, so malformed Base64 throws
     * IllegalArgumentException out of this method.
     */
    private String decodeString(String value) {

        byte[] data = Base64.decode(value, Base64.DEFAULT);
        String result = "";
        try {
            result = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * finish() only marks this activity to close, so startActivity still launches
     * EcomPedidoIdUser, and the back button then skips this screen. lojaid and userid are
     * forwarded unchanged.
     */
    public void PedidoIdUser(){
        finish();
        try {
            Intent intent = new Intent(EcomPagtoOnlineForm.this, EcomPedidoIdUser.class);
            intent.setAction("android.intent.action.MAIN");
            intent.putExtra("lojaid", lojaid);
            intent.putExtra("userid", userid);
            startActivity(intent);
        }catch (Exception erro){
            MensagemAlerta("Erro", "Erro ao abrir." + erro);
        }
    }

    /**
     * Live brand preview for the card number field. On each change with at least four characters,
     * the first four are sent to quicklyBrand, and the brand name and image code are updated.
     */
    private TextWatcher filterTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

            String digitado = s.toString();

            Log.d("WSX","Tamanho é: "+digitado.length());

            // With fewer than four characters nothing changes, so the image keeps whatever the
            // last longer input or abrir_formulario set.
            if(digitado.length()>3){

                CreditCardBrand cardBrand = MoipValidator.quicklyBrand(s.toString().substring(0, 4));
                Log.d("WSX","BRAND É : "+cardBrand.toString());
                String cardBrandstr = cardBrand.toString().toUpperCase();
                // Unlike the switch in MontaPagina, only the toString form is matched here,
                // because the value always comes from quicklyBrand.
                switch(cardBrandstr){
                    case "CREDITCARDBRAND{DESCRIPTION='VISA'}":
                        cardbrand = "VISA";
                        brandimagecod="cfp001";
                        break;
                    case "CREDITCARDBRAND{DESCRIPTION='MASTERCARD'}":
                        cardbrand = "MASTERCARD";
                        brandimagecod="cfp002";
                        break;
                    case "CREDITCARDBRAND{DESCRIPTION='DINERS'}":
                        cardbrand = "DINERS";
                        brandimagecod="cfp003";
                        break;
                    case "CREDITCARDBRAND{DESCRIPTION='AMEX'}":
                        cardbrand = "AMEX";
                        brandimagecod="cfp004";
                        break;
                    case "CREDITCARDBRAND{DESCRIPTION='ELO'}":
                        cardbrand = "ELO";
                        brandimagecod="cfp005";
                        break;
                    case "CREDITCARDBRAND{DESCRIPTION='HIPER'}":
                        brandimagecod="cfp023";
                        cardbrand = "HIPER";
                        break;
                    case "CREDITCARDBRAND{DESCRIPTION='HIPERCARD'}":
                        brandimagecod="cfp022";
                        cardbrand = "HIPERCARD";
                        break;
                    default:
                        cardbrand = "INVÁLIDO";
                        brandimagecod="cfp000";
                        break;
                }
                Cardbrandimage = (ImageView) findViewById(R.id.cardbrandimage);
                // The image is resolved by name at run time. For example, "cfp001" becomes the
                // drawable of that name in this package.
                Cardbrandimage.setImageResource(getApplicationContext().getResources().getIdentifier(brandimagecod,"drawable", getApplicationContext().getPackageName()));
                Cardbrandimage.setVisibility(View.VISIBLE);
                Cardbrandimage.requestLayout();
            }



        }
    };

    /**
     * Runs on loadPageTask's worker thread. It expects an object holding a "retorno" array whose
     * element 0 carries the buyer fields, regs and ret_info, and in which every element i carries
     * card i. Any parse, missing-key or number error ends in the catch with erroconexao set to
     * "SIM".
     */
    private void JSONFile(String url){
        try {

            page = new GetHttp(url).page;

            // An empty page from a failed GetHttp makes this constructor throw, which is how a
            // network failure reaches the erroconexao flag.
            final JSONObject json = new JSONObject(new JSONTokener(page));
            final JSONArray retorno = json.getJSONArray("retorno");
            // getString on an object element returns its JSON text, which is then parsed again
            // into a JSONObject.
            JSONObject jsonChildNode = new JSONObject(new JSONTokener(retorno.getString(0)));
            moip_id_cliente = jsonChildNode.getString("moip_id_cliente");
            phonecountrycode = jsonChildNode.getString("phonecountrycode");
            phoneareacode = jsonChildNode.getString("phoneareacode");
            phonenumber = jsonChildNode.getString("phonenumber");
            email = jsonChildNode.getString("email");
            nome = jsonChildNode.getString("nome");
            birthdate = jsonChildNode.getString("birthdate");
            avisogeral = jsonChildNode.getString("avisogeral");
            documentnumber = jsonChildNode.getString("documentnumber");
            documenttype = jsonChildNode.getString("documenttype");
            regs = jsonChildNode.getString("regs");
            // regs must be a decimal integer; anything else throws NumberFormatException and is
            // treated as a connection error.
            n=Integer.valueOf( regs );
            Log.d("WSX num de cartoes ",":"+n);
            ret_info = jsonChildNode.getString("ret_info");

            // With regs "0" the arrays are never allocated, and MontaPagina takes its no-card
            // branch.
            if(!regs.equals("0")){
                cnumber = new String[n];
                clast4 = new String[n];
                cfirst4 = new String[n];
                creditcardmoipid= new String[n];
                cbrand= new String[n];
                cexpirationmonth= new String[n];
                cexpirationyear= new String[n];
                cfullname= new String[n];
                cbillingaddress= new String[n];

                // The loop runs over retorno.length(), but the arrays have length n. If retorno
                // has more elements than regs, the write throws and the whole load counts as
                // failed; if it has fewer, the extra slots stay null.
                for (int i = 0; i < retorno.length(); i++) {
                    JSONObject jObject = new JSONObject(new JSONTokener(retorno.getString(i)));
                    cnumber[i] = jObject.getString("number");
                    clast4[i] = jObject.getString("last4");
                    cfirst4[i] = jObject.getString("first4");
                    creditcardmoipid[i] = jObject.getString("creditcardmoipid");
                    Log.d("WSX CARTÃO ",":"+i+" "+cfirst4[i]+"****"+clast4[i]);
                    cbrand[i]= jObject.getString("brand");
                    cexpirationmonth[i] = jObject.getString("brand");
                    cexpirationmonth[i] = jObject.getString("expirationmonth");
                    cexpirationyear[i] = jObject.getString("expirationyear");
                    cfullname[i] = jObject.getString("fullname");
                    cbillingaddress[i] = jObject.getString("billingaddress");
                }
            }
            Log.d("WS","Sincronizado com sucesso");

        } catch (Exception erro) {
            Log.d("WSX","ERRO JSON "+erro.toString());
            erroconexao = "SIM";
        }
    }

    /**
     * Same envelope as JSONFile, but only ret_info is read from element 0. Json_Deleta_Cartao
     * compares it with "SUCCESS".
     */
    private void JSONFileDelCartao(String url){
        try {

            page = new GetHttp(url).page;

            final JSONObject json = new JSONObject(new JSONTokener(page));
            final JSONArray retorno = json.getJSONArray("retorno");
            JSONObject jsonChildNode = new JSONObject(new JSONTokener(retorno.getString(0)));

            ret_info = jsonChildNode.getString("ret_info");

            Log.d("WSX","Sincronizado com sucesso");

        } catch (Exception erro) {
            Log.d("WSX","ERRO JSON DEL CARTAO "+erro.toString());
            erroconexao = "SIM";
        }
    }

    /**
     * Handler for the three delete buttons. It builds the delete URL from the card's
     * creditcardmoipid and stores the last four digits for the prompt. Nothing is sent until the
     * user confirms in Confirmar_Excluir.
     */
    public void onDelButtonClicked(View v) {

        switch (v.getId()) {
            case R.id.bt_card1x:
                URL_WS = conexdb+"services/ecom/ret_pagtoonline_del_card.php?ecomuserid="+ecomuserid+"&card="+creditcardmoipid[0];
                cartaoexcluir= clast4[0];
                Log.e("WSXX saiu", URL_WS+"fim");
                Confirmar_Excluir();
                break;
            case R.id.bt_card2x:
                URL_WS = conexdb+"services/ecom/ret_pagtoonline_del_card.php?ecomuserid="+ecomuserid+"&card="+creditcardmoipid[1];
                cartaoexcluir= clast4[1];
                Log.e("WSXX saiu", URL_WS+"fim");
                Confirmar_Excluir();
                break;
            case R.id.bt_card3x:
                URL_WS = conexdb+"services/ecom/ret_pagtoonline_del_card.php?ecomuserid="+ecomuserid+"&card="+creditcardmoipid[2];
                cartaoexcluir= clast4[2];
                Log.e("WSXX saiu", URL_WS+"fim");
                Confirmar_Excluir();
                break;
            default:
                break;
        }
    }

    /**
     * The positive button starts Json_Deleta_Cartao with URL_WS as it stands at click time, which
     * is the value onDelButtonClicked just set. The negative button only closes the dialog.
     */
    public void Confirmar_Excluir(){

        AlertDialog.Builder alert = new AlertDialog.Builder(EcomPagtoOnlineForm.this,R.style.EcomStyledDialog);
        alert.setTitle("Aviso");
        alert.setMessage("Você quer excluir o cartão de final "+cartaoexcluir+" do seu cadastro ?");
        alert.setIcon(R.drawable.ecomalerta);

        //define o botão como positivo e atribui uma ação a partir do clique
        alert.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                new Json_Deleta_Cartao().execute(URL_WS);
            }
        });
        //define o botão como negativo
        alert.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alert.show();
    }

    /**
     * Makes the four options exclusive by unchecking the other three by hand. It then loads the
     * chosen card's fields from the parallel arrays. For example, tapping bt_card2 sets cardmoipid
     * to creditcardmoipid[1] and collapses the form to the CVV field.
     */
    public void onRadioButtonClicked(View v) {

        boolean checked = ((RadioButton) v).isChecked();
        // Check which radio button was clicked
        switch (v.getId()) {
            case R.id.bt_card1:
                bTemp1 = (RadioButton) findViewById(R.id.bt_card4);
                bTemp1.setChecked(false);
                bTemp1 = (RadioButton) findViewById(R.id.bt_card2);
                bTemp1.setChecked(false);
                bTemp1 = (RadioButton) findViewById(R.id.bt_card3);
                bTemp1.setChecked(false);
                // cardnumber takes the last-4 value only when the button ended up checked; the
                // other fields are copied in any case.
                if (checked) {
                    cardnumber=clast4[0];
                }
                cardbrand=cbrand[0];
                cardmoipid=creditcardmoipid[0];
                expirationmonth=cexpirationmonth[0];
                expirationyear=cexpirationyear[0];
                fullname=cfullname[0];
                billingaddress=cbillingaddress[0];
                Log.d("WSX cartao selecionado", cardnumber+" "+cardbrand);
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
                    cardnumber=clast4[1];
                }
                cardbrand=cbrand[1];
                cardmoipid=creditcardmoipid[1];
                expirationmonth=cexpirationmonth[1];
                expirationyear=cexpirationyear[1];
                fullname=cfullname[1];
                billingaddress=cbillingaddress[1];
                Log.d("WSX cartao selecionado", cardnumber+" "+cardbrand);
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
                    cardnumber=clast4[2];
                }
                cardbrand=cbrand[2];
                cardmoipid=creditcardmoipid[2];
                expirationmonth=cexpirationmonth[2];
                expirationyear=cexpirationyear[2];
                fullname=cfullname[2];
                billingaddress=cbillingaddress[2];
                Log.d("WSX cartao selecionado", cardnumber+" "+cardbrand);
                fechar_formulario();
                break;
            case R.id.bt_card4:
                bTemp1 = (RadioButton) findViewById(R.id.bt_card1);
                bTemp1.setChecked(false);
                bTemp1 = (RadioButton) findViewById(R.id.bt_card2);
                bTemp1.setChecked(false);
                bTemp1 = (RadioButton) findViewById(R.id.bt_card3);
                bTemp1.setChecked(false);
                // Choosing the new-card option opens the full form, which also clears cardnumber
                // and cardbrand.
                if (checked) {
                    abrir_formulario();
                }
                break;
        }
    }

    /**
     * Puts the screen in new-card mode. It sets novocartao to "SIM", empties the number and CVV
     * fields, shows every card field, and resets the brand image to cfp000 until four digits are
     * typed.
     */
    public void abrir_formulario(){
        novocartao="SIM";
        cardnumber="";
        cardbrand="";

        Temp1  = (TextView) findViewById(R.id.leg_nome);
        Temp1.setVisibility(View.VISIBLE);

        Temp1  = (TextView) findViewById(R.id.nome);
        Temp1.setVisibility(View.VISIBLE);
        Temp1.requestFocus();

        Temp1  = (TextView) findViewById(R.id.leg_cartaonumero);
        Temp1.setVisibility(View.VISIBLE);

        Temp1  = (TextView) findViewById(R.id.cartaonumero);
        Temp1.setText("");
        Temp1.setVisibility(View.VISIBLE);

        Temp1  = (TextView) findViewById(R.id.leg_datanasc);
        Temp1.setVisibility(View.VISIBLE);

        Temp1  = (TextView) findViewById(R.id.datanascdia);
        Temp1.setVisibility(View.VISIBLE);

        Temp1  = (TextView) findViewById(R.id.datanascmes);
        Temp1.setVisibility(View.VISIBLE);

        Temp1  = (TextView) findViewById(R.id.datanascano);
        Temp1.setVisibility(View.VISIBLE);

        Temp1  = (TextView) findViewById(R.id.leg_datanascdia);
        Temp1.setVisibility(View.VISIBLE);

        Temp1  = (TextView) findViewById(R.id.leg_datanascmes);
        Temp1.setVisibility(View.VISIBLE);

        Temp1  = (TextView) findViewById(R.id.leg_datanascano);
        Temp1.setVisibility(View.VISIBLE);

        Temp1  = (TextView) findViewById(R.id.leg_expiration);
        Temp1.setVisibility(View.VISIBLE);

        Temp1  = (TextView) findViewById(R.id.leg_expirationmonth);
        Temp1.setVisibility(View.VISIBLE);

        Temp1  = (TextView) findViewById(R.id.expirationmonth);
        Temp1.setVisibility(View.VISIBLE);

        Temp1  = (TextView) findViewById(R.id.leg_expirationyear);
        Temp1.setVisibility(View.VISIBLE);

        Temp1  = (TextView) findViewById(R.id.expirationyear);
        Temp1.setVisibility(View.VISIBLE);

        Temp1  = (TextView) findViewById(R.id.leg_cvv);
        Temp1.setVisibility(View.VISIBLE);

        Temp1  = (TextView) findViewById(R.id.cvv);
        Temp1.setText("");
        Temp1.setVisibility(View.VISIBLE);

        Temp1  = (TextView) findViewById(R.id.leg_doc);
        Temp1.setVisibility(View.VISIBLE);


        // The checkboxes are handled as TextView here, which works because CheckBox is a subclass
        // of TextView.
        Temp1  = (TextView) findViewById(R.id.checkBoxCPF);
        Temp1.setVisibility(View.VISIBLE);

        Temp1  = (TextView) findViewById(R.id.checkBoxCNPJ);
        Temp1.setVisibility(View.VISIBLE);


        Temp1  = (TextView) findViewById(R.id.documento);
        Temp1.setVisibility(View.VISIBLE);


        brandimagecod="cfp000";
        Cardbrandimage = (ImageView) findViewById(R.id.cardbrandimage);
        Cardbrandimage.setImageResource(getApplicationContext().getResources().getIdentifier(brandimagecod,"drawable", getApplicationContext().getPackageName()));

        button = (Button) findViewById(R.id.button);
        button.setVisibility(View.VISIBLE);

    }

    /**
     * Puts the screen in saved-card mode. It sets novocartao to "NÃO", hides the new-card fields
     * and the brand image, and leaves only an empty CVV field, which gets focus.
     */
    public void fechar_formulario(){
        novocartao="NÃO";

        Temp1  = (TextView) findViewById(R.id.leg_cartaonumero);
        Temp1.setVisibility(View.GONE);

        Temp1  = (TextView) findViewById(R.id.cartaonumero);
        Temp1.setVisibility(View.GONE);

        Temp1  = (TextView) findViewById(R.id.leg_nome);
        Temp1.setVisibility(View.GONE);

        Temp1  = (TextView) findViewById(R.id.nome);
        Temp1.setVisibility(View.GONE);

        Temp1  = (TextView) findViewById(R.id.leg_datanasc);
        Temp1.setVisibility(View.GONE);

        Temp1  = (TextView) findViewById(R.id.datanascdia);
        Temp1.setVisibility(View.GONE);

        Temp1  = (TextView) findViewById(R.id.datanascmes);
        Temp1.setVisibility(View.GONE);

        Temp1  = (TextView) findViewById(R.id.datanascano);
        Temp1.setVisibility(View.GONE);

        Temp1  = (TextView) findViewById(R.id.leg_datanascdia);
        Temp1.setVisibility(View.GONE);

        Temp1  = (TextView) findViewById(R.id.leg_datanascmes);
        Temp1.setVisibility(View.GONE);

        Temp1  = (TextView) findViewById(R.id.leg_datanascano);
        Temp1.setVisibility(View.GONE);

        Temp1  = (TextView) findViewById(R.id.leg_expiration);
        Temp1.setVisibility(View.GONE);

        Temp1  = (TextView) findViewById(R.id.leg_expirationmonth);
        Temp1.setVisibility(View.GONE);

        Temp1  = (TextView) findViewById(R.id.expirationmonth);
        Temp1.setVisibility(View.GONE);

        Temp1  = (TextView) findViewById(R.id.leg_expirationyear);
        Temp1.setVisibility(View.GONE);

        Temp1  = (TextView) findViewById(R.id.expirationyear);
        Temp1.setVisibility(View.GONE);

        Temp1  = (TextView) findViewById(R.id.leg_doc);
        Temp1.setVisibility(View.GONE);

        Temp1  = (TextView) findViewById(R.id.checkBoxCPF);
        Temp1.setVisibility(View.GONE);

        Temp1  = (TextView) findViewById(R.id.checkBoxCNPJ);
        Temp1.setVisibility(View.GONE);


        Temp1  = (TextView) findViewById(R.id.documento);
        Temp1.setVisibility(View.GONE);


        Temp1  = (TextView) findViewById(R.id.leg_cvv);
        Temp1.setVisibility(View.VISIBLE);

        Temp1  = (TextView) findViewById(R.id.cvv);
        Temp1.setText("");

        Cardbrandimage = (ImageView) findViewById(R.id.cardbrandimage);
        Cardbrandimage.setVisibility(View.GONE);

        Temp1  = (TextView) findViewById(R.id.leg_cvv);
        Temp1.setVisibility(View.VISIBLE);

        Temp1  = (TextView) findViewById(R.id.cvv);
        Temp1.setText("");
        Temp1.setVisibility(View.VISIBLE);
        Temp1.requestFocus();

        // SHOW_IMPLICIT asks for the soft keyboard for the focused CVV field; the system may
        // choose not to show it.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(Temp1, InputMethodManager.SHOW_IMPLICIT);

        button = (Button) findViewById(R.id.button);
        button.setVisibility(View.VISIBLE);

    }

    /**
     * Shows a message with a single "ok" button that just dismisses the dialog.
     */
    public void MensagemAlerta(String str_titulo,String str_msg){
        AlertDialog.Builder alert = new AlertDialog.Builder(EcomPagtoOnlineForm.this,R.style.EcomStyledDialog);
        alert.setMessage(str_msg);
        alert.setNeutralButton("ok",null);
        alert.show();
    }

    /**
     * OK calls onBackPressed, which by default finishes this activity and returns to the previous
     * screen.
     */
    public void MensagemAlertaVoltar(String str_msg){

        AlertDialog.Builder alert = new AlertDialog.Builder(EcomPagtoOnlineForm.this,R.style.EcomStyledDialog);
        alert.setTitle("Aviso");
        alert.setMessage(str_msg);
        alert.setIcon(R.drawable.ecomalerta);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                onBackPressed();
            }
        });
        alert.show();
    }

    //CLASSE PARA MONTAR O JSON DO FORMULÁRIO

    public class loadPageTask extends AsyncTask< String, Void, Void > {

        /**
         * Runs on the UI thread before the request. It shows the progress bar, clears the result
         * flags and builds the lookup URL from conexdb, ecomuserid and lojaid.
         */
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            progressbar.setVisibility(View.VISIBLE);
            ret_info="";
            erroconexao="";

            URL_WS = conexdb+"services/ecom/ret_pagtoonline_busca_cliente_card.php?ecomuserid="+ecomuserid+"&lojaid="+lojaid;
            Log.d("WSX",URL_WS);
        }

        /**
         * The execute arguments are ignored; the URL comes from the URL_WS field that onPreExecute
         * just set.
         */
        protected Void doInBackground( String... urls) {

            JSONFile(URL_WS);

            return null;
        }

        /**
         * Back on the UI thread. It hides the progress bar, then either shows an alert that leaves
         * the screen or builds the page from the fields JSONFile filled.
         */
        protected void onPostExecute( Void v ) {
            super.onPostExecute(v);
            if(progressbar.isShown()){
                progressbar.setVisibility(View.GONE);
            }
            if(erroconexao.equals("SIM")){
                MensagemAlertaVoltar("Houve um erro ao acessar seu cadastro");
            }else{
                MontaPagina();
            }



        }
    }

    /**
     * Performs a blocking HTTP GET in its constructor and keeps the body in page. Any failure is
     * logged and swallowed, so page stays "" and the JSON parser that reads it fails next.
     */
    class GetHttp {
        public String page = "";

        public GetHttp(String url) throws Exception {
            BufferedReader reader = null;
            try {
                HttpClient client;
                client = new DefaultHttpClient();
                // Sends "android" as the user agent on every request.
                client.getParams().setParameter("http.useragent", "android");
                HttpGet request = new HttpGet();
                request.setHeader("Content-Type", "text/plain; charset=utf-8");
                request.setURI(new URI(url));
                HttpResponse response = client.execute(request);
                // InputStreamReader is created without a charset, so the body is decoded with the
                // platform default charset.
                reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

                StringBuffer sb = new StringBuffer("");
                String line = "";
                String NL = System.getProperty("line.separator");

                Log.d("GetHttp", "Iniciando leitura de buffer.");
                while ((line = reader.readLine()) != null) {
                    // Each line is re-joined with the system line separator, so the body always
                    // ends with one, even when the response did not.
                    sb.append(line + NL);
                }

                reader.close();
                Log.d("GetHttp", "Leitura de buffer finalizada");

                page = sb.toString();

            } catch (Exception e) {
                Log.e("GetHttp", e.toString());
            } finally {

                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ex) {
                        Log.e("GetHttp", ex.toString());
                    }
                }

            }
        }
    }

    /**
     * Deletes one saved card in the background. When the service answers "SUCCESS" (in any letter
     * case), the activity is recreated, which runs onCreate again and reloads the card list.
     */
    public class Json_Deleta_Cartao extends AsyncTask< String, Void, Void > {

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            ret_info="";
            erroconexao="";
            progressbar.setVisibility(View.VISIBLE);
        }

        /**
         * Unlike loadPageTask, this task takes its URL from the execute argument.
         */
        protected Void doInBackground( String... urls) {
            final String url  = urls[0];
            Log.d("WSX",url);

            JSONFileDelCartao(url);

            return null;
        }

        /**
         * A connection error and any ret_info other than "SUCCESS" both show the same alert and
         * leave the list unchanged.
         */
        protected void onPostExecute( Void v ) {
            super.onPostExecute(v);
            if(progressbar.isShown()){
                progressbar.setVisibility(View.GONE);
            }
            if(erroconexao.equals("SIM")){
                MensagemAlerta("Aviso","Houve um erro ao deletar este cartão");
            }else{
                if(ret_info.toUpperCase().equals("SUCCESS")){
                    recreate();
                }else{
                    MensagemAlerta("Aviso","Houve um erro ao deletar este cartão");
                }
            }

        }
    }

}
