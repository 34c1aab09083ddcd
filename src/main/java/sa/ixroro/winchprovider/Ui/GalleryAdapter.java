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
 * The pictures picked for a form, each with a remove button, followed by an "add" cell. At most
 * maxImages pictures are shown (no limit by default); the add cell is always the last item, so
 * getItemCount() is the number of pictures plus one.
 */
public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_IMAGE = 0;
    private static final int TYPE_ADD = 1;

    private final List<ImageModel> images = new ArrayList<>();
    private final int maxImages;
    private OnItemClickListener onItemClickListener;
    private OnAddClickListener onAddClickListener;
    private OnRemoveClickListener onRemoveClickListener;

    public GalleryAdapter() {
        this(Integer.MAX_VALUE);
    }

    public GalleryAdapter(int maxImages) {
        this.maxImages = maxImages;
    }

    public void setImagesList(List<ImageModel> list) {
        images.clear();
        if (list != null) {
            for (int i = 0; i < list.size() && i < maxImages; i++) images.add(list.get(i));
        }
        notifyDataSetChanged();
    }

    public void removeImage(int position) {
        if (position < 0 || position >= images.size()) return;
        images.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return position == images.size() ? TYPE_ADD : TYPE_IMAGE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_ADD) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_gallery_add, parent, false)) {
            };
        }
        return new ImageHolder(inflater.inflate(R.layout.item_gallery, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ADD) {
            holder.itemView.setOnClickListener(v -> {
                if (onAddClickListener != null) onAddClickListener.onAddClick();
            });
            return;
        }
        ImageHolder h = (ImageHolder) holder;
        ImageModel image = images.get(position);
        Glide.with(h.image).load(image.getUrl()).into(h.image);
        h.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null)
                onItemClickListener.onItemClick(image, h.getAdapterPosition());
        });
        h.remove.setOnClickListener(v -> {
            if (onRemoveClickListener != null)
                onRemoveClickListener.onRemoveClick(h.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return images.size() + 1;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnAddClickListener(OnAddClickListener listener) {
        this.onAddClickListener = listener;
    }

    public void setOnRemoveClickListener(OnRemoveClickListener listener) {
        this.onRemoveClickListener = listener;
    }

    static class ImageHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final ImageView remove;

        ImageHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            remove = itemView.findViewById(R.id.icRemove);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(ImageModel imageModel, int position);
    }

    public interface OnAddClickListener {
        void onAddClick();
    }

    public interface OnRemoveClickListener {
        void onRemoveClick(int position);
    }
}
