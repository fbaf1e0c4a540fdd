/*
 * Shows a member card dialog with the customer's name, email and a QR code built from the customer
 * number, all read from stored preferences. It also shows a progress bar that a background thread
 * advances slowly until real progress arrives. onCreate sets up the views, which assigns
 * webViewProgress, and then starts that thread. updateWebLoaderProgress then stops the thread and
 * sets the bar directly, so it has to be called after onCreate has run.
 */
package com.pelrino.app.CustomUserInterface;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.pelrino.app.Models.UserModel;
import com.pelrino.app.R;
import com.pelrino.app.utils.Constants;
import com.pelrino.app.utils.QRCodeEncoder.QRCodeEncoder;

public class LoadingDialog extends Dialog {

    private Context context;

    private TextView offlineText,membercard_customerName,membercard_customerEmail;
    private ImageView membercard_QRCode;
    private RelativeLayout matrixContainer;

    private ProgressBar webViewProgress;
    /**
     * Holds the running animation thread. It is null before animateProgress runs and after
     * updateWebLoaderProgress has stopped it, so a second update skips the interrupt.
     */
    private Thread pBarThread = null;
    private WebView webView;


    /**
     * The theme is handed straight to Dialog.
     */
    public LoadingDialog(Context context, int theme, WebView webView) {

        super(context, theme);
        this.context=context;
    }
    public LoadingDialog(Context context, WebView webView) {

        super(context);
        this.context=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is set, so this has to
        // come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.we_account_view);

        setUpViews();
        animateProgress();
    }

    private void setUpViews() {
        membercard_QRCode = (ImageView) findViewById(R.id.membercard_QRCode);
        webViewProgress = (ProgressBar) findViewById(R.id.web_view_progress);
        matrixContainer = (RelativeLayout) findViewById(R.id.container);
        offlineText = (TextView) findViewById(R.id.membercard_offline);
        membercard_customerName=(TextView)findViewById(R.id.membercard_customerName);
        membercard_customerEmail=(TextView)findViewById(R.id.membercard_customerEmail);

        // UserModel pulls first_name, last_name, email and customer_no from this private
        // preferences file.
        SharedPreferences prefs = context.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);

        UserModel userModel = new UserModel(prefs);

        // Joins the two names with one space, so "Ann" and "Lee" give "Ann Lee".
        membercard_customerName.setText(String.format("%s %s", userModel.first_name, userModel.last_name));
        membercard_customerEmail.setText(userModel.email);

        // QR text is the customer number wrapped as "2670" + number + "D", e.g. 12345 gives
        // "267012345D"; the size comes from Constants.dpToPx with 140.
        QRCodeEncoder qrCodeEncoder2 = new QRCodeEncoder("2670" + userModel.customer_no + "D", null,
                "TEXT_TYPE",
                BarcodeFormat.QR_CODE.toString(),
                (int) Constants.dpToPx(context.getResources(), 140));

        Bitmap bitmap = null;
        // If encoding throws WriterException, the image view keeps whatever its layout gives it
        // and the error is only printed.
        try {
            bitmap = qrCodeEncoder2.encodeAsBitmap();
            membercard_QRCode.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }


        // Both the offline label and the container are hidden every time the views are set up.
        offlineText.setVisibility(View.GONE);
        matrixContainer.setVisibility(View.GONE);
    }

    private void animateProgress() {
        pBarThread = new Thread() {
            @Override
            public void run() {
                // Takes 25 steps one second apart, so the bar moves from 21 to 45 over about 25
                // seconds and then stays at 45.
                for (int i=21; i<=45; i++) {
                    try {
                        webViewProgress.setProgress(i);
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // stop animating once real progress takes over
                        break;
                    }
                }
            }
        };
        pBarThread.start();
    }

    /**
     * Interrupting the thread makes its sleep throw InterruptedException, which ends the loop. For
     * example, if the animation is at 30 and this is called with 80, the thread stops and the bar
     * shows 80.
     */
    public void updateWebLoaderProgress(int progress) {
        if (pBarThread != null) {
            pBarThread.interrupt();
            pBarThread=null;
        }
        webViewProgress.setProgress(progress);
    }

}
