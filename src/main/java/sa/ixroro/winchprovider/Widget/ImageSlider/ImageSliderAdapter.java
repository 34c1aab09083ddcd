/*
 * Supplies the pages of a ViewPager from a list of ImageModel entries, building one view per
 * position. Entries whose id equals "pdf" get a WebView that loads the file through an embedded
 * online document viewer, and all other entries get a zoomable ZoomageView filled by Glide.
 * Deleting an entry removes it from the list, and because getItemPosition always returns
 * POSITION_NONE, the pager rebuilds every page on the next data change.
 */
package sa.ixroro.winchprovider.Widget.ImageSlider;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.jsibbold.zoomage.ZoomageView;

import java.util.List;

import sa.ixroro.winchprovider.Model.ImageModel;

public class ImageSliderAdapter extends PagerAdapter {
    private List<ImageModel> imageUrls;
    private Context context;

    ImageSliderAdapter(Context context, List<ImageModel> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // The id serves as a type marker: only the exact string "pdf" selects the document branch.
        if ((imageUrls.get(position).getId()).equals("pdf")){
            WebView webView = new WebView(context);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setJavaScriptEnabled(true);
            String url = "https://docs.google.com/gview?embedded=true&url=" + imageUrls.get(position).getUrl();
            webView.loadUrl(url);
            container.addView(webView);
            return webView;
        }else {

        ZoomageView itemView = new ZoomageView(context);
        // Zoom runs from 0.6x to 8x, and because bounds are not restricted the image can be
        // dragged past its edges.
        itemView.setScaleRange(0.6f, 8f);
        itemView.setRestrictBounds(false);
        itemView.setAutoResetMode(0);
        itemView.setTranslatable(true);
        itemView.setZoomable(true);
        itemView.setAnimateOnReset(true);

            Glide.with(context)
                    .load(imageUrls.get(position).getUrl())
                    .into(itemView);
        container.addView(itemView);
        return itemView;
    }}

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Removes the entry from the same list object the dialog handed in, so the caller's list
     * shrinks too.
     */
    public void deleteImage(int position) {
        imageUrls.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {

        return POSITION_NONE;
    }
}
