/*
 * Binds a list of ImageModel entries to thumbnail rows. An entry whose id is "pdf" shows the
 * ic_pdf drawable, and any other is loaded from its URL with Glide. Each holder registers its
 * click once, when created, and reads the current list, position and listener at tap time.
 */
package sa.ixroro.winchprovider.Ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import sa.ixroro.winchprovider.Model.ImageModel;
import sa.ixroro.winchprovider.R;

/**
 * Read-only thumbnails of images (and PDFs, shown as a document tile). A tap hands the whole list
 * and the tapped position to the listener, which opens them in the image slider.
 */
public class ViewGalleryAdapter extends RecyclerView.Adapter<ViewGalleryAdapter.ImageHolder> {

    private List<ImageModel> imagesList = new ArrayList<>();
    private OnItemClickListener listener;

    public void setImagesList(List<ImageModel> images) {
        // Keeps the given list itself, not a copy; null becomes an empty list so getItemCount
        // never fails.
        imagesList = images != null ? images : new ArrayList<>();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ImageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_gallery, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ImageHolder holder, int position) {
        ImageModel image = imagesList.get(position);
        // Compared as "pdf".equals(...), so a null id counts as an image.
        if ("pdf".equals(image.getId())) {
            holder.ivImage.setImageResource(R.drawable.ic_pdf);
        } else {
            Glide.with(holder.itemView.getContext()).load(image.getUrl()).into(holder.ivImage);
        }
    }

    @Override
    public int getItemCount() {
        return imagesList.size();
    }

    class ImageHolder extends RecyclerView.ViewHolder {
        ImageView ivImage;

        ImageHolder(@NonNull View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.iv_image);
            // Set once per holder here rather than in onBindViewHolder, so rebinding adds no
            // listeners.
            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                // NO_POSITION comes while the row is being removed or not yet laid out; such taps
                // are ignored.
                if (listener != null && position != RecyclerView.NO_POSITION)
                    listener.onItemClick(imagesList, position);
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(List<ImageModel> imageList, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
