package br.com.miverio.app54on;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * List adapter for sources; values, values2 and values3 share each position and values sets the
 * row count.
 */
public class AdapterFontes extends ArrayAdapter<String> {
	private final Context context;
	private final String[] values;
	private final String[] values2;
	private final String[] values3;

public AdapterFontes(Context context, String[] values,String[] values2,String[] values3) {
		super(context, R.layout.list_fontes, values);
		this.context = context;
		this.values = values;
		this.values2 = values2;
		this.values3 = values3;
		
	}
public View getView(int position, View convertView, ViewGroup parent) {
 
    //Inflater para classe
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    //Inflando o modelo de lista
    View rowView = inflater.inflate(R.layout.list_fontes, parent, false);

    //Textview para o título do registro
    TextView textView = (TextView) rowView.findViewById(R.id.label);
    //Textview para a descrição
    TextView textView2 = (TextView) rowView.findViewById(R.id.descricao);
    //imageview para o ícone
    ImageView imageView = (ImageView) rowView.findViewById(R.id.logo);

    //Recebendo o elemento na posição
    String s = values[position];

    //Setando valores recebidos nos elementos de tela da lista
    textView.setText(s);
    textView2.setText(values3[position]);    

    //Alterando o ícone conforme a linha
    int id = this.context.getResources().getIdentifier("fonte_" + values2[position], "drawable", this.context.getPackageName());    
    
    imageView.setImageResource(id);
    
    if (s.equals(" ")) {
    	

    }
    
     
    return rowView;
	
}
}
