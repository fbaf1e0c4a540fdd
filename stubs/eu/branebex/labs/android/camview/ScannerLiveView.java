// Stand-in for the camera scanner library (eu.branebex.labs.android.camview.ScannerLiveView), a
// device that is not here. It shows a dark frame with the word "SCANNER"; instead of reading the
// camera it is fed codes (by a test or the start command) through feed(String).
package eu.branebex.labs.android.camview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ScannerLiveView extends FrameLayout {

    public interface ScannerViewEventListener {
        void onScannerStarted(ScannerLiveView scanner);

        void onScannerStopped(ScannerLiveView scanner);

        void onScannerError(Throwable err);

        void onCodeScanned(String data);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ScannerViewEventListener scannerViewEventListener;
    private volatile boolean started;

    public ScannerLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0x20, 0x20, 0x20));
        TextView label = new TextView(context);
        label.setText("SCANNER");
        label.setTextColor(Color.WHITE);
        addView(label, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setScannerViewEventListener(ScannerViewEventListener listener) {
        scannerViewEventListener = listener;
    }

    public void startScanner() {
        started = true;
        scannerViewEventListener.onScannerStarted(this);
    }

    public void stopScanner() {
        started = false;
        scannerViewEventListener.onScannerStopped(this);
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * A code in front of the camera: while the scanner is started, the listener gets it on the
     * main thread. Any thread may call this.
     */
    public void feed(final String code) {
        if (!started) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                scannerViewEventListener.onCodeScanned(code);
            }
        });
    }
}
