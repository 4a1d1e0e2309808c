/*
 * Shows one billing entry received through intent extras (product, due date, value, status,
 * payment method, notes, payable flag and payment reference) and lets an unpaid entry start an
 * online card payment. On a click, Fatura_Pagar reads the client code and logged-in user from the
 * user database, maps client and product to fixed ids, and rewrites the order tables in the main
 * database so they hold just this invoice. It then opens PagtoOnlineForm with store, user,
 * product, value and due date. The counter x records a failure in either database step, and the
 * payment screen opens only while it stays zero.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class Adm_Faturamento_Detalhe extends Activity {

    String demo="True",margem_telentrega="1", fone="00-900000000", endereco="Porto Alegre - RS - BRASIL",msg="";
    protected TextView campovencimento, campovalor,campomensagem,campoobs,campodatapago,campoproduto,campoformapago,camposituacao;
    Button button;
    int loja=0;
    String nomebanco = "MiveRio",nomebancousuario="Usuario";
    SQLiteDatabase bancodados = null,bancodadosusuario = null;
    String ecomuserid= "",msgerrodebug ="",vencimento="",data="",valor="",obs="",id_ref_pagto="",produto="",produtoid="",nomeadmin="",gsosuserid="", cli="",mensagem="",situacao="",pagavel="",datapago="",formapago="";
    private ProgressDialog pd;
    Cursor cursor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adm_faturamento_detalhe);
        msgerrodebug = getResources().getString(R.string.msgerrodebug);
        pd = new ProgressDialog(Adm_Faturamento_Detalhe.this, R.style.EcomStyledDialog);
        Log.d("WSX ACTITIVY", "********************* Adm_Faturamento_Detalhe");
        // The store id comes from a string resource; a non-numeric value makes Integer.valueOf
        // throw here, during onCreate.
        loja =  Integer.valueOf(getString(R.string.lojapromolistas) );

        // Each extra is read as a String. formapago, situacao, pagavel and obs are compared with
        // equals below, so the caller must supply them.
        vencimento = getIntent().getStringExtra("vencimento");
        valor = getIntent().getStringExtra("valor");
        obs = getIntent().getStringExtra("obs");
        datapago = getIntent().getStringExtra("datapago");
        formapago = getIntent().getStringExtra("formapago");
        produto = getIntent().getStringExtra("produto");
        situacao = getIntent().getStringExtra("situacao");
        pagavel = getIntent().getStringExtra("pagavel");
        id_ref_pagto = getIntent().getStringExtra("autonum");

        Log.d("WSX", "idrefpagto:"+id_ref_pagto);

        Log.d("WSX","Obs: "+obs);

        campoproduto = (TextView) findViewById(R.id.produto);
        campoproduto.setText("Produto: "+produto);

        campovencimento = (TextView) findViewById(R.id.vencimento);
        campovencimento.setText("Vencimento: "+vencimento);

        campovalor = (TextView) findViewById(R.id.valor);
        campovalor.setText("Valor R$: "+valor);

        camposituacao = (TextView) findViewById(R.id.situacao);
        camposituacao.setText("Situação: "+situacao);



        // The payment method line appears only when one is given. The code "CCONLINE" gets a
        // readable label; any other value is shown as is.
        if (!formapago.equals("")) {

            campoformapago = (TextView) findViewById(R.id.formapago);
            campoformapago.setVisibility(View.VISIBLE);

            if (formapago.equals("CCONLINE")){
                campoformapago.setText("Forma Pagto: CARTÃO DE CRÉDITO ONLINE");
            }else {
                campoformapago.setText("Forma Pagto: " + formapago);
            }

        }


        // Only unpaid entries get a message. The payment button is shown when pagavel is "1". The
        // message is Tomato-colored for "VENCIDA" and dark grey otherwise, and its wording depends
        // on whether the entry is payable.
        if (!situacao.equals("PAGO")) {


            if (pagavel.equals("1")) {
                button = (Button) findViewById(R.id.buttonPagto);
                button.setVisibility(View.VISIBLE);
            }


                campomensagem = (TextView) findViewById(R.id.mensagem);

                if (situacao.equals("VENCIDA")) {
                    campomensagem.setTextColor(getResources().getColor(R.color.Tomato));

                    if (pagavel.equals("1")){
                    campomensagem.setText("Este pagamento está vencido. Matenha seus serviços funcionando, realizando o pagamento de forma online com cartão de crédito.\nO pagamento será processado pela WIRECARD em ambiente seguro e criptografado.");
                    }else{
                        campomensagem.setText("Este pagamento está vencido. Matenha seus serviços funcionando, realizando o pagamento.");
                    }
                } else {

                    campomensagem.setTextColor(getResources().getColor(R.color.greydark));

                    if (pagavel.equals("1")){
                    campomensagem.setText("Realize o pagamento de forma online com cartão de crédito.\nO pagamento será processado pela WIRECARD em ambiente seguro e criptografado.");}
                    else{campomensagem.setText("Os serviços dos provedores de hospedagem e internet cortam os meus serviços após 10 dias aprox. Por favor, faça o possível para manter todos os seus pagamentos em dia.");}
                }


            // The click handler is attached for every unpaid entry, whatever the value of pagavel.
            addListenerOnButton();

        }else{

            // Paid entries show the payment date instead of the message and button.
            campodatapago = (TextView) findViewById(R.id.datapago);
            campodatapago.setText("Data Pagto: "+datapago);
            campodatapago.setVisibility(View.VISIBLE);

        }

        // The notes block is filled only when obs is non-empty.
        if (!obs.equals("")) {
            campoobs = (TextView) findViewById(R.id.obs);
            campoobs.setText("Detalhes:\n" + obs);
        }

    }
    public void addListenerOnButton() {


        // The button is looked up again here because the field is assigned in onCreate only when
        // pagavel is "1".
        button = (Button) findViewById(R.id.buttonPagto);


        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Fatura_Pagar();
            }
        });
    }



    public void Fatura_Pagar(){

        int x=0;

        try {

            bancodadosusuario = openOrCreateDatabase(nomebancousuario, SQLiteDatabase.OPEN_READWRITE, null);
            // The editora value from the first config row becomes cli, which picks ecomuserid
            // below.
            cursor = bancodadosusuario.rawQuery("select editora from config", null);
            cursor.moveToFirst();
            cli = cursor.getString(cursor.getColumnIndexOrThrow("editora"));
            Log.d("WSX cli no Usuario", cli);
            // From the first login row, free5 becomes the name written to ecomusernome and free1
            // the user id passed to the payment screen. With no rows an alert is shown, the column
            // reads then fail, and the catch alerts again and counts a failure.
            cursor = bancodadosusuario.rawQuery("select free5,codigo,free1,entidade_id from login", null);//nomeadmin, gsosuserid
            if (cursor.getCount() == 0) {
                MensagemAlerta("Erro", "Houve um problema ao consultar o banco de dados. Se o problema persistir, recomendo fazer o logoff e login novamente ou ainda reinstalar o app.");
            } else {
                cursor.moveToFirst();
            }

            nomeadmin = cursor.getString(cursor.getColumnIndexOrThrow("free5"));//free5 nome da pessoa ligada ao usuário
            gsosuserid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));//free1 referencia o userid do miverio

            bancodadosusuario.close();

        } catch (Exception exceptX) {
            MensagemAlerta("Erro", "Houve um problema ao consultar o banco de dados. Se o problema persistir, recomendo fazer o logoff e login novamente ou ainda reinstalar o app.");
            x++;
        } finally {
            bancodadosusuario.close();

        }

        // configuração dos produtos para o pagto online
        if ( cli.equals("1") ) {ecomuserid="1001";}
        // Maps client codes to fixed ids, for example cli "10" gives "2281". Codes other than 1,
        // 2, 7, 10 and 12 leave ecomuserid empty.
        if ( cli.equals("2") ) {ecomuserid="1002";}
        if ( cli.equals("7") ) {ecomuserid="1007";}
        if ( cli.equals("10") ) {ecomuserid="2281";}
        if ( cli.equals("12") ) {ecomuserid="2282";}

        // Maps MENSALIDADE to 1399 and GUIA to 1400; any other product leaves produtoid empty.
        if ( produto.equals("MENSALIDADE") ) {produtoid="1399";}
        if ( produto.equals("GUIA") ) {produtoid="1400";}

        try {
            bancodados = openOrCreateDatabase(nomebanco, SQLiteDatabase.OPEN_READWRITE, null);
            // ecomuserid is spliced in as a bare numeric literal, while id_ref_pagto and nomeadmin
            // fill the two ? placeholders in that order.
            String sql = "UPDATE pedido_usuario set parcelasmax=2,tipopagto='PROMOVENCIMENTOS'" + ", id_ref_pagto=?, ecomuserid=" + ecomuserid + ", ecomusernome=?";
            sql += ", formapagto='PAGAMENTO ONLINE',formapagtocod='020',valorentrega='0.00',prazoentrega='1',troco='0.00'";

            Log.d("WSX sql: ", sql);

            bancodados.execSQL(sql, new Object[]{id_ref_pagto, nomeadmin});

            // temporaria receives the fixed field defaults: demo "True", margin "1", the default
            // phone and address, and an empty msg.
            String sql2 = "UPDATE temporaria set demo='" + demo + "', margem_telentrega='" + margem_telentrega + "',classe='DIGITAL',categoria='ADVERTISING_AND_MARKETING'";
            sql2 += ", fone='" + fone + "',endereco='" + endereco +"' ,msg='" + msg + "'";


            Log.d("WSX sql: ", sql2);

            bancodados.execSQL(sql2);


            // Clearing both tables before the inserts leaves pedido holding only this invoice's
            // single line.
            bancodados.execSQL( "DELETE FROM pedido");
            bancodados.execSQL( "DELETE FROM pedido_item");


            // Commas are stripped so the value can sit in the SQL as a number, for example
            // "1,234.50" becomes "1234.50".
            String valorsql = valor.replaceAll(",","");

            // The pedido row has nome bound to the product and descricao to the product plus due
            // date, as in "MENSALIDADE " followed by vencimento. Its valor is 0 and its quantity
            // 1.
            String sql3 = "INSERT INTO pedido (status,lojaid,item,nome, descricao,produtoid,complemento,valor,quantidade,codigo,obs ) values ('fechado'," + loja + ",1,?,?,";
            sql3 += produtoid + ",'',0,1,'X','')";

            Log.d("WSX sql: ", sql3);

            bancodados.execSQL(sql3, new Object[]{produto, produto + " " + vencimento});

            // The actual amount is stored on pedido_item, whose complemento is bound to the same
            // product-and-due-date text.
            String sql4 = "INSERT INTO pedido_item (lojaid,item,item_opcao,descricao, produtoid,complemento,valor,codigo,obs,nome) VALUES ( " + loja + ",1,1,''," + produtoid + " ,?," + valorsql + ",'X','','')";

            Log.d("WSX sql: ", sql4);

            bancodados.execSQL(sql4, new Object[]{produto + " " + vencimento});


            // ecomuser gets the same mapped id written into pedido_usuario.
            bancodados.execSQL("UPDATE ecomuser set ecomuserid=?", new Object[]{ecomuserid});

            bancodados.close();

        } catch (Exception exceptX) {
            Log.d("WSX erro db int: ", exceptX.toString());
            MensagemAlerta("Erro", "Não foi possível avançar, contate suporte.");
            x++;
        }

        // Both database steps must have succeeded. The form receives loja as an int and valor as
        // originally formatted, commas included.
        if (x==0) {

            try {
                Intent intent = new Intent(Adm_Faturamento_Detalhe.this, PagtoOnlineForm.class); // pagtoonlineform
                intent.setAction(Intent.ACTION_MAIN);
                intent.putExtra("lojaid", loja);
                intent.putExtra("userid", gsosuserid);
                intent.putExtra("produto", produto);
                intent.putExtra("valor", valor);
                intent.putExtra("data", vencimento);
                startActivity(intent);
            } catch (Exception e) {
                MensagemAlerta("Erro", "Não foi possível avançar" + e);
            }
        }


    }

    // Activities' alerts
    public void MensagemAlerta(String title,String message) {
        // The dialog is non-blocking and its "ok" button only dismisses it, so the calling code
        // keeps running after show returns.
        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(Adm_Faturamento_Detalhe.this, R.style.EcomStyledDialog);
        dlgAlert.setMessage(message);
        dlgAlert.setNeutralButton("ok",null);
        dlgAlert.show();
    }



}
