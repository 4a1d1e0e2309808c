/*
 * Binds a list of UpdateModel items to rows inflated from updates_list. Each row shows the title
 * and cidade, overlay icons chosen by timing, and a thumbnail loaded with Glide unless andautonum
 * is "0". Tapping a row opens CadastroDetalhe2 for that andautonum. The context used for Glide and
 * for starting activities comes from the views this adapter inflates.
 */
package br.com.miverio.app54on;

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

public class UpdatesAdapter extends RecyclerView.Adapter<UpdatesAdapter.MyViewHolder> {

    private List<UpdateModel> updatesList;
    /**
     * Set in onCreateViewHolder, which RecyclerView runs for a holder before binding it, so the
     * context is available in onBindViewHolder.
     */
    Context context;

    class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView title,cidade;
        public ImageView imageView,imageViewTiming,imageViewNovo;

        MyViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.image);
            imageViewTiming = (ImageView) view.findViewById(R.id.timing);
            imageViewNovo = (ImageView) view.findViewById(R.id.novo);
            title = (TextView) view.findViewById(R.id.title);
            cidade = (TextView) view.findViewById(R.id.cidade);

        }
    }


    public UpdatesAdapter(List<UpdateModel> updatesList) {
        this.updatesList = updatesList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.updates_list, parent, false);
        context = itemView.getContext();

        return new MyViewHolder(itemView);
    }



    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final UpdateModel updates = updatesList.get(position);
        holder.title.setText(" " + updates.getTitle());
        // The "Veja +" item gets an empty cidade; every other item gets its cidade followed by a
        // space.
        if (updates.getTitle().equals("Veja +")) {
            holder.cidade.setText("");
        } else {
            holder.cidade.setText(updates.getCidade()+" ");
        }


        String andautonum = updates.getAndautonum();
        final String url = updates.getImageUrl();
        String timing = updates.getTiming();

        // Holders are reused, so the image is reset first and the branch below then decides what
        // to show.
        holder.imageView.setImageResource(R.drawable.n5);

        //Imagem que ficara sobreposta a LOGO indicando TIMING
        if (timing.equals("0")) {
            holder.imageViewTiming.setVisibility(View.GONE);
            holder.imageViewNovo.setVisibility(View.GONE);
        }
        if (timing.equals("1")) {
            holder.imageViewTiming.setVisibility(View.VISIBLE);
            holder.imageViewNovo.setVisibility(View.GONE);
        }
        if (timing.equals("2")) {
            holder.imageViewTiming.setVisibility(View.GONE);
            holder.imageViewNovo.setVisibility(View.VISIBLE);
        }
        if (timing.equals("3")) {
            holder.imageViewTiming.setVisibility(View.VISIBLE);
            holder.imageViewNovo.setVisibility(View.VISIBLE);
        }

        if (andautonum.equals("0")) {
            // Cancels any Glide request still pending on this reused view, so a thumbnail from an
            // earlier binding cannot replace the local image.
            Glide.with(context).clear(holder.imageView);
            holder.imageView.setImageResource(R.drawable.ecomimagemais);
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else {

            // url is appended to a fixed thumbnail folder, so it must be a path relative to that
            // folder.
            String umurlimg  =  "http://www.catalog.example/imagens/fotos/thumbs/" + url;

            Log.d("WSX UPDATESADAPTER","UpdatesAdapter.java: imagem "+umurlimg);
            Log.d("WSX UPDATESADAPTER","imagem posicao:"+position);

            // Memory and disk caching are both off, so every bind downloads the thumbnail again;
            // the placeholder shows while it loads and the error image shows on failure.
            Glide.with(context)
                    .load(umurlimg)
                    //vemos nosso loader
                    .placeholder(R.drawable.dstimgna80x80)
                    .diskCacheStrategy( DiskCacheStrategy.NONE )
                    .skipMemoryCache( true )
                    //caso de erro no carregamento da imagem..
                    .error(R.drawable.dstimgna80x80noimage)
                    //colocando dentro do imageview
                    .into(holder.imageView);
        }
        // Set on every bind, so a reused row opens its current item; for example, andautonum "123"
        // sends cadastro_nome "09123".
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("WSX UPDATESADAPTER","Adapter item selecionado "+ andautonum);
                Intent itemdetalhe = new Intent(context, CadastroDetalhe2.class);
                itemdetalhe.putExtra("cadastro_nome", "09" + andautonum);
                itemdetalhe.putExtra("origem", "Recentes");
                itemdetalhe.putExtra("clickorigem", "Horizontal");
                context.startActivity(itemdetalhe);

            }
        });

    }

    @Override
    public int getItemCount() {
        return updatesList.size();
    }

}
