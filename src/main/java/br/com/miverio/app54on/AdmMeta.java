/*
 * Shows the user's linked social profile from a web service and lets them pick a Facebook page, an
 * Instagram account and a share mode, saving each choice as soon as it is made. onCreate reads the
 * server base address and the user identifiers from two local SQLite databases, then
 * TaskJsonLerPre fetches the profile on a worker thread. processarJsonLer fills the string fields,
 * and TaskJsonLerPostExecute either builds the page through MontaPagina or hands off to the login
 * screen. MontaPagina builds the Facebook list, which in turn builds the Instagram list, and
 * restores the share mode. Every change goes through TaskJsonGravarPre, which shows a static
 * loading dialog and sends a GET on a worker thread. Results come back to the UI thread with
 * runOnUiThread; save failures offer a restart of the screen.
 */
package br.com.miverio.app54on;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alirezaashrafi.library.Codia;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Nearly all state lives in string fields shared between the UI thread and the worker threads.
 * Worker threads write only ret_info, ret_msg and the profile fields, and they hand control to the
 * UI thread with runOnUiThread before any view is touched.
 */
public class AdmMeta extends AppCompatActivity {

    private static final int REQUEST_LOGIN = 1;
    private static final String TAG = "WSX";

    MyProgressDialog progressDialog;
    /**
     * Static so that the static helpers loadDataWithMessage and closeLoadingDialog can reach it.
     * It holds only the most recently created dialog, so a second loadDataWithMessage call before
     * a close replaces the reference, and closeLoadingDialog then dismisses only the newer dialog.
     */
    private static AlertDialog loadingDialog;

    RadioButton  option1,option2,option3;
    private RadioGroup facebookPagesGroup;
    private RadioGroup instagramAccountsGroup;
    ImageButton buttonVoltarPadrao;
    ImageButton buttonlimparfacebook;
    ImageButton buttonlimparinstagram;
    Button buttonsaibamais;
    ImageButton buttonMais;
    RadioGroup facebookradiogroup;
    RadioGroup instagramradiogroup;

    private TextView  leglimparselecaofacebook;
    private TextView  leglimparselecaoinstagram;
    private TextView msgfacebook;
    private TextView msginstagram;

    private Codia codia;
    private ImageView profileImageView;
    private TextView nameTextView;
    private TextView idprofileTextView;
    private Button saveButton;

    String token = "";
    String criptokey = "";

    String userName = "";
    String userPicture = "";
    String userIdProfile = "";
    String facebook_page = "";
    String instagram_account = "";
    String isValid = "";
    String facebookPageId = "";
    String instagramId = "";

    /**
     * Filled by processarJsonLer. Entries are separated by ';' and each entry is
     * 'id|name|pictureUrl|pageUrl'. For example 'p1|Loja|img1|url1;p2|Bar|img2|url2' yields two
     * radio buttons, with ids p1 and p2. Entries with fewer than four fields are skipped.
     */
    String disponiveis_facebook = "";
    String disponiveis_instagram = "";

    // variaveis sqlite
    Cursor cursor;
    Cursor cursorop1;
    Cursor cursorop2;

    String userid = "";

    SQLiteDatabase bancodadosusuario = null;
    String nomebancousuario = "Usuario";
    String nomebanco = "MiveRio";
    SQLiteDatabase bancodados = null;
    /**
     * cli and codguia come from the editora and guia columns of the user database's config table.
     * Together with userid and codcli they make up the query string of every service request.
     */
    String cli = "";
    String codguia = "";
    /**
     * Holds the last save URL set by TaskJsonGravarPre; the profile read builds its URL in a local
     * variable instead.
     */
    String URL_WS = "";
    /**
     * Base address for all service URLs, read from the config table. Each endpoint path is
     * appended without a separator, so this value is expected to end with '/'. If the read fails
     * it stays empty, the resulting relative URL makes new URL throw, and the request method
     * reports that as a server access failure.
     */
    String conexdb = "";
    /**
     * Written on the worker thread by the processarJson methods and read by the post-execute step
     * on the UI thread. ret_info is reset to FAILURE before each parse but ret_msg is not, so an
     * empty retorno array leaves the previous message in place.
     */
    String ret_info = "";
    String ret_msg = "";
    String codcli = "";
    String andautonum = "";
    /**
     * Becomes "1" as soon as either list yields a well-formed entry. If it is still "0" after both
     * lists are built, nothing was found and AvisoSemConta is shown.
     */
    String contavalida = "0";

    private List<FacebookPage> facebookPages = new ArrayList<>();

    /**
     * Set to "1" when a list contains the saved account or the user picks one, and reset to "0" by
     * the clear actions. In the list builders it decides whether the clear button and its legend
     * are shown.
     */
    String instagramselecionado = "0";
    String facebookselecionado = "0";
    String issued_at = "";

    /**
     * Share mode as text. "1", "2" and "3" map to option1, option2 and option3; any other value
     * leaves all three unchecked.
     */
    String shareoption = "";


