/*
 * Lets the user draw on a PaintView, starting from strokes kept in SingletonPathPaint when any
 * exist. On confirm, the drawing's bitmap is saved as a JPEG in the app's external files directory
 * on a background task. When saving ends, the strokes are written back to the singleton and the
 * file path is returned under "carConditionUrl" with result code 1002, and the activity finishes.
 * The clear icon calls undo. Back and cancel finish without setting a result.
 */
package sa.ixroro.winchprovider;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import sa.ixroro.winchprovider.Manger.LocaleManager;
import sa.ixroro.winchprovider.Utils.FingerPath;
import sa.ixroro.winchprovider.Utils.PaintView;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;

public class PaintActivity extends AppCompatActivity implements View.OnClickListener {
    ImageView back;
    ImageView icClear;
    Button btnConfirm, btnCancel;
    CustomProgressBar progressBar;
    private PaintView paintView;
    /**
     * Stays null unless the singleton already holds strokes; it is passed to PaintView.init as the
     * starting strokes.
     */
    ArrayList<FingerPath> paths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleManager.setLocale(this);
        setContentView(R.layout.activity_paint);
        checkHasPreviousPaths();
        initView();
    }

    private void checkHasPreviousPaths() {
        // getPaths as shown never returns null, so only the emptiness check matters here; an empty
        // stored list leaves paths null.
        if (SingletonPathPaint.getInstance().getPaths() != null && !SingletonPathPaint.getInstance().getPaths().isEmpty()) {
            paths = SingletonPathPaint.getInstance().getPaths();
        }
    }

    private void initView() {
        progressBar = findViewById(R.id.progressBar);
        back = findViewById(R.id.ic_arrow_back);
        icClear = findViewById(R.id.icClear);
        btnConfirm = findViewById(R.id.btnConfirm);
        btnCancel = findViewById(R.id.btnCancel);
        paintView = findViewById(R.id.paintView);

        // Uses the system's display metrics rather than this activity's resources.
        paintView.init(Resources.getSystem().getDisplayMetrics(), paths);

        back.setOnClickListener(this);
        icClear.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnConfirm:
                confirmPaintForCar();
                break;
            case R.id.ic_arrow_back:
            case R.id.btnCancel:
                finish();
                break;
            case R.id.icClear:
                paintView.undo();
                break;
        }
    }

    private void confirmPaintForCar() {
        // An empty drawing only shows a toast, and nothing is saved.
        if (paintView.getPaths().isEmpty()) {
            Toast.makeText(this, getString(R.string.td_car_add_vehicle_status), Toast.LENGTH_SHORT).show();

        } else {
            progressBar.setVisibility(View.VISIBLE);
            // getBitmap is called on the main thread before the task starts; only the compression
            // and file writing run in the background.
            new savedImageAsyncTask(paintView.getBitmap()).execute();

        }
    }


    /**
     * Compresses the bitmap to JPEG at quality 100 in memory first. It then writes the bytes to a
     * file named with the current time in milliseconds inside a Winch folder and asks the media
     * scanner to index it. Returns the absolute path, or an empty string if an IOException occurs,
     * so the caller can receive "".
     */
    public String saveImage(Bitmap finalBitmap) {

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

        File myDir = new File(getExternalFilesDir(null) + "/Winch");

        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        try {
            File file = new File(myDir, Calendar.getInstance().getTimeInMillis() + ".jpg");
            file.createNewFile();
            FileOutputStream fo = new FileOutputStream(file);
            fo.write(bytes.toByteArray());

            MediaScannerConnection.scanFile(this,
                    new String[]{file.getPath()},
                    new String[]{"image/jpeg"}, null);
            fo.close();
            return file.getAbsolutePath();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    public class savedImageAsyncTask extends AsyncTask<String, Void, String> {
        Bitmap mBitmap;

        public savedImageAsyncTask(Bitmap bitmap) {
            mBitmap = bitmap;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            Intent returnIntent = new Intent();
            // Storing the strokes lets the next PaintActivity start from this drawing. The caller
            // must read the key "carConditionUrl" and result code 1002 to get the saved path.
            SingletonPathPaint.getInstance().setPaths(paintView.getPaths());
            returnIntent.putExtra("carConditionUrl", s);
            setResult(1002, returnIntent);
            progressBar.setVisibility(View.GONE);
            finish();
            super.onPostExecute(s);
        }

        @Override
        protected String doInBackground(String... strings) {
            // Runs off the main thread; the returned path, or "", is passed to onPostExecute.
            return saveImage(mBitmap);
        }

    }
}
