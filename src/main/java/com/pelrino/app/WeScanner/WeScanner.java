package com.pelrino.app.WeScanner;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.pelrino.app.ConnectionManager.ConnectionManager;
import com.pelrino.app.ConnectionManager.OnPostExecute;
import com.pelrino.app.Models.DetailStyleModel;
import com.pelrino.app.Models.DetailStyleOptions;
import com.pelrino.app.Models.DetailStyleSkus;
import com.pelrino.app.MyActivity;
import com.pelrino.app.R;
import com.pelrino.app.utils.TranslationHelper;

import org.json.JSONObject;

import eu.branebex.labs.android.camview.ScannerLiveView;

/**
 * The barcode scanner of the footer. A scanned code is looked up with Styles/ean; the product
 * found opens in WeScannerProducViewer with the scanned sku as its default. A code nobody knows
 * shows the translated "no product" message and the scanner goes on.
 */
public class WeScanner extends Fragment {

    private MyActivity activ;
    private ScannerLiveView scanner_view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.we_scanner, container, false);
        activ = (MyActivity) getActivity();
        scanner_view = (ScannerLiveView) view.findViewById(R.id.scanner_view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The camera needs the runtime permission. The permission dialog pauses this screen, and
        // onResume starts the scanner again afterwards.
        if (ContextCompat.checkSelfPermission(activ, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activ, new String[]{Manifest.permission.CAMERA}, 0);
        }

        scanner_view.setScannerViewEventListener(new ScannerLiveView.ScannerViewEventListener() {
            @Override
            public void onScannerStarted(ScannerLiveView scanner) {
                Log.d("we_scan", "scanner started");
            }

            @Override
            public void onScannerStopped(ScannerLiveView scanner) {
                Log.d("we_scan", "scanner stopped");
            }

            @Override
            public void onScannerError(Throwable err) {
                Log.d("we_scan", "scanner error: " + err);
            }

            @Override
            public void onCodeScanned(String data) {
                // The scanner stops while the code is looked up, so one code gives one request.
                scanner_view.stopScanner();
                lookUp(data);
            }
        });
    }

    private void lookUp(final String code) {
        Log.d("we_scan", "code: " + code);
        ConnectionManager.showLoading(activ, false);
        ConnectionManager.getInstance(activ).sendBarcode(code, ConnectionManager.locale_id, new OnPostExecute() {
            @Override
            public void onPostExecute(final String result) {
                activ.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ConnectionManager.hideLoading();
                        DetailStyleModel dsm = null;
                        try {
                            JSONObject jobj = new JSONObject(result);
                            if (jobj.optJSONObject("error") == null) {
                                dsm = scannedProduct(jobj, code);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (dsm == null) {
                            Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ, "label_no_product_search_result"), Toast.LENGTH_LONG).show();
                            scanner_view.startScanner();
                            return;
                        }

                        WeScannerProducViewer wspv = new WeScannerProducViewer();
                        Bundle b = new Bundle();
                        b.putSerializable("dsm", dsm);
                        wspv.setArguments(b);
                        activ.replaceFragment(wspv);
                    }
                });
            }
        });
    }

    /**
     * Parses the style keeping its colours without online stock, since the scanned colour may be
     * one of them. The sku whose number or EAN is the scanned code becomes the default sku and its
     * colour the default option. Returns null when the style has no sku to show.
     */
    private DetailStyleModel scannedProduct(JSONObject jobj, String code) {
        DetailStyleModel dsm = new DetailStyleModel(jobj, false);
        if (dsm.options == null) {
            return null;
        }
        DetailStyleSkus scanned = dsm.findSkuByNumber(code, dsm);
        if (scanned == null) {
            for (DetailStyleOptions option : dsm.options) {
                for (DetailStyleSkus sku : option.skusList) {
                    if (scanned == null && sku.eans != null && sku.eans.contains(code)) {
                        scanned = sku;
                    }
                }
            }
        }
        if (scanned != null) {
            dsm.defaultSku = scanned;
            dsm.defaultOption = scanned.parentDetailStyleOptions;
            dsm.defaultskuNumber = scanned.skunumber;
        }
        if (dsm.defaultSku == null) {
            return null;
        }
        return dsm;
    }

    @Override
    public void onResume() {
        super.onResume();
        activ.logo.setVisibility(View.GONE);
        activ.selector.setVisibility(View.GONE);
        activ.actionbar_text.setVisibility(View.VISIBLE);
        activ.actionbar_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_we_scan_title"));
        activ.actionBar.setVisibility(View.VISIBLE);
        activ.top_frag = false;
        scanner_view.startScanner();
    }

    @Override
    public void onPause() {
        super.onPause();
        scanner_view.stopScanner();
        activ.logo.setVisibility(View.VISIBLE);
        activ.selector.setVisibility(View.VISIBLE);
        activ.actionbar_text.setVisibility(View.GONE);
    }
}
