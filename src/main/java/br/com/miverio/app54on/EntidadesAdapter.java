/*
 * Binds each MovieModel of a list to a row inflated from entidades_list. A row shows three text
 * fields, takes one of two background colours by position, gets a logo looked up by drawable name,
 * and on tap opens EntidadesSelecionada with the item's autonum and sigla as extras.
 */
package br.com.miverio.app54on;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookSdk;

import java.util.List;

public class EntidadesAdapter extends RecyclerView.Adapter<EntidadesAdapter.MyViewHolder> {

    /**
     * Overwritten on every bind, so it refers to the logo view of the row bound most recently.
     */
    ImageView carImageView;
    Context context;

    private List<MovieModel> moviesList;

    public EntidadesAdapter(List<MovieModel> moviesList)
    {
        // The same list object the caller holds, so its additions show after a notify.
        this.moviesList = moviesList;
    }

    public EntidadesAdapter(Context context) {
        this.context = context;
    }

    class MyViewHolder extends RecyclerView.ViewHolder
    {
        TextView title, genre, year,andautonum;

        MyViewHolder(View view)
        {
            super(view);
            title = view.findViewById(R.id.title);
            genre = view.findViewById(R.id.genre);
            year = view.findViewById(R.id.year);
            andautonum = view.findViewById(R.id.andautonum);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.entidades_list, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final MovieModel movie = moviesList.get(position);
        holder.title.setText(movie.getTitle());
        holder.genre.setText(movie.getGenre());
        holder.year.setText(movie.getYear());

        // Backgrounds are set in both branches because views are recycled: positions 0 and 2 share
        // one colour and position 1 takes the other.
        if (position % 2 == 1) {
            holder.itemView.setBackgroundColor(Color.parseColor("#DBE9B7"));
        } else {
            holder.itemView.setBackgroundColor(
                    Color.parseColor("#B9CEEB"));
        }


        // Copied into finals so the click listener keeps this item's values even after the holder
        // is rebound.
        final String andautonum = movie.getAndautonum();
        final String sigla = movie.getGenre();
        carImageView = (ImageView) holder.itemView.findViewById(R.id.logo);
        // Looks up a drawable named "ent_10_" plus the value, for example "ent_10_5" for "5";
        // getIdentifier returns 0 when no such drawable exists.
        int drawableResourceId = FacebookSdk.getApplicationContext().getResources().
                getIdentifier("ent_10_"+andautonum,"drawable", FacebookSdk.getApplicationContext().getPackageName());     // LOGO de acordo com andautonum
        carImageView.setImageResource(drawableResourceId);


        // Set again on every bind so a recycled row opens the item it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Abrir Menu se selecionado
                Context context = v.getContext();
                Intent intent = new Intent(context, EntidadesSelecionada.class);
                intent.putExtra("autonum", andautonum);
                intent.putExtra("sigla", sigla);
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return moviesList.size();
    }

}
