/*
 * Loads the page at the URL passed in the url intent extra into a WebView with JavaScript enabled,
 * hands page handling to PaymentWebViewClients together with the progress bar, and finishes when
 * the back icon is tapped.
 */
package sa.ixroro.winchprovider.Ui.payment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import sa.ixroro.winchprovider.Manger.LocaleManager;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;

public class Payment3DSecureWebviewActivity extends AppCompatActivity implements View.OnClickListener {

    CustomProgressBar bar;
    WebView wv3D;
    ImageView ivBack;
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before setContentView, so the layout is inflated after it.
        LocaleManager.setLocale(this);
        setContentView(R.layout.activity_payment_3d_secure_webview);

        // The url extra is loaded exactly as given, with no check that it is present.
        url = getIntent().getStringExtra("url");
        initView();
    }

    private void initView() {
        wv3D = findViewById(R.id.wv3D);
        ivBack = findViewById(R.id.ivBack);
        bar = findViewById(R.id.bar);
        ivBack.setOnClickListener(this);
        wv3D.getSettings().setJavaScriptEnabled(true);
        wv3D.getSettings().setAllowFileAccess(true);
        wv3D.setWebViewClient(new PaymentWebViewClients(this, bar));
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        wv3D.loadUrl(url);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
        }
    }
}
