/*
 * Binds MovieModel items to RecyclerView rows showing title, genre and year, and makes each row
 * open CadastroDetalhe2 for that item. The click handler captures the item's andautonum at bind
 * time and sends it with fixed origin extras.
 */
package br.com.miverio.app54on;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class MoviesAdapter extends RecyclerView.Adapter<MoviesAdapter.MyViewHolder> {

    Context context;
    private List<MovieModel> moviesList;

    /**
     * Leaves moviesList null, yet onBindViewHolder and getItemCount read it, so only the list
     * constructor gives a usable adapter.
     */
    public MoviesAdapter(Context context) {
        this.context = context;
    }

    public MoviesAdapter(List<MovieModel> moviesList) {
        this.moviesList = moviesList;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int pos) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.movies_list, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder mainHolder, final int pos) {
        // pos indexes moviesList directly, so the list must stay in step with the counts the
        // RecyclerView was last notified of.
        MovieModel movies = moviesList.get(pos);
        mainHolder.title.setText(movies.getTitle());
        mainHolder.genre.setText(movies.getGenre());
        mainHolder.year.setText(movies.getYear());

        final String andautonum = movies.getAndautonum();

        mainHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("WSX", "Adapter item selecionado "+andautonum);

                Context context = v.getContext();
                Intent intent = new Intent(context,CadastroDetalhe2.class);
                // The detail key is the text 09 followed by andautonum, e.g. 123 becomes 09123.
                intent.putExtra("cadastro_nome", "09"+andautonum);
                intent.putExtra("origem", "Recentes");
                intent.putExtra("clickorigem", "Horizontal");
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return moviesList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title, genre, year, andautonum;

        MyViewHolder(View view) {

            super(view);
            title = (TextView) view.findViewById(R.id.title);
            genre = (TextView) view.findViewById(R.id.genre);
            year = (TextView) view.findViewById(R.id.year);
            andautonum = (TextView) view.findViewById(R.id.andautonum);
        }
    }
}
