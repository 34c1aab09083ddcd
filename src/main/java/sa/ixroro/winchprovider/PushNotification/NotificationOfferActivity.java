/*
 * Shows one offer notification: an image, a title, a description and an HTML body. The content
 * comes either from a Notification in the "notification" extra, shown at once, or from the id in
 * the "notificationId" extra. For an id, the view model fetches the content while a progress bar
 * shows until the LiveData emits. Close finishes the screen; Continue opens MainActivity and then
 * finishes.
 */
package sa.ixroro.winchprovider.PushNotification;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;

import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.Manger.LocaleManager;
import sa.ixroro.winchprovider.Model.Notification;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.NotificationMessage.ViewModel.NotificationsViewModel;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;

public class NotificationOfferActivity extends AppCompatActivity implements View.OnClickListener {



    ImageView ivOffer;
    TextView tvTitle;
    TextView tvDesc;
    WebView webViewContent;
    CustomProgressBar progressBar;
    private NotificationsViewModel mViewModel;
    Notification notification;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LocaleManager.setLocale(this);
        setContentView(R.layout.activity_notification_offer);

        mViewModel = new ViewModelProvider(this)
                .get(sa.ixroro.winchprovider.Ui.NotificationMessage.ViewModel.NotificationsViewModel.class);

        initView();

        // The full object wins when both extras are present. With neither extra, the views stay
        // empty.
        if (getIntent().hasExtra("notification")) {
            notification = getIntent().getParcelableExtra("notification");
            setNotificationData(notification);
        } else if (getIntent().hasExtra("notificationId")) {
            String notificationId = getIntent().getStringExtra("notificationId");

            observeNotification();
            mViewModel.getNotificationContent(notificationId);
            progressBar.setVisibility(View.VISIBLE);
        }



    }
    private void observeNotification() {
        mViewModel.notificationContent().observe(this, new Observer<Notification>() {
            @Override
            public void onChanged(Notification queryNotifications) {

                // On each emission, hides the progress bar and fills the views.
                progressBar.setVisibility(View.GONE);

                setNotificationData(queryNotifications);
            }
        });


    }

    private void setNotificationData(Notification notification) {

        // getDetail() must be non-null here. Without an image, the ImageView is hidden.
        if(notification.getDetail().getImg()!=null) {

            Glide.with(this).load(notification.getDetail().getImg()).into(ivOffer);
        }else {
            ivOffer.setVisibility(View.GONE);
        }

        tvTitle.setText(notification.getDetail().getTitle());
        tvDesc.setText(notification.getDetail().getDescription());
        // The HTML loads with an empty base URL, so relative links inside it have no base to
        // resolve against.
        webViewContent.loadDataWithBaseURL("", notification.getDetail().getContent(), "text/html", "UTF-8", "");

    }

    private void initView() {
        ivOffer=findViewById(R.id.ivOffer);
        ImageView btnclose = findViewById(R.id.close);
        tvTitle=findViewById(R.id.tvTitle);
        tvDesc=findViewById(R.id.tvDesc);

        webViewContent=findViewById(R.id.webViewContent);

        Button btnContinue = findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(this);
        btnclose.setOnClickListener(this);

       // Transparent, so the layout's background shows behind the HTML.
       webViewContent.setBackgroundColor(Color.TRANSPARENT);

        progressBar=findViewById(R.id.bar);

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){

            case R.id.close:
                finish();
                break;

            case R.id.btnContinue:
                // A plain intent with no flags or extras, after which this screen closes.
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
                break;

        }
    }
}