    /**
     * Reads everything the service URLs need before fetching: conexdb from the MiveRio database,
     * editora and guia from the Usuario database, and free1 from its login table. Each read has
     * its own catch, so a failure only shows an alert or a log entry and leaves that field empty.
     * The profile request at the end still runs with whatever was read.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adm_meta);
        Log.e("WSX ACTITIVY", "********************* AdmMeta");
        andautonum= getIntent().getStringExtra("andautonum");
        codcli= getIntent().getStringExtra("codcli");
        Log.d(TAG, "codcli AdmMeta "+codcli);
        Log.d(TAG, "andautonum AdmMeta "+andautonum);

        // Only the first row of config is used. On an empty table moveToFirst returns false,
        // getString then throws, and the catch only logs.
        try {
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select versaoapp,conexdb,urlasp from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        } catch (Exception e) {
            Log.d("WSX CADASTRODETALHE2", "Erro ao buscar CONEXDB");
        } finally {
            if (cursor != null) cursor.close();
        }

        try {
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);
            cursorop1 = bancodadosusuario.rawQuery("select operadora,editora,guia,bairro,cidade from config", null);
            cursorop1.moveToFirst();
            cli = cursorop1.getString(cursorop1.getColumnIndexOrThrow("editora"));
            codguia = cursorop1.getString(cursorop1.getColumnIndexOrThrow("guia"));
        } catch (Exception e) {
            MensagemAlerta("Erro", "Não foi possível ler operadora " + e);
        } finally {
            if (cursorop1 != null) cursorop1.close();
        }

        // This query sits outside the try and uses the database handle opened above. If the login
        // table has no rows, getString throws inside the try below and the UserId alert is shown.
        cursorop2 = bancodadosusuario.rawQuery("select free1,codigo from login", null);
        cursorop2.moveToFirst();
        try {
            userid = cursorop2.getString(cursorop2.getColumnIndexOrThrow("free1"));
        } catch (Exception e) {
            MensagemAlerta("Erro", "Não foi possível ler UserId" + e);
            Log.d("WSX CADASTRODETALHE2", "Não foi possível ler UserId " + e);
        } finally {
            cursorop2.close();
            bancodadosusuario.close();
        }
        criptokey = getString(R.string.criptokey);

        profileImageView = findViewById(R.id.profile_image);
        nameTextView = findViewById(R.id.name);
        idprofileTextView = findViewById(R.id.profileid);

        facebookPagesGroup = findViewById(R.id.facebook_pages_group);
        instagramAccountsGroup = findViewById(R.id.instagram_accounts_group);


        criptokey = getString(R.string.criptokey);
        codia = new Codia(criptokey);


        buttonVoltarPadrao = (ImageButton) findViewById(R.id.buttonvoltarpadrao);
        buttonVoltarPadrao.setOnClickListener(view -> {
            Voltar();
        });

        leglimparselecaofacebook = (TextView) findViewById(R.id.limparselecaofacebook);
        buttonlimparfacebook = (ImageButton) findViewById(R.id.btlimparfacebook);
        buttonlimparfacebook.setOnClickListener(view -> {
            limparselecaofacebook();
        });

        leglimparselecaoinstagram = (TextView) findViewById(R.id.limparselecaoinstagram);
        buttonlimparinstagram = (ImageButton) findViewById(R.id.btlimparinstagram);
        buttonlimparinstagram.setOnClickListener(view -> {
            limparselecaoinstagram();
        });

        buttonsaibamais = (Button) findViewById(R.id.bt_saibamais);
        buttonsaibamais.setOnClickListener(view -> {
            Saibamais();
        });


        msgfacebook =  findViewById(R.id.msgfacebook);
        msginstagram =  findViewById(R.id.msginstagram);
        facebookradiogroup =  findViewById(R.id.facebook_pages_group);
        instagramradiogroup =  findViewById(R.id.instagram_accounts_group);

        option1 = findViewById(R.id.option1);
        option2 = findViewById(R.id.option2);
        option3 = findViewById(R.id.option3);



        // Starts the profile fetch once every listener is wired. The page itself is built later,
        // by MontaPagina, when the response arrives.
        TaskJsonLerPre();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When another screen has left "Desconectado" in DataHolder, the value is consumed by
        // resetting it to empty, so the re-fetch happens only once per signal.
        String valor = DataHolder.getInstance().getData();
        Log.d(TAG,"valor  " + valor);
        if (valor != null && valor.equals("Desconectado")) {
            DataHolder.getInstance().setData("");
            TaskJsonLerPre();
        }
    }

    /**
     * Runs on the UI thread after a valid profile has loaded. It fills the header from the profile
     * fields, starts the list chain (Facebook first, with Instagram built inside it), and then
     * restores the share mode.
     */
    public void MontaPagina() {
        Log.d(TAG,"MontaPagina facebook_page " + this.facebook_page);
        Log.d(TAG,"MontaPagina instagram_account " + this.instagram_account);
        nameTextView.setText(userName);
        Glide.with(this).load(userPicture).placeholder(R.drawable.aguarde_peq2).into(profileImageView);

        idprofileTextView.setText(userIdProfile);



        // This already runs on the UI thread, so the runOnUiThread inside the call executes
        // immediately. Both lists therefore exist before the share option is restored below.
        fetchFacebookPagesFromJson(this.disponiveis_facebook);

        // The saved option is applied before the listener below is attached, so restoring it sends
        // no save request.
        switch (this.shareoption) {
            case "1":
                option1.setChecked(true);
                break;
            case "2":
                option2.setChecked(true);;
                break;
            case "3":
                option3.setChecked(true);
                break;
        }

        RadioGroup shareOptionGroup = findViewById(R.id.share_option_group);
        // Each later change stores the new option and saves it at once. A checkedId outside the
        // three options leaves shareoption unchanged, but the save still runs with the old value.
        shareOptionGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.option1:
                    this.shareoption = "1";
                    break;
                case R.id.option2:
                    this.shareoption = "2";
                    break;
                case R.id.option3:
                    this.shareoption = "3";
                    break;
            }
            saveUserSelectionShareOption();
        });

    }

    /**
     * Pairs a page id with its access token.
     */
    private class FacebookPage {
        String id;
        String accessToken;

        FacebookPage(String id, String accessToken) {
            this.id = id;
            this.accessToken = accessToken;
        }
    }
 

    /**
     * Parses the semicolon- and pipe-delimited list. For each entry it adds a radio button tagged
     * with the page id, followed by an 'Abrir Página' link. The call to
     * fetchInstagramAccountsFromJson sits inside the try, so the Instagram list is built after
     * this one, and only if no exception escapes the loop.
     */
    private void fetchFacebookPagesFromJson(String disponiveis_facebook) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // There is no empty check here: "".split(";") yields one empty entry. That
                    // entry has a single part, fails the length test below, and so an empty list
                    // still ends with contapaginas at 0.
                    String[] pages = disponiveis_facebook.split(";");
                    int contapaginas = 0;
                    for (String page : pages) {
                        // The pipe is escaped because split takes a regex. 'p1|Loja|img1|url1'
                        // gives four parts, and any fifth part is ignored. split drops empty
                        // trailing fields, so 'p1|Loja|img1|' has three parts and is skipped.
                        String[] parts = page.split("\\|");

                        if (parts.length >= 4) {
                            String id = parts[0];
                            String name = parts[1];
                            String pictureUrl = parts[2];
                            String pageUrl = parts[3]; // URL da página

                            RadioButton facebookRadioButton = new RadioButton(AdmMeta.this);
                            facebookRadioButton.setText(name);
                            // The id is stored as a keyed tag so that saveUserSelectionFacebook
                            // can read it back from whichever button the group reports as checked.
                            facebookRadioButton.setTag(R.id.page_id, id);

                            // Botão abrir página
                            TextView openPageButton = new TextView(AdmMeta.this);
                            openPageButton.setText("Abrir Página");
                            openPageButton.setTextColor(Color.BLUE);
                            openPageButton.setPaintFlags(openPageButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                            // Configura o layout para o botão
                            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            // This is 26 dp converted to px and truncated: at density 2.0 it is 52
                            // px, and at 2.625 it is (int)68.25 = 68 px. RadioGroup is a
                            // LinearLayout, so LinearLayout params apply to the link.
                            buttonParams.setMargins((int)(26 * getResources().getDisplayMetrics().density), 0, 0, 0);
                            openPageButton.setLayoutParams(buttonParams);


                            openPageButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Abre a URL no navegador
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pageUrl));
                                    startActivity(intent);
                                }
                            });

                            // Gera um ID único para o RadioButton
                            int uniqueId = View.generateViewId();
                            // A generated id is needed because RadioGroup tracks its checked child
                            // by view id, and check() below takes that id.
                            facebookRadioButton.setId(uniqueId);

                            // Verifica se o ID da página é igual ao facebook_page e seleciona o RadioButton
                            if (id.equals(AdmMeta.this.facebook_page)) {
                                // Both the button's checked state and the group's checked id are
                                // set before the button is added, so the saved page shows as
                                // selected once addView runs. The flag also makes the clear
                                // controls visible after the loop.
                                AdmMeta.this.facebookselecionado = "1";
                                facebookRadioButton.setChecked(true);
                                AdmMeta.this.facebookPagesGroup.check(uniqueId);
                            }
                            // Set for every well-formed entry, whether or not it matches the saved
                            // page. It only means that some publishing destination exists.
                            AdmMeta.this.contavalida="1";
                            contapaginas += 1;

                            // Configura o ImageView para carregar a imagem
                            ImageView pageImageView = new ImageView(AdmMeta.this);
                            // This ImageView is only a load target and is never added to the
                            // layout. The picture reaches the screen through the listener below.
                            pageImageView.setLayoutParams(new LinearLayout.LayoutParams(100, 100));

                            Glide.with(AdmMeta.this)
                                    .load(pictureUrl)
                                    .placeholder(R.drawable.aguarde_peq2)
                                    .listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            // Returning false lets Glide handle the failure on the
                                            // detached ImageView, so the radio button is simply
                                            // left without an icon.
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            // Usar a Drawable para configurar o botão de rádio
                                            facebookRadioButton.setCompoundDrawablesWithIntrinsicBounds(resource, null, null, null);
                                            // The density is cast to int before multiplying, so it
                                            // is truncated. At 2.625 the padding is 32
                                            // px, and at 1.5 it is 16 px.
                                            facebookRadioButton.setCompoundDrawablePadding(16 * (int)getResources().getDisplayMetrics().density); // Margem de 16dp

                                            // Returning true tells Glide the resource was
                                            // consumed, so it is not also set on the unattached
                                            // ImageView.
                                            return true;  // Indicar que a recurso foi processado
                                        }
                                    })
                                    .into(pageImageView);


                            // Views are added in pairs, so the group's children alternate between
                            // radio button and link. Only the radio buttons take part in the
                            // checked state.
                            AdmMeta.this.facebookPagesGroup.addView(facebookRadioButton);
                            AdmMeta.this.facebookPagesGroup.addView(openPageButton);

                            // Configura o OnClickListener para salvar a seleção
                            facebookRadioButton.setOnClickListener(v -> {
                                // A click sets the flag to "1" unconditionally and then saves. By
                                // this point the group has already moved its check to this button,
                                // and that is what the save reads.
                                AdmMeta.this.facebookselecionado = "1";
                                Log.d("WSX", "facebookselecionado: " + AdmMeta.this.facebookselecionado);
                                saveUserSelectionFacebook();

                            });


                        }

                    }


                    // The clear controls are only made visible here. Hiding them happens in
                    // saveUserSelectionFacebook, when no button is checked.
                    if (AdmMeta.this.facebookselecionado.equals("1")) {
                        AdmMeta.this.buttonlimparfacebook.setVisibility(View.VISIBLE);
                        AdmMeta.this.leglimparselecaofacebook.setVisibility(View.VISIBLE);
                    }

                    // When no entry was well formed, the group is hidden and replaced by a
                    // message. The Instagram list is still built afterwards.
                    if (contapaginas == 0) {
                        AdmMeta.this.msgfacebook.setText("Não foram encontradas páginas do Facebook ligadas ao seu perfil do Facebook.");
                        AdmMeta.this.msgfacebook.setVisibility(View.VISIBLE);
                        AdmMeta.this.facebookradiogroup.setVisibility(View.GONE);
                    }

                    // Chamar a função para buscar as contas do Instagram após carregar as páginas do Facebook
                    fetchInstagramAccountsFromJson(AdmMeta.this.disponiveis_instagram);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Mirrors the Facebook builder for Instagram accounts, using the tag key R.id.instagram_id. As
     * the last step of the chain, it also closes the loading dialog and decides whether to show
     * the no-destination notice from contavalida, which either list may have set.
     */
    private void fetchInstagramAccountsFromJson(String disponiveis_instagram) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Se disponiveis_instagram estiver vazio, evite o split
                    String[] accounts = disponiveis_instagram.isEmpty() ? new String[0] : disponiveis_instagram.split(";");
                    // An empty string yields zero entries directly, so contapaginas stays at 0 and
                    // the warning below is shown.
                    int contapaginas = 0;



                    for (String account : accounts) {
                        String[] parts = account.split("\\|");

                        if (parts.length >= 4) {
                            String id = parts[0];
                            String name = parts[1];
                            String pictureUrl = parts[2];
                            String pageUrl = parts[3]; // URL da página

                            RadioButton instagramRadioButton = new RadioButton(AdmMeta.this);
                            instagramRadioButton.setText(name);
                            instagramRadioButton.setTag(R.id.instagram_id, id);

                            // Botão abrir página
                            TextView openPageButton = new TextView(AdmMeta.this);
                            openPageButton.setText("Abrir Página");
                            openPageButton.setTextColor(Color.BLUE);
                            openPageButton.setPaintFlags(openPageButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                            // Configura o layout para o botão
                            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            buttonParams.setMargins((int)(26 * getResources().getDisplayMetrics().density), 0, 0, 0);
                            openPageButton.setLayoutParams(buttonParams);


                            openPageButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Abre a URL no navegador
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pageUrl));
                                    startActivity(intent);
                                }
                            });

                            // Gera um ID único para o RadioButton
                            int uniqueId = View.generateViewId();
                            instagramRadioButton.setId(uniqueId);

                            // Verifica se o ID da página é igual ao instagram_account e seleciona o RadioButton
                            if (id.equals(AdmMeta.this.instagram_account)) {
                                // A match with the saved account sets the flag to "1"; the click
                                // handler below then alternates it from that starting value.
                                AdmMeta.this.instagramselecionado = "1";
                                instagramRadioButton.setChecked(true);
                                AdmMeta.this.instagramAccountsGroup.check(uniqueId);
                            }

                            AdmMeta.this.contavalida="1";
                            contapaginas += 1;

                            // Configura o ImageView para carregar a imagem
                            ImageView pageImageView = new ImageView(AdmMeta.this);
                            pageImageView.setLayoutParams(new LinearLayout.LayoutParams(100, 100));


                            Glide.with(AdmMeta.this)
                                    .load(pictureUrl)
                                    .placeholder(R.drawable.aguarde_peq2)
                                    .listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            // Usar a Drawable para configurar o botão de rádio
                                            instagramRadioButton.setCompoundDrawablesWithIntrinsicBounds(resource, null, null, null);
                                            instagramRadioButton.setCompoundDrawablePadding(16 * (int)getResources().getDisplayMetrics().density); // Margem de 16dp

                                            return true;  // Indicar que a recurso foi processado
                                        }
                                    })
                                    .into(pageImageView);


                            AdmMeta.this.instagramAccountsGroup.addView(instagramRadioButton);
                            AdmMeta.this.instagramAccountsGroup.addView(openPageButton);

                            // Configura o OnClickListener para salvar a seleção
                            instagramRadioButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // isChecked is only logged. The flag alternates between "0"
                                    // and "1" on each click, and the id that gets saved comes from
                                    // the group's checked button, not from the flag.
                                    boolean isChecked = instagramRadioButton.isChecked(); // Verifica o estado atual do botão

                                    Log.d("WSX", "instagramRadioButton clicado");

                                    Log.d("WSX", "Estado atual: " + (isChecked ? "Marcado" : "Desmarcado"));

                                    // Inverte o indicador de seleção
                                    if (instagramselecionado.equals("0")) {
                                        instagramselecionado = "1";

                                        Log.d("WSX", "Botão estava desmarcado. Marcando agora.");
                                    } else {
                                        Log.d("WSX", "Botão estava marcado. Desmarcando agora.");
                                        instagramselecionado = "0";
                                    }

                                    // Salva o estado atualizado
                                    saveUserSelectionInstagram();
                                }
                            });



                        }

                    }


                    if (instagramselecionado.equals("1")) {
                        buttonlimparinstagram.setVisibility(View.VISIBLE);
                        leglimparselecaoinstagram.setVisibility(View.VISIBLE);
                    }

                    // Verificar se nenhuma página do Instagram foi encontrada
                    if (contapaginas == 0) {
                        String str = "ATENÇÃO: Este aplicativo não tem permissão do FACEBOOK para identificar suas páginas comerciais do INSTAGRAM ou você não tem páginas comerciais do INSTAGRAM conectadas à sua página do FACEBOOK.";
                        str = str + "\nContate o suporte do Aplicativo.";
                        msginstagram.setText(str);

                        msginstagram.setVisibility(View.VISIBLE);
                        instagramradiogroup.setVisibility(View.GONE);
                    }

                    // If the profile load already closed the dialog, isShowing is false and this
                    // call does nothing.
                    closeLoadingDialog();
                    // verificando se algo foi encontrado
                    Log.d("WSX", "contavalida  " + contavalida);
                    // Checked only here, after both lists are built, because either list may set
                    // contavalida.
                    if (contavalida.equals("0")) {
                        AvisoSemConta();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Fills the layout's notice box with fixed guidance text and shows it, for the case where
     * neither list found a destination.
     */
    public void AvisoSemConta() {
        TextView msgcontavalida =  findViewById(R.id.message_box_contavalida);
        String str = "Não encontrei nenhum destino para publicação.";
        str = str + "\nÉ possível que você não tenha uma página do tipo comercial associada a esta conta do Facebook.";
        str = str + "\nSe você tiver outra conta, pode tentar fazer o login novamente.";
        str = str + "\nClique na seta abaixo e no botão 'Desconectar'";
        msgcontavalida.setText(str);
        msgcontavalida.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the selection from the group rather than from a parameter, so the same method handles
     * both a pick and a clear. After clearCheck the group reports -1, findViewById returns null,
     * and an empty facebook_page is sent, which is how a cleared choice is stored. The visibility
     * of the clear controls follows the same result.
     */
    public void saveUserSelectionFacebook() {
        RadioButton selectedFacebookAccountButton = findViewById(facebookPagesGroup.getCheckedRadioButtonId());
        if (selectedFacebookAccountButton != null) {
            // Se um botão de opção for selecionado, torne o botão visível
            buttonlimparfacebook.setVisibility(View.VISIBLE);
            leglimparselecaofacebook.setVisibility(View.VISIBLE);
            // Recupere a tag associada ao botão de opção selecionado
            facebookPageId = (String) selectedFacebookAccountButton.getTag(R.id.page_id);
        } else {
            // Se nenhum botão de opção estiver selecionado, torne o botão invisível
            buttonlimparfacebook.setVisibility(View.INVISIBLE);
            leglimparselecaofacebook.setVisibility(View.INVISIBLE);
            // Defina facebookPageId como uma string vazia
            facebookPageId = "";
        }

        // Example with userid U, cli C, codguia G, codcli K and page p1: conexdb +
        // 'services/adm/facebook_save_selecionada_facebook.php?userid=U&cli=C&codguia=G&codcli=K&facebook_page=p1'.
        // The values are concatenated exactly as they are stored.
        String params = "userid=" + userid + "&cli=" + cli + "&codguia=" + codguia + "&codcli=" + codcli + "&facebook_page=" + facebookPageId;
        String Endereco = conexdb + "services/adm/facebook_save_selecionada_facebook.php?" + params;
        TaskJsonGravarPre(Endereco);

    }

    /**
     * Same flow as saveUserSelectionFacebook, but against the Instagram endpoint and using the
     * instagram_id tag. After limparselecaoinstagram it sends an empty instagram_account.
     */
    public void saveUserSelectionInstagram() {
        RadioButton selectedInstagramAccountButton = findViewById(instagramAccountsGroup.getCheckedRadioButtonId());
        if (selectedInstagramAccountButton != null) {
            // Se um botão de opção for selecionado, torne o botão visível
            buttonlimparinstagram.setVisibility(View.VISIBLE);
            leglimparselecaoinstagram.setVisibility(View.VISIBLE);
            // Recupere a tag associada ao botão de opção selecionado
            instagramId = (String) selectedInstagramAccountButton.getTag(R.id.instagram_id);
        } else {
            // Se nenhum botão de opção estiver selecionado, torne o botão invisível
            buttonlimparinstagram.setVisibility(View.INVISIBLE);
            leglimparselecaoinstagram.setVisibility(View.INVISIBLE);
            // Defina instagramId como uma string vazia
            instagramId = "";
        }


        String params = "userid=" + userid + "&cli=" + cli + "&codguia=" + codguia + "&codcli=" + codcli + "&instagram_account=" + instagramId;
        String Endereco = conexdb + "services/adm/facebook_save_selecionada_instagram.php?" + params;
        TaskJsonGravarPre(Endereco);

    }

    /**
     * Sends the current shareoption field as it is. The share group's listener calls this after
     * updating the field.
     */
    public void saveUserSelectionShareOption() {

        String params = "userid=" + userid + "&cli=" + cli + "&codguia=" + codguia + "&codcli=" + codcli + "&shareoption=" + this.shareoption;
        String Endereco = conexdb + "services/adm/facebook_save_selecionada_shareoption.php?" + params;
        TaskJsonGravarPre(Endereco);

    }

    /**
     * Finishes this screen before starting the login screen, passing andautonum and codcli along.
     * The launch still works because finish only schedules the close.
     */
    public void LoginFacebook() {
        finish();
        try {
            Intent it = new Intent(AdmMeta.this, facebook_login.class);
            it.setAction(android.content.Intent.ACTION_MAIN);
            Log.d("WSX","andautonum:"+andautonum);
            it.putExtra("andautonum",andautonum);
            it.putExtra("codcli",codcli);
            Log.d("WSX","codcli:"+codcli);
            startActivity(it);
        } catch (Exception erro) {
            MensagemAlerta("Erro", "Erro ao avançar");
        }

    }

    /**
     * Every save goes through here. The dialog appears first, then the request runs on its own
     * thread, and the dialog is closed by TaskJsonGravarPostExecute or exibirMensagemErro. Saves
     * are not queued, so overlapping saves each replace the static dialog reference.
     */
    public void TaskJsonGravarPre(String url) {
        this.URL_WS = url;
        Log.d(TAG, "TaskJsonGravarPre URL_WS: " + this.URL_WS);
        String str = "Gravando...";

        // Mostra a caixa de diálogo de carregamento
        loadDataWithMessage(this, str);

        // Inicia a tarefa de gravação
        TaskJsonGravarNovo(this.URL_WS);
    }

    /**
     * Runs a GET on a new thread, because network I/O is not allowed on the UI thread. A 200 body
     * is joined into one string, dropping line breaks, and parsed on this same thread. Other
     * codes, timeouts and any other exception, including a ClassCastException raised while
     * parsing, end in exibirMensagemErro, whose dialog restarts the screen.
     */
    private void TaskJsonGravarNovo(String urlString) {
        new Thread(() -> {
            URL url;
            StringBuilder jsonBuilder;

            BufferedReader r = null;
            HttpURLConnection connection = null;
            try {
                url = new URL(urlString);
                connection = (HttpURLConnection) url.openConnection();

                // Adicionar configurações de tempo limite (timeout) para evitar erros de leitura
                connection.setConnectTimeout(60000); // 60 segundos
                connection.setReadTimeout(60000); // 60 segundos

                // Verificar o código de resposta HTTP
                int responseCode = connection.getResponseCode();
                // Only 200 counts as success. getResponseCode also opens the actual connection, so
                // connect failures surface here as exceptions.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // Processar a resposta do servidor
                    r = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    jsonBuilder = new StringBuilder();
                    String line;
                    while ((line = r.readLine()) != null) {
                        jsonBuilder.append(line);
                    }

                    // Processar o JSON
                    processarJsonGravar(jsonBuilder.toString());
                } else {
                    Log.i("WSX", "Erro na requisição HTTP, Código: " + responseCode);
                    exibirMensagemErro("Erro na conexão", "Código: " + responseCode);
                }

            } catch (SocketTimeoutException e) {
                // This catch has to come before the generic Exception catch; in the other order
                // the compiler rejects it as unreachable.
                Log.e("WSX", "Timeout ao ler o InputStream", e);
                exibirMensagemErro("Erro", "Timeout ao acessar o servidor.");

            } catch (Exception e) {
                Log.e("WSX", "Erro ao acessar o JSON", e);
                exibirMensagemErro("Erro", "Falha ao acessar o servidor.");

            } finally {
                // Runs on every path. The reader exists only after a 200 response, and the
                // connection exists whenever openConnection succeeded.
                if (r != null) {
                    try {
                        r.close();
                    } catch (IOException e) {
                        Log.e("WSX", "Erro ao fechar o BufferedReader", e);
                        exibirMensagemErro("Erro", "Falha ao fechar a conexão.");
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }).start();
    }

    /**
     * Each element of 'retorno' is read as a string and parsed again, so it may be an object or a
     * string holding JSON. An element that is not an object makes the cast throw
     * ClassCastException, which reaches the caller's generic catch. With several elements the last
     * one's ret_info and ret_msg win; with none, ret_info stays FAILURE.
     */
    private void processarJsonGravar(String json) {
        try {

            ret_info = "FAILURE";

            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("retorno");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONTokener tokener = new JSONTokener(jsonArray.getString(i));
                JSONObject objetoJson = (JSONObject) tokener.nextValue();

                ret_info = objetoJson.getString("ret_info");
                ret_msg = objetoJson.getString("ret_msg");

            }

            // Atualizar a UI na thread principal
            runOnUiThread(AdmMeta.this::TaskJsonGravarPostExecute);
        } catch (JSONException e) {
            Log.e("WSX", "Erro ao analisar o JSON", e);
            exibirMensagemErro("Erro", "Falha ao processar a resposta do servidor.");
        }
    }

    /**
     * Runs on the UI thread. Only the exact text SUCCESS counts as success; anything else shows
     * ret_msg in a plain alert, without a restart.
     */
    public void TaskJsonGravarPostExecute() {
        closeLoadingDialog();
        if (!ret_info.equals("SUCCESS")) {
            MensagemAlerta("Erro", ret_msg);
        }

    }

    /**
     * Called from the worker thread, so both closing the dialog and building the alert are posted
     * to the UI thread, where dialog work must happen.
     */
    private void exibirMensagemErro(String titulo, String mensagem) {
        runOnUiThread(() -> {
            closeLoadingDialog();
            MensagemAlertaErro(titulo, mensagem);
        });
    }

    /**
     * Restarts the screen with its original intent, so onCreate runs again with the same extras
     * and fetches the profile afresh.
     */
    private void Reiniciar() {
        final Intent it = getIntent();
        finish(); // Mata a activity
        startActivity(it); // Inicia

    }

    /**
     * The dialog is not cancelable, so it stays until closeLoadingDialog runs. Each request path
     * reaches that call on both success and failure.
     */
    public static void loadDataWithMessage(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setCancelable(false); // Impedir que o usuário feche o diálogo ao clicar fora ou pressionar o botão voltar
        loadingDialog = builder.create();
        loadingDialog.show();


    }
    /**
     * Resets the flag, empties the group, then saves. The save sends an empty facebook_page and
     * hides the clear controls.
     */
    public void limparselecaofacebook(){

        this.facebookselecionado = "0";
        this.facebookPagesGroup.clearCheck();
        Log.d(TAG,"limparselecaofacebook");
        saveUserSelectionFacebook();
    }

    /**
     * Same steps as limparselecaofacebook, but for the Instagram group; the save sends an empty
     * instagram_account.
     */
    public void limparselecaoinstagram(){

        this.instagramselecionado = "0";
        this.instagramAccountsGroup.clearCheck();
        Log.d(TAG,"limparselecaofacebook");
        saveUserSelectionInstagram();
    }

    /**
     * Does nothing when no dialog was created or it is already dismissed, so callers may invoke it
     * more than once.
     */
    public static void closeLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Alert whose ok button leaves the screen through Voltar.
     */
    public void MensagemAlertaVoltar(String str) {
        AlertDialog.Builder adb2 = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        adb2.setMessage(str);
        adb2.setNeutralButton("ok", (dialog, id) -> {
            Voltar();
        });
        adb2.show();
    }

    /**
     * Used for save and connection failures. It prefixes the message with a notice that the choice
     * may not be stored, and on ok restarts the screen via Reiniciar so the lists reload from the
     * server.
     */
    public void MensagemAlertaErro(String titulo, String msg) {
        AlertDialog.Builder adb2 = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        adb2.setTitle(titulo);
        String str = "Sua seleção pode não ter sido gravada, vamos reiniciar. " + msg;
        adb2.setMessage(str);
        adb2.setNeutralButton("ok", (dialog, id) -> {
            Reiniciar();
        });
        adb2.show();
    }

    /**
     * Plain alert; ok only dismisses it.
     */
    public void MensagemAlerta(String titulo, String msg) {
        AlertDialog.Builder adb2 = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        adb2.setTitle(titulo);
        adb2.setMessage(msg);
        adb2.setNeutralButton("ok", null);
        adb2.show();
    }

    /**
     * Switches the arrow to its pressed image before finishing, as visual feedback for the back
     * button.
     */
    public void Voltar() {
        Log.d(TAG, "Voltar");
        buttonVoltarPadrao.setImageResource(R.drawable.arrowpreviousredpressed);
        finish();
    }

    /**
     * Builds the profile URL from the identifiers read in onCreate. It is called from onCreate and
     * again from onResume after a disconnect signal, and each call shows a new loading dialog.
     */
    public void TaskJsonLerPre() {
        String str = "Aguarde ... Buscando seu perfil";
        loadDataWithMessage(this, str);

        String params = "userid=" + userid + "&cli=" + cli + "&codguia=" + codguia + "&codcli=" + codcli;
        String url = conexdb + "services/adm/facebook_get_perfil.php?" + params;
        Log.d(TAG, "TaskJsonLerPre URL_WS: " + url);
        TaskJsonLerNovo(url);
    }

/**
 * Same request pattern as TaskJsonGravarNovo, but on failure the "Buscando seu perfil" dialog
 * is closed and a plain alert is shown, without restarting the screen.
 */
private void TaskJsonLerNovo(String urlString) {
    new Thread(() -> {
        URL url;
        StringBuilder jsonBuilder;

        BufferedReader r = null;
        HttpURLConnection connection = null;
        try {
            url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();

            // Adicionar configurações de tempo limite (timeout) para evitar erros de leitura
            connection.setConnectTimeout(60000); // 60 segundos
            connection.setReadTimeout(60000); // 60 segundos

            // Verificar o código de resposta HTTP
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // Processar a resposta do servidor
                r = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                jsonBuilder = new StringBuilder();
                String line;
                while ((line = r.readLine()) != null) {
                    jsonBuilder.append(line);
                }

                // Processar o JSON
                processarJsonLer(jsonBuilder.toString());
            } else {
                Log.i("WSX", "Erro na requisição HTTP, Código: " + responseCode);
                runOnUiThread(() -> { closeLoadingDialog(); MensagemAlerta("Erro na conexão", "Código: " + responseCode); });
            }

        } catch (SocketTimeoutException e) {
            Log.i("WSX", "Timeout ao ler o InputStream", e);
            runOnUiThread(() -> { closeLoadingDialog(); MensagemAlerta("Erro", "Timeout ao acessar o servidor."); });

        } catch (Exception e) {
            Log.i("WSX", "Erro ao acessar o JSON", e);
            runOnUiThread(() -> { closeLoadingDialog(); MensagemAlerta("Erro", "Falha ao acessar o servidor."); });


        } finally {
            if (r != null) {
                try {
                    r.close();
                } catch (IOException e) {
                    Log.e("WSX", "Erro ao fechar o BufferedReader", e);
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }).start();
}

    /**
     * Copies every profile field from the last element of 'retorno'. A missing key throws
     * JSONException and shows an alert. An empty array keeps the earlier values, so on a first
     * load isValid stays empty and the login screen opens.
     */
    private void processarJsonLer(String json) {
        try {

            ret_info = "FAILURE";

            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("retorno");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONTokener tokener = new JSONTokener(jsonArray.getString(i));
                JSONObject objetoJson = (JSONObject) tokener.nextValue();
                ret_info = objetoJson.getString("ret_info");
                Log.d(TAG, "ret_info: " + ret_info);

                this.userName =  objetoJson.getString("userName");

                this.userPicture =  objetoJson.getString("userPicture");

                this.userIdProfile =  objetoJson.getString("userIdProfile");

                this.isValid =  objetoJson.getString("isValid");
                this.issued_at =  objetoJson.getString("issued_at");

                this.facebook_page =  objetoJson.getString("facebook_page");

                this.instagram_account =  objetoJson.getString("instagram_account");

                this.disponiveis_facebook = objetoJson.getString("disponiveis_facebook");
                this.disponiveis_instagram = objetoJson.getString("disponiveis_instagram");

                this.shareoption = objetoJson.getString("shareoption");


            }

            // Atualizar a UI na thread principal
            runOnUiThread(this::TaskJsonLerPostExecute);
        } catch (JSONException e) {
            Log.e("WSX", "Erro ao analisar o JSON", e);
            runOnUiThread(() -> { closeLoadingDialog(); MensagemAlerta("Erro", "Falha ao processar a resposta do servidor."); });
        }
    }

    /**
     * isValid must be exactly "True" (case-sensitive) for the page to be built. Any other value,
     * including an empty one, closes this screen and opens the login screen.
     */
    public void TaskJsonLerPostExecute() {

        closeLoadingDialog();

        Log.d(TAG, "TaskJsonLerPostExecute facebook_page: " + this.facebook_page);
        Log.d(TAG, "TaskJsonLerPostExecute instagram_account: " + this.instagram_account);
        Log.d(TAG, "TaskJsonLerPostExecute isValid: " + this.isValid);

        if (this.isValid.equals("True")) {
            Log.d(TAG, "isValid vai para MontaPagina");
            MontaPagina();

        } else {
            Log.d(TAG, "isValid nao é True, vai para LoginFacebook");
            LoginFacebook();
        }

    }



   /**
    * Opens the info screen, passing issued_at from the last profile load plus andautonum and
    * codcli. A failed launch shows a plain alert.
    */
   public void Saibamais() {
        try {
            Intent it = new Intent(AdmMeta.this, facebook_saibamais.class);
            it.setAction(android.content.Intent.ACTION_MAIN);
            Log.d(TAG,"issued_at "+issued_at);
            it.putExtra("issued_at",issued_at);
            it.putExtra("andautonum",andautonum);
            it.putExtra("codcli",codcli);
            startActivity(it);
        } catch (Exception erro) {
            MensagemAlerta("Erro", "Erro ao avançar");
        }

    }

}
