/*
 * Renders one row per position of seven parallel lists, treating an entry whose text starts with
 * '_' as a category header and any other entry as an item of a category. Header rows are always
 * shown, with their name, a small description line and an icon chosen by exact text. Item rows are
 * shown only when their category equals the selected category at the same position. Otherwise a
 * blank layout is inflated and set to GONE. Every list is read by the same position, so none may
 * be shorter than values.
 */
package br.com.miverio.app54on;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

public class AdapterAssunto extends ArrayAdapter<String> {
    /**
     * Scratch fields shared across getView calls; each call overwrites them before reading, so
     * they carry nothing from one row to the next. mostrar holds "1" for a row to show and "0" to
     * hide.
     */
    String linha;
    String s = "";
    String cat = "";
    String cats = "";
    String novox = "";
    String mostrar = "0";
    private final Context context;
    private final ArrayList<String> values;
    private final ArrayList<String> descricao;
    private final ArrayList<String> categoria;
    private final ArrayList<String> catselected;
    private final ArrayList<String> novo;
    private final ArrayList<String> closed;


    /**
     * The superclass gets values as its backing list, so the row count follows values' size. The
     * other lists are only read by index in getView.
     */
    public AdapterAssunto(Context context, ArrayList<String> values, ArrayList<String> descricao, ArrayList<String> categoria, ArrayList<String> catselected, ArrayList<String> novo, ArrayList<String> closed) {
        super(context, R.layout.list_categorias, values);
        this.context = context;
        this.values = values;
        this.descricao = descricao;
        this.categoria = categoria;
        this.catselected = catselected;
        this.novo = novo;
        this.closed = closed;
    }

    @Nullable
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {


        // convertView is never reused, so a fresh row view is inflated on every call.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        s = values.get(position);

        // Null or empty entries become a single space, so charAt(0) below cannot fail and the
        // equals checks always have a non-null receiver.
        if (s == null || s.isEmpty())
            s = " ";

        cat = categoria.get(position);

        if (cat == null || cat.isEmpty())
            cat = " ";

        cats = catselected.get(position);

        if (cats == null || cats.isEmpty())
            cats = " ";

        novox = novo.get(position);

        if (novox == null || novox.isEmpty())
            novox = " ";


        // Example: s "Pizza", cat "Alimentação", cats "Alimentação" gives "1"; with cats empty
        // (turned into " ") and cat "Alimentação" it gives "0". If both category entries are
        // empty, both become " " and the row is shown.
        if (s.charAt(0) == '_')
            mostrar = "1";
        else if (cat.equals(cats))
            mostrar = "1";
        else
            mostrar = "0";

        View rowView;

        if (mostrar.equals("1")) {
            rowView = inflater.inflate(R.layout.list_categorias, parent, false);
            rowView.setVisibility(View.VISIBLE);
        } else {
            rowView = inflater.inflate(R.layout.list_categorias_blank, parent, false);
            rowView.setVisibility(View.GONE);
        }


        TextView textView = (TextView) rowView.findViewById(R.id.label);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.logo);

        if (s.charAt(0) == '_') {

            if (cats.equals(cat)) {
                // Drops the leading underscore. The length comes from the original entry, which
                // here equals s, because an empty entry becomes " " and never reaches this branch.
                linha = "<font color=#000000>" + s.substring(1, values.get(position).length()) + "</font><br>";
                linha = linha + "<font color=#607a9e><small><small>" + descricao.get(position) + "</small></small></font>";
                // The blue background is the only difference from the else branch: it marks the
                // header of the selected category.
                rowView.setBackgroundResource(R.color.blueish);
            } else {
                linha = "<font color=#000000>" + s.substring(1, values.get(position).length()) + "</font><br>";
                linha = linha + "<font color=#607a9e><small><small>" + descricao.get(position) + "</small></small></font>";
            }

            textView.setText(Html.fromHtml(linha));

            // Matches the full text, underscore included, so a header with any other spelling gets
            // the transparent image. The "_Conveniados" case also sets its icon's layout params to
            // 100 by 100.
            switch (s) {
                case "_Misc":
                    imageView.setImageResource(R.drawable.misc);
                    break;
                case "_Saúde":
                    imageView.setImageResource(R.drawable.saude);
                    break;
                case "_Alimentação":
                    imageView.setImageResource(R.drawable.alimentacao);
                    break;
                case "_Animais":
                    imageView.setImageResource(R.drawable.animais);
                    break;
                case "_Esportes":
                    imageView.setImageResource(R.drawable.esportes);
                    break;
                case "_Construção e Reforma":
                    imageView.setImageResource(R.drawable.construcao);
                    break;
                case "_Conveniados":
                    imageView.getLayoutParams().height = 100;
                    imageView.getLayoutParams().width = 100;
                    imageView.setImageResource(R.drawable.conveniados);
                    break;
                case "_Turismo/Eventos":
                    imageView.setImageResource(R.drawable.turismo);
                    break;
                case "_Para o Lar":
                    imageView.setImageResource(R.drawable.lar);
                    break;
                case "_Para a Empresa":
                    imageView.setImageResource(R.drawable.empresa);
                    break;
                case "_Para Você":
                    imageView.setImageResource(R.drawable.voce);
                    break;
                case "_Veículos":
                    imageView.setImageResource(R.drawable.veiculos);
                    break;
                case "_Artes Gráficas":
                    imageView.setImageResource(R.drawable.cat_ag);
                    break;
                case "_Publicidade e Propaganda":
                    imageView.setImageResource(R.drawable.cat_pp);
                    break;
                case "_Promoção de Vendas":
                    imageView.setImageResource(R.drawable.cat_pv);
                    break;
                case "_Promoção de Eventos":
                    imageView.setImageResource(R.drawable.cat_pe);
                    break;
                case "_Sinalização":
                    imageView.setImageResource(R.drawable.cat_sz);
                    break;
                case "_Telefones Úteis":
                    imageView.setImageResource(R.drawable.teluteis);
                    break;
                default:
                    imageView.setImageResource(R.drawable.transparentreal);
                    break;
            }

        } else if (cats.equals(cat)) {

            // An empty closed entry shows just the name; otherwise the entry is appended in
            // parentheses, e.g. "Loja" with "seg" gives "Loja (seg)".
            if (closed.get(position).equals(""))
                linha = "<font color=#607a9e><small>" + s + "</small></font>";
            else
                linha = "<font color=#607a9e><small>" + s + " (" + closed.get(position) + ")</small></font>";


            textView.setText(Html.fromHtml(linha));

            // Only "1" shows the novo badge; the transparent image keeps the icon slot for every
            // other value.
            if (novox.equals("1"))
                imageView.setImageResource(R.drawable.novo);
            else
                imageView.setImageResource(R.drawable.transparentreal);

            // The 60 by 60 size is set on the existing layout params, and requestLayout makes the
            // view measure again with them.
            imageView.getLayoutParams().height = 60;
            imageView.getLayoutParams().width = 60;
            imageView.requestLayout();

        }


        return rowView;
    }
}
