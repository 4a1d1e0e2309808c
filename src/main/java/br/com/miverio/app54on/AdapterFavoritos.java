/*
 * Binds a RecyclerView of favourites from a string array, one row per entry, and reports taps by
 * position to a listener set through setOnItemClickListener. Each ViewHolder keeps the icon its
 * layout inflated with, so a recycled row can restore it after a transparent image was applied.
 */
package br.com.miverio.app54on;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class AdapterFavoritos extends RecyclerView.Adapter<AdapterFavoritos.ViewHolder> {
	private final Context context;
	private final String[] values;
	private final String bairrousuario;
	private OnItemClickListener mListener;
	public interface OnItemClickListener {
        void onItemClick(int position);
    }
	public static class ViewHolder extends RecyclerView.ViewHolder {
		TextView textView;
		ImageView imageView;
		Drawable defaultIcon;
	
		public ViewHolder(View itemView) {
			super(itemView);
			textView = itemView.findViewById(R.id.label);
			imageView = itemView.findViewById(R.id.logo);
			defaultIcon = imageView.getDrawable();
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener){

		mListener = listener;
	}

public AdapterFavoritos(Context context, String[] values, String bairrousuario) {
		
        this.context=context;
        this.values=values;
        this.bairrousuario=bairrousuario;
        
    }
@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_favoritos, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
		String posicao = values[position];
		// The first 12 characters are dropped from the label, so "N0999999999 " (12 characters)
		// gives an empty label, and a shorter entry throws StringIndexOutOfBoundsException.
		holder.textView.setText(posicao.substring(12, posicao.length()));
		// Only this exact entry gets the transparent icon; every other row resets to defaultIcon,
		// so a recycled holder does not keep the transparent image.
		if (posicao.equals("N0999999999 ")){
			holder.imageView.setImageResource(R.drawable.transparent);
		} else {
			holder.imageView.setImageDrawable(holder.defaultIcon);
		}

		// The listener gets the position bound here, and a tap does nothing if no listener is set.
		holder.itemView.setOnClickListener(v -> {
			if (mListener!=null){
				mListener.onItemClick(position);
			}
		});
	}
	@Override
	public int getItemCount() {
		
		Log.d("WSX", "getItemCount:"+values.length);
		return values.length;
	}

}
