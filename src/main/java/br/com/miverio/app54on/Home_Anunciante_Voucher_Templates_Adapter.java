/*
 * RecyclerView adapter showing voucher templates as cards, each with a name, id, optional "new"
 * badge and thumbnail. The special id "000" shows a local drawable instead of a downloaded
 * thumbnail. Tapping a card opens Home_Anunciante_Voucher_Layout with that template id and
 * finishes the hosting screen. The context is captured in onCreateViewHolder, and binding and
 * clicks rely on it, so it must be an Activity.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class Home_Anunciante_Voucher_Templates_Adapter
        extends RecyclerView.Adapter<Home_Anunciante_Voucher_Templates_Adapter.MyViewHolder> {

        /**
         * Overwritten by every inflated item view. The click handler casts it to Activity.
         */
        Context context;

private List<Home_Anunciante_Voucher_Templates_Adapter_Model> templatelist;

class MyViewHolder extends RecyclerView.ViewHolder {
    public ImageView imageNovo;
    public TextView nome, id;
    public ImageView imageView;


    MyViewHolder(View view) {
        super(view);

        id = (TextView) view.findViewById(R.id.id);
        imageNovo = (ImageView) view.findViewById(R.id.novo);
        imageView = (ImageView) view.findViewById(R.id.image);

        nome = (TextView) view.findViewById(R.id.nome);
    }

}


    public Home_Anunciante_Voucher_Templates_Adapter(List<Home_Anunciante_Voucher_Templates_Adapter_Model> templatelist) {
        this.templatelist = templatelist;
    }

    @Override
    public Home_Anunciante_Voucher_Templates_Adapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.home_anunciante_voucher_templates_adapter_list, parent, false);

        context = itemView.getContext();

        return new Home_Anunciante_Voucher_Templates_Adapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(Home_Anunciante_Voucher_Templates_Adapter.MyViewHolder holder, final int position) {


        Home_Anunciante_Voucher_Templates_Adapter_Model temp = templatelist.get(position);

        holder.nome.setText(temp.getNome());
        holder.id.setText(temp.getId());

        final String id = temp.getId();
        String novo = temp.getNovo();

        //PADRAo
        holder.imageView.setImageResource(R.drawable.n5);


        // Any value other than "0" shows the badge. "0" hides it completely, and GONE means it
        // takes no space.
        if(!novo.equals("0")){
            holder.imageNovo.setVisibility(View.VISIBLE);
            holder.imageNovo.setImageResource(R.drawable.n1);
        }else{
            holder.imageNovo.setVisibility(View.GONE);
        }

        if(id.equals("000")){
            // Cancels any pending Glide load on this recycled view, so an older download cannot
            // overwrite the local image afterwards.
            Glide.with(context).clear(holder.imageView);
            holder.imageView.setImageResource(R.drawable.ecomimagemais);
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }else{
            String url = "http://www.app-host.example/voucher/arquivos/templates/imagem/thumbs/"+id+".jpg";
            Log.d("WSX", "imagem posicao:"+position);
            // Placeholder while loading and a no-image drawable on failure. With memory and disk
            // caches off, each bind downloads the thumbnail again.
            Glide.with(context).load(url).placeholder(R.drawable.dstimgna80x80).skipMemoryCache( true ).diskCacheStrategy( DiskCacheStrategy.NONE ).error(R.drawable.dstimgna80x80noimage).into(holder.imageView);
        }


        //AÇÃO AO CLICAR NO ITEM
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the chosen template id with empty imgtroca and comando extras, and then
                // finishes the current activity so back navigation skips the template list.
                Intent intent = new Intent(context, Home_Anunciante_Voucher_Layout.class);
                intent.putExtra("imgtroca", "");
                intent.putExtra("templateid", id);
                intent.putExtra("comando", "");
                context.startActivity(intent);
                ((Activity)context).finish();
            }
        });

    }

    @Override
    public int getItemCount() {
        return templatelist.size();
    }


}
