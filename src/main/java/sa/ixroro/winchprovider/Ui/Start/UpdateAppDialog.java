/*
 * Shows a prompt with two buttons, and the fragment handles both clicks itself. Update calls
 * Utils.openMyApp and leaves the dialog open. Later dismisses the dialog. Once the activity is
 * created, the dialog window is restyled to slide in from the bottom, with a transparent
 * background and a width inset from the screen width.
 */
package sa.ixroro.winchprovider.Ui.Start;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Utils.Utils;

public class UpdateAppDialog extends DialogFragment implements View.OnClickListener {
    View view;

    public UpdateAppDialog() {
    }

    public static UpdateAppDialog newInstance() {
        UpdateAppDialog fragment = new UpdateAppDialog();
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.update_app_dialog, container, false);
        // The buttons are wired here, while the inflated view is in hand, before it is returned to
        // the framework.
        initView(view);
        return view;
    }

    private void initView(View view) {
        Button btnUpdate = view.findViewById(R.id.btnUpdate);
        Button btnLater = view.findViewById(R.id.btnLater);

        btnUpdate.setOnClickListener(this);
        btnLater.setOnClickListener(this);

    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The window is adjusted here rather than in onCreateView, because getDialog() and its
        // window are set up by then.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimationBottom;
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final int width = getResources().getDisplayMetrics().widthPixels;
        // The width is the full screen width in pixels minus Utils.dpToPx(32). The height of -2 is
        // WRAP_CONTENT, so the dialog is as tall as its layout.
        getDialog().getWindow().setLayout(width - Utils.dpToPx(32), -2);
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view id are ignored.
        switch (v.getId()) {
            case R.id.btnUpdate:
                Utils.openMyApp(getContext());
                break;
            case R.id.btnLater:
                dismiss();
                break;
        }
    }
}
