/*
 * Builds the rows of a list view. The first row is a header showing an arrow and the Col1 text.
 * Each later row shows an image loaded from the arq URL, two HTML text fields, a marker, an on/off
 * icon and up to four icons picked from the shareface and shareinsta drawables. The adapter's
 * count and items come from arq, and getView reads the same position from the other lists, so
 * those lists must be at least as long as arq and hold no null entries. Between calls the adapter
 * keeps only the stripe toggle and the most recently bound image views in fields.
 */
package br.com.miverio.app54on;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

/**
 * Items are the arq strings, which ArrayAdapter uses for its count; the other lists are indexed in
 * parallel by position.
 */
public class Home_Anunciante_Materias_Adapter extends ArrayAdapter<String> {
    ArrayList<String> Jarq;
    ArrayList<String> Jcol1;
    ArrayList<String> Jcol2;
    ArrayList<String> Jid;
    ArrayList<String> Jfixar;
    ArrayList<String> Jpublicar;
    ArrayList<String> jpf;
    ArrayList<String> jpi;
    ArrayList<String> jpfp;
    ArrayList<String> jpip;
    ImageView imagelido;
    ImageView imagefixar;
    ImageView imagepublicar;
    ImageView imagepf;
    ImageView imagepi;
    ImageView imagepfp;
    ImageView imagepip;
    String dados = "";
    /**
     * Stripe toggle kept between getView calls: 1 means the next non-header row gets the grey
     * background and flips the toggle to 0.
     */
    int color = 1;
    private final Context context;
    /**
     * Lists are stored by reference, so changes the caller makes to them show on the next redraw,
     * though ArrayAdapter only recounts rows after notifyDataSetChanged.
     */
    public Home_Anunciante_Materias_Adapter(Context context,
                                            ArrayList<String> arq,
                                            ArrayList<String> Col1,
                                            ArrayList<String> Col2,
                                            ArrayList<String> id,
                                            ArrayList<String> fixar,
                                            ArrayList<String> publicar,
                                            ArrayList<String> pf,
                                            ArrayList<String> pi,
                                            ArrayList<String> pfp,
                                            ArrayList<String> pip) {
        super(context, R.layout.homeanunciantemateriasadapterlist, arq);
        this.context = context;
        this.Jarq = arq;
        this.Jcol1 = Col1;
        this.Jcol2 = Col2;
        this.Jid = id;
        this.Jfixar = fixar;
        this.Jpublicar = publicar;
        jpf = pf;
        jpi = pi;
        jpfp = pfp;
        jpip = pip;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused: a new row is inflated on each call, so no view carries state
        // from an earlier position, which is why the marker below needs no else branch.
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View linhaView = inflater
                .inflate(R.layout.homeanunciantemateriasadapterlist, parent, false);
        imagelido = (ImageView) linhaView.findViewById(R.id.lido);
        imagefixar = (ImageView) linhaView.findViewById(R.id.fixar);
        imagepublicar = (ImageView) linhaView.findViewById(R.id.publicar);
        imagepf = (ImageView) linhaView.findViewById(R.id.pf);
        imagepi = (ImageView) linhaView.findViewById(R.id.pi);
        imagepfp = (ImageView) linhaView.findViewById(R.id.pfp);
        imagepip = (ImageView) linhaView.findViewById(R.id.pip);
        TextView legShare = (TextView) linhaView.findViewById(R.id.legShare);
        TextView legP = (TextView) linhaView.findViewById(R.id.legP);
        TextView nome = (TextView) linhaView.findViewById(R.id.nome);
        TextView DataHora = (TextView) linhaView.findViewById(R.id.DataHora);
        // Position 0 is a header: only Col1 is shown, and the image becomes an arrow sized 80 by
        // 80 through its layout params, which are in pixels, so its on-screen size varies with
        // screen density; requestLayout applies the new size.
        if (position == 0) {
            DataHora.setText("");
            nome.setText(Html.fromHtml(Jcol1.get(position)));
            legShare.setText("");
            legP.setText("");
            imagelido.setImageResource(R.drawable.arrowpreviousred);
            imagelido.getLayoutParams().height = 80;
            imagelido.getLayoutParams().width = 80;
            imagelido.requestLayout();
        } else {
            // Stripes alternate per call rather than per position: rows bound one after another
            // get grey, white, grey, and so on, and the header never flips the toggle.
            if (color == 1) {
                linhaView.setBackgroundColor(Color.parseColor("#f0f0f0"));
                color = 0;
            } else {
                linhaView.setBackgroundColor(Color.parseColor("#ffffff"));
                color = 1;
            }
            String str = Jarq.get(position);
            // Loads the image from the URL string with disk and memory caching both off, so each
            // bind fetches it again; the same waiting image shows while loading and on failure.
            Glide.with(context).load(str).placeholder(R.drawable.aguarde_imagem).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.drawable.aguarde_imagem).into(imagelido);
            nome.setText(Html.fromHtml(Jcol1.get(position)));
            DataHora.setText(Html.fromHtml(Jcol2.get(position)));
            // Any value other than "0" shows the marker; "0" leaves whatever image the inflated
            // layout has.
            if (!Jfixar.get(position).equals("0")) {
                imagefixar.setImageResource(R.drawable.fixar);
                imagefixar.requestLayout();
            }
            // Any value other than "0", for example "1" or "2", picks the on icon; only "0" picks
            // the off icon.
            if (!Jpublicar.get(position).equals("0")) {
                imagepublicar.setImageResource(R.drawable.ico_ok);
            } else {
                imagepublicar.setImageResource(R.drawable.ico_okoff);
            }
            imagepublicar.requestLayout();

            // An empty code hides the icon but keeps its space, since INVISIBLE is used rather
            // than GONE. Codes "1", "2", "4" and "5" pick matching drawables, and any other
            // non-empty code, for example "3", falls to the 0 drawable. The three blocks that
            // follow use the same rule.
            if (jpf.get(position).isEmpty()) {
                imagepf.setVisibility(View.INVISIBLE);
            } else {
                imagepf.setVisibility(View.VISIBLE);
                switch (jpf.get(position)) {
                    case "1":
                        imagepf.setImageResource(R.drawable.shareface1);
                        break;
                    case "2":
                        imagepf.setImageResource(R.drawable.shareface2);
                        break;
                    case "4":
                        imagepf.setImageResource(R.drawable.shareface4);
                        break;
                    case "5":
                        imagepf.setImageResource(R.drawable.shareface5);
                        break;
                    default:
                        imagepf.setImageResource(R.drawable.shareface0);
                        break;
                }
                imagepf.requestLayout();
            }

            if (jpi.get(position).isEmpty()) {
                imagepi.setVisibility(View.INVISIBLE);
            } else {
                imagepi.setVisibility(View.VISIBLE);
                switch (jpi.get(position)) {
                    case "1":
                        imagepi.setImageResource(R.drawable.shareinsta1);
                        break;
                    case "2":
                        imagepi.setImageResource(R.drawable.shareinsta2);
                        break;
                    case "4":
                        imagepi.setImageResource(R.drawable.shareinsta4);
                        break;
                    case "5":
                        imagepi.setImageResource(R.drawable.shareinsta5);
                        break;
                    default:
                        imagepi.setImageResource(R.drawable.shareinsta0);
                        break;
                }
                imagepi.requestLayout();
            }

            // legP is cleared only when both pfp and pip are empty; otherwise it keeps whatever
            // text the inflated layout holds.
            if (jpfp.get(position).isEmpty() && jpip.get(position).isEmpty()) {
                legP.setText("");
            }

            if (jpfp.get(position).isEmpty()) {
                imagepfp.setVisibility(View.INVISIBLE);
            } else {
                imagepfp.setVisibility(View.VISIBLE);
                switch (jpfp.get(position)) {
                    case "1":
                        imagepfp.setImageResource(R.drawable.shareface1);
                        break;
                    case "2":
                        imagepfp.setImageResource(R.drawable.shareface2);
                        break;
                    case "4":
                        imagepfp.setImageResource(R.drawable.shareface4);
                        break;
                    case "5":
                        imagepfp.setImageResource(R.drawable.shareface5);
                        break;
                    default:
                        imagepfp.setImageResource(R.drawable.shareface0);
                        break;
                }
                imagepfp.requestLayout();
            }

            if (jpip.get(position).isEmpty()) {
                imagepip.setVisibility(View.INVISIBLE);
            } else {
                imagepip.setVisibility(View.VISIBLE);
                switch (jpip.get(position)) {
                    case "1":
                        imagepip.setImageResource(R.drawable.shareinsta1);
                        break;
                    case "2":
                        imagepip.setImageResource(R.drawable.shareinsta2);
                        break;
                    case "4":
                        imagepip.setImageResource(R.drawable.shareinsta4);
                        break;
                    case "5":
                        imagepip.setImageResource(R.drawable.shareinsta5);
                        break;
                    default:
                        imagepip.setImageResource(R.drawable.shareinsta0);
                        break;
                }
                imagepip.requestLayout();
            }
        }
        return linhaView;
    }
}
