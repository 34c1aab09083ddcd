/*
 * Shows the first shown() images in list order, then one add cell. Three listeners let the host
 * react to a tap on an image, on the add cell, or on an image's remove button. A remove tap only
 * reports the position. The host then acts on it, for example by calling removeImage, which edits
 * the shared list and redraws every row.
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
 * The images picked for a form, each with a remove button, followed by one "add" cell. The
 * adapter holds the list it is given, so removing an image here removes it from the caller's list
 * (the one a form sends). With a maximum, only that many of the given images are shown.
 */
public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_IMAGE = 0;
    private static final int TYPE_ADD = 1;

    /**
     * setImagesList replaces this reference rather than copying the list. A null list becomes a
     * fresh empty one, so size() is always safe to call.
     */
    private List<ImageModel> imagesList = new ArrayList<>();
    private final int maxImages;

    private OnItemClickListener itemClickListener;
    private OnAddClickListener addClickListener;
    private OnRemoveClickListener removeClickListener;

    public GalleryAdapter() {
        // Integer.MAX_VALUE means no cap, so shown() is just the list size.
        this(Integer.MAX_VALUE);
    }

    public GalleryAdapter(int maxImages) {
        this.maxImages = maxImages;
    }

    public void setImagesList(List<ImageModel> images) {
        imagesList = images == null ? new ArrayList<>() : images;
        notifyDataSetChanged();
    }

    public void removeImage(int position) {
        // Positions at or past shown() are the add cell or hidden images, so they are ignored.
        // With maxImages 3 and five images, removeImage(3) does nothing.
        if (position < 0 || position >= shown()) return;
        imagesList.remove(position);
        // A full refresh, because with a cap, removing one image can bring a hidden one into view
        // and change every row.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // With two images shown, positions 0 and 1 are images and position 2 is the add cell.
        return position < shown() ? TYPE_IMAGE : TYPE_ADD;
    }

    /**
     * The images plus the "add" cell.
     */
    @Override
    public int getItemCount() {
        // The add cell stays even when the cap is reached. With maxImages 3 and five images, the
        // count is 4.
        return shown() + 1;
    }

    private int shown() {
        // Caps only what is displayed. The list itself is never trimmed, so hidden images stay in
        // the caller's list.
        return Math.min(imagesList.size(), maxImages);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_ADD)
            return new AddHolder(inflater.inflate(R.layout.item_gallery_add, parent, false));
        return new ImageHolder(inflater.inflate(R.layout.item_gallery_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The add cell has nothing to bind. For image rows the position is below shown(), so get()
        // stays in range.
        if (holder instanceof ImageHolder) {
            ImageHolder imageHolder = (ImageHolder) holder;
            Glide.with(imageHolder.itemView.getContext())
                    .load(imagesList.get(position).getUrl())
                    .into(imageHolder.ivImage);
        }
    }

    class ImageHolder extends RecyclerView.ViewHolder {
        ImageView ivImage;
        View icRemove;

        ImageHolder(@NonNull View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.iv_image);
            icRemove = itemView.findViewById(R.id.ic_remove);
            itemView.setOnClickListener(v -> {
                // Read at click time, not captured at bind, so the index stays current after
                // removals. NO_POSITION, during a pending layout, is skipped.
                int position = getAdapterPosition();
                if (itemClickListener != null && position != RecyclerView.NO_POSITION)
                    itemClickListener.onItemClick(imagesList.get(position), position);
            });
            icRemove.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (removeClickListener != null && position != RecyclerView.NO_POSITION)
                    removeClickListener.onRemoveClick(position);
            });
        }
    }

    class AddHolder extends RecyclerView.ViewHolder {
        AddHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(v -> {
                // No position is passed. How an image is added is left wholly to the host.
                if (addClickListener != null) addClickListener.onAddClick();
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(ImageModel image, int position);
    }

    public interface OnAddClickListener {
        void onAddClick();
    }

    public interface OnRemoveClickListener {
        void onRemoveClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnAddClickListener(OnAddClickListener listener) {
        this.addClickListener = listener;
    }

    public void setOnRemoveClickListener(OnRemoveClickListener listener) {
        this.removeClickListener = listener;
    }
}
