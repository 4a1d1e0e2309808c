/*
 * Draws one review row for each entry of pedidoid, reading the same index from the other lists the
 * activity passes in and keeps filling. Each getView call maps coded strings to images for the
 * read state, the star count and the row type.
 */
package br.com.miverio.app54on;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class EcomAdmAvaliacoesAdapter extends ArrayAdapter<String> {

	private final Context context;
	ArrayList<String> pedidoid;
    ArrayList<String> lido;
    ArrayList<String> data;
    ArrayList<String> estrela;
    ArrayList<String> ecuid;
    ArrayList<String> classe;

	ImageView imageclasse;
	ImageView imagelido;
	ImageView imageavaliacao;
	String x1;
    Drawable drawable;
	String imagem="";
    String urlimg;

	private String page;
    private ProgressDialog pd;
    private String URL_WS;
	
	/**
	 * Keeps the activity's lists by reference and gives pedidoid to ArrayAdapter as its backing
	 * list. Rows the activity appends appear after notifyDataSetChanged, and the row count is
	 * pedidoid's size.
	 */
	public EcomAdmAvaliacoesAdapter(Context context,ArrayList<String> pedidoid, ArrayList<String> lido,
                                    ArrayList<String> data,ArrayList<String> estrela,ArrayList<String> ecuid,ArrayList<String> classe) {
		
		super(context, R.layout.ecom_adm_list_ecom_avaliacoes, pedidoid);

	    this.context = context;
	    this.pedidoid = pedidoid;
        this.lido = lido;
        this.data = data;
        this.estrela = estrela;
        this.ecuid = ecuid;
        this.classe = classe;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates a new row on every call; convertView is not reused.
        View rowView = inflater.inflate(R.layout.ecom_adm_list_ecom_avaliacoes ,parent, false);

        TextView sliderPedidoID = (TextView) rowView.findViewById(R.id.PedidoId);
        TextView sliderDataHora = (TextView) rowView.findViewById(R.id.DataHora);

        if(!pedidoid.equals("0")){
            sliderPedidoID.setText(Html.fromHtml("<font color=#33691E>Pedido</font><br>"+pedidoid.get(position)));
        }

        // data holds the activity's dataTxtArray HTML, so Html.fromHtml turns its font and br tags
        // into colored, multi-line text.
        sliderDataHora.setText(Html.fromHtml("<font color=#33691E>Data:</font><br>"+data.get(position)));

        imagelido = (ImageView) rowView.findViewById(R.id.lido);    
        // lido "1" shows lido1 and "2" shows lido0; any other value leaves the image set in the
        // layout.
        if(lido.get(position).equals("1")){
            imagelido.setImageResource(R.drawable.lido1);
        }
        if(lido.get(position).equals("2")){
            imagelido.setImageResource(R.drawable.lido0);
        }

        imageavaliacao = (ImageView) rowView.findViewById(R.id.avaliacao);
        // Star values "1" to "5" pick the matching drawable; any other text leaves the layout's
        // image.
        switch (estrela.get(position)) {
            case "1":
                imageavaliacao.setImageResource(R.drawable.ava1de5);
                break;
            case "2":
                imageavaliacao.setImageResource(R.drawable.ava2de5);
                break;
            case "3":
                imageavaliacao.setImageResource(R.drawable.ava3de5);
                break;
            case "4":
                imageavaliacao.setImageResource(R.drawable.ava4de5);
                break;
            case "5":
                imageavaliacao.setImageResource(R.drawable.ava5de5);
                break;
        }

        imageclasse = (ImageView) rowView.findViewById(R.id.classe);
        // classe "0" shows maisdetalhes; any other value, including "", shows question.
        if(classe.get(position).equals("0")){
            imageclasse.setImageResource(R.drawable.maisdetalhes);
        } else {
            imageclasse.setImageResource(R.drawable.question);
        }

        String pedidoIdItem = pedidoid.get(position);
		System.out.println(pedidoIdItem);
		
		return rowView;
	}

}
