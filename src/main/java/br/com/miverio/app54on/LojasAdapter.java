/*
 * Binds a list of LojaModel items to RecyclerView rows, each showing a title, a price and an
 * image. An item whose pid is "0" is a fixed entry: it shows a bundled drawable with no price, and
 * tapping it opens EcomMarketFeed. Every other item shows "R$ " plus its price, loads its image
 * from img with Glide, and opens EcomProduto with the pid parsed as the product id.
 * onCreateViewHolder captures a Context that onBindViewHolder later passes to Glide.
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

import java.util.List;

public class LojasAdapter extends RecyclerView.Adapter<LojasAdapter.MyViewHolder> {

    /**
     * Set in onCreateViewHolder. RecyclerView creates a holder before binding it, so the field is
     * set by the time onBindViewHolder uses it.
     */
    Context context;
    /**
     * The list is kept by reference, so getItemCount and binding always read its current contents.
     */
    private List<LojaModel> lojasList;

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView preco;
        public ImageView imageView;

        MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            preco = (TextView) view.findViewById(R.id.preco);
            imageView = (ImageView) view.findViewById(R.id.image);
        }

    }

    public LojasAdapter(List<LojaModel> lojasList) {
        this.lojasList = lojasList;
    }

    @Override
    public LojasAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lojas_list, parent, false);
        context = itemView.getContext();
        return new LojasAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(LojasAdapter.MyViewHolder holder, int position) {
        LojaModel loja = lojasList.get(position);
        holder.title.setText(loja.getTitle());
        final String pid = loja.getPid();
        String img = loja.getImg();


        // Holders are recycled, so this branch first cancels any pending Glide load that could
        // otherwise overwrite the fixed drawable. It also clears the price so an earlier product's
        // price does not remain.
        if (pid.equals("0")) {
            Glide.with(context).clear(holder.imageView);
            holder.imageView.setImageResource(R.drawable.ecomimagemais);
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.preco.setText("");
        } else {
            // For example, a getPreco of "10,00" is shown as "R$ 10,00". While the image loads the
            // placeholder drawable is shown, and the error drawable replaces it if loading fails.
            holder.preco.setText("R$ " + loja.getPreco());
            Log.d("WSX", "imagem " +img);

            Glide.with(context)
                    .load(img)
                    .placeholder(R.drawable.dstimgna80x80)
                    .error(R.drawable.dstimgna80x80noimage)
                    .into(holder.imageView);
        }


        // The pid read above is captured, so the tap acts on this row's item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pid.equals("0")) {
                    Log.d("WSX", "Adapter item selecionado É o final padrao para entrar na loja sem selecionar um produto " +pid);
                    Context context = v.getContext();
                    Intent it = new Intent(context, EcomMarketFeed.class);
                    it.putExtra("origem", "lojasadapter");
                    context.startActivity(it);
                } else {
                    Log.d("WSX", "Adapter item selecionado produtoid " +pid);
                    Context context = v.getContext();
                    Intent it = new Intent(context, EcomProduto.class);
                    it.putExtra("item", 0);
                    it.putExtra("lojaid", 0);
                    // pid must be a decimal integer; any other value makes Integer.valueOf throw
                    // when the row is tapped. The "item" and "lojaid" extras are both sent as int
                    // 0.
                    it.putExtra("produtoid", Integer.valueOf(pid));
                    it.putExtra("origem", "lojasadapter");
                    context.startActivity(it);
                }

            }
        });




    }

    @Override
    public int getItemCount() {
        return lojasList.size();
    }
}
