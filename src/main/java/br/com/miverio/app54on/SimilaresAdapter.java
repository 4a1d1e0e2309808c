/*
 * Binds a list of MovieModel entries to rows of the similares_list layout in a RecyclerView. Each
 * row shows title, genre and year, gets a colour by position parity, and opens CadastroDetalhe2
 * when tapped. The holder looks up the row's TextViews once per inflated view. onBindViewHolder
 * and getItemCount read moviesList, which only the list constructor sets.
 */
package br.com.miverio.app54on;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class SimilaresAdapter extends RecyclerView.Adapter<SimilaresAdapter.MyViewHolder> {

        /**
         * Set only by the second constructor. Clicks take their context from the tapped view
         * instead.
         */
        Context context;
        private List<MovieModel> moviesList;

        public SimilaresAdapter(List<MovieModel> moviesList) {
            this.moviesList = moviesList;
        }
        public SimilaresAdapter(Context context) {
            this.context = context;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView title,genre,year,andautonum;
            MyViewHolder(View view) {
                super(view);
                title = (TextView) view.findViewById(R.id.title);
                genre = (TextView) view.findViewById(R.id.genre);
                year = (TextView) view.findViewById(R.id.year);
                andautonum = (TextView) view.findViewById(R.id.andautonum);
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.similares_list, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {

            // position indexes moviesList directly, so the adapter must be notified whenever the
            // list changes size.
            MovieModel movie = moviesList.get(position);
            holder.title.setText(movie.getTitle());
            holder.genre.setText(movie.getGenre());
            holder.year.setText(movie.getYear());
            // Example: position 0 gets #B9CEEB, position 1 gets #DBE9B7, and position 2 gets
            // #B9CEEB again. Both branches set a colour, so a recycled row never keeps its old
            // one.
            if(position%2 == 1) {
                // Define a cor da celula ímpar
                holder.itemView.setBackgroundColor(Color.parseColor("#DBE9B7"));
            }
            else {
                // Define a cor da celula par
                holder.itemView.setBackgroundColor(Color.parseColor("#B9CEEB"));
            }
            // Captured per bind, so each click listener carries its own row's value.
            final String andautonum=movie.getAndautonum();
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    Intent intent = new Intent(context, CadastroDetalhe2.class);
                    // The detail key is "09" prefixed to andautonum, so "123" becomes "09123".
                    intent.putExtra("cadastro_nome","09" + andautonum);
                    intent.putExtra("origem", "Similares");
                    intent.putExtra("clickorigem", "Horizontal");
                    context.startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return moviesList.size();
        }
    }
