/*
 * Shows a full-screen dialog that pages through a list of images and PDFs with a ViewPager, a page
 * counter and optional delete and back buttons. newInstance stores the list, the start position
 * and the delete flag in static fields, and onCreateView later reads them to build the adapter. So
 * newInstance must be called before the dialog is shown, and a later call replaces these values
 * for every instance. A delete goes through the adapter, which removes the entry from that same
 * list, and then reports the pager's current index to the listener registered with
 * setCallBackDelete.
 */
package sa.ixroro.winchprovider.Widget.ImageSlider;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import sa.ixroro.winchprovider.Model.ImageModel;
import sa.ixroro.winchprovider.R;

public class ImageSliderDialog extends DialogFragment implements
        View.OnClickListener {
    ViewPager viewPager;
    ImageButton icDelete;
    ImageButton icBack;
    TextView pageCount;
    View view;
    ImageSliderAdapter adapter;
    private CallBackDelete callBack;
    /**
     * Static, so these values are shared by every instance of the dialog; they are set only
     * through newInstance.
     */
    static List<ImageModel> imageUrls;
    static int position;
    static boolean canDelete;


    public static ImageSliderDialog newInstance(List<ImageModel> imageUrls, int position, boolean canDelete) {
        ImageSliderDialog.imageUrls = imageUrls;
        ImageSliderDialog.position = position;
        ImageSliderDialog.canDelete = canDelete;
        return new ImageSliderDialog();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.image_slider_dialog_fragment, container, false);
        viewPager = view.findViewById(R.id.pager);
        icBack = view.findViewById(R.id.ic_back);
        icDelete = view.findViewById(R.id.icDelete);
        pageCount = view.findViewById(R.id.pageCount);
        icBack.setOnClickListener(this);
        icDelete.setOnClickListener(this);
        adapter = new ImageSliderAdapter(getContext(), imageUrls);
        viewPager.setAdapter(adapter);
        // Opens on the requested page. Position is zero-based, so the counter below shows position
        // + 1: for example, index 2 of 5 entries reads as 3 and 5 in the format string.
        viewPager.setCurrentItem(position);

        // The delete button is made visible only when deleting is allowed; otherwise it keeps
        // whatever visibility the layout gives it.
        if (canDelete)
            icDelete.setVisibility(View.VISIBLE);
        pageCount.setText(String.format(getString(R.string.count_page_format), String.valueOf(position + 1), String.valueOf(adapter.getCount())));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                pageCount.setText(String.format(getString(R.string.count_page_format), String.valueOf(i + 1), String.valueOf(adapter.getCount())));
            }

            @Override
            public void onPageSelected(int i) {
                pageCount.setText(String.format(getString(R.string.count_page_format), String.valueOf(i + 1), String.valueOf(adapter.getCount())));
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        return view;


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.icDelete: {
                // With one entry left, deleting empties the list, so the dialog closes. The
                // callback below still runs, with the pager's index read after the deletion.
                if (adapter.getCount() == 1) {
                    adapter.deleteImage(viewPager.getCurrentItem());
                    dismiss();
                } else
                    adapter.deleteImage(viewPager.getCurrentItem());
                if (callBack != null)
                    callBack.onItemDelete(viewPager.getCurrentItem());
                break;
            }
            case R.id.ic_back: {
                dismiss();
                break;
            }
        }
    }


    public interface CallBackDelete {
        void onItemDelete(int position);
    }

    public void setCallBackDelete(CallBackDelete listener) {
        this.callBack = listener;
    }

}
