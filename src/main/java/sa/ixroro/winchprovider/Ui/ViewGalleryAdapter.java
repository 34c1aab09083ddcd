package sa.ixroro.winchprovider.Ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.ArrayList;
import java.util.List;

import sa.ixroro.winchprovider.Model.ImageModel;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Utils.Utils;

/**
 * Read-only grid of images (order attachments, complaint and invoice pictures). A tap hands the
 * whole list and the tapped position to the listener, which opens the viewer.
 */
public class ViewGalleryAdapter extends RecyclerView.Adapter<ViewGalleryAdapter.ImageHolder> {

    private List<ImageModel> imagesList = new ArrayList<>();
    private OnItemClickListener listener;

    @NonNull
    @Override
    public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_gallery, parent, false);
        return new ImageHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageHolder holder, int position) {
        Glide.with(holder.itemView.getContext())
                .load(imagesList.get(position).getUrl())
                .transform(new RoundedCorners(Utils.dpToPx(4)))
                .placeholder(R.drawable.grey_background)
                .into(holder.image);
    }

    @Override
    public int getItemCount() {
        return imagesList.size();
    }

    public void setImagesList(List<ImageModel> images) {
        imagesList = images;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(List<ImageModel> currentList, int position);
    }

    class ImageHolder extends RecyclerView.ViewHolder {
        ImageView image;

        ImageHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_gallery_image);
            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION)
                    listener.onItemClick(imagesList, position);
            });
        }
    }
}
