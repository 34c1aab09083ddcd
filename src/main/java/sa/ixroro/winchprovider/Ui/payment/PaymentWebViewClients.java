/*
 * WebView client for payment pages. It keeps web links inside the WebView and hands every other
 * scheme to an outside app. It also drives a progress bar that the constructor shows and the first
 * finished page hides.
 */
package sa.ixroro.winchprovider.Ui.payment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import sa.ixroro.winchprovider.Widget.CustomProgressBar;

public class PaymentWebViewClients extends WebViewClient {

    private CustomProgressBar progressBar;
    private Activity parent;

    public PaymentWebViewClients(Activity parent,CustomProgressBar progressBar) {
        this.progressBar = progressBar;
        this.parent = parent;
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Null and http(s) URLs load in this same WebView; returning true tells the WebView this
        // method has handled the load itself.
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
            view.loadUrl(url);
            return true;
        } else {
            try {
                // Any other scheme is offered to whatever app handles ACTION_VIEW; if none can,
                // startActivity throws and the hosting activity is closed.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.getContext().startActivity(intent);
                return true;
            } catch (Exception e) {
                // No app can handle this link
                parent.finish();
                return true;
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        //Hide loading indication
        super.onPageFinished(view, url);
        // The bar is made visible only in the constructor, so after this runs, later page loads in
        // the same WebView show no progress.
        progressBar.setVisibility(View.GONE);
    }
}
