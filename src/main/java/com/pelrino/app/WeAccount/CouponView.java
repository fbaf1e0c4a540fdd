/*
 * Lists the customer's coupons and opens a CouponDetailView for the tapped one. The list comes
 * from the host MyActivity's couponModelList, filtered by showNamedCoupons, first in
 * onActivityCreated and again after a reload. The first onResume only arms the reset flag; each
 * later resume fetches coupons in two chained network calls. The first call turns the stored
 * customer number into an integer id. The second returns coupon JSON that replaces
 * couponModelList, and each coupon gets a cycling background colour. A loading indicator is shown
 * during the calls and hidden at the end of each handled path.
 */
package com.pelrino.app.WeAccount;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.pelrino.app.Adapters.CuponAdapter;
import com.pelrino.app.ConnectionManager.ConnectionManager;
import com.pelrino.app.ConnectionManager.OnPostExecute;
import com.pelrino.app.Models.CouponModel;
import com.pelrino.app.MyActivity;
import com.pelrino.app.R;
import com.pelrino.app.utils.SetFont;
import com.pelrino.app.utils.TranslationHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponView extends Fragment {

    private TextView actionbar_text;
    private MyActivity activ;
    private View rootView;
    private CuponAdapter adapter;
    private  ListView cupon_list;
    /**
     * This stays false until the first onResume. That resume follows onActivityCreated, which has
     * already shown the current list, so only later resumes reload.
     */
    Boolean reset=false;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.coupon_view, container, false);


        return rootView;
    }

    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        cupon_list  = (ListView) view.findViewById(R.id.cupon_list);

    }

    /**
     * Gives the list a new adapter over activ.couponModelList without the coupons whose first name
     * entry is null, empty or the literal text "null" (any case). Each model is expected to have at
     * least one text entry. A click position indexes this filtered list, not
     * activ.couponModelList.
     */
    private void showNamedCoupons() {
        List<CouponModel> correctCouponsList = new ArrayList<>();
        for (CouponModel couponModel : activ.couponModelList) {
            String CouponName = couponModel.GetCouponsResponseCoupon_CouponText.get(0).CouponName;

            if (CouponName != null && !CouponName.isEmpty() && !"null".equalsIgnoreCase(CouponName)) {
                correctCouponsList.add(couponModel);
            }
        }
        adapter = new CuponAdapter(activ, correctCouponsList);
        cupon_list.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // activ must be set before showNamedCoupons, which reads its couponModelList.
        activ = (MyActivity) getActivity();


        showNamedCoupons();
        // pos indexes the filtered adapter list, so adapter.getItem picks the coupon actually
        // shown; the model is handed to the detail view under the "COUPON" key it reads.
        cupon_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int pos, long a) {
            	try{
	            	Bundle bundle = new Bundle();
	            	bundle.putSerializable("COUPON",(Serializable)adapter.getItem(pos));
	            	CouponDetailView cuponDetail = new CouponDetailView();
	            	cuponDetail.setArguments(bundle);
                    activ.replaceFragment(cuponDetail);
            	} catch (IndexOutOfBoundsException e) {
            		e.printStackTrace();
            		adapter.notifyDataSetChanged();
            	}
            }
        });



        // The title view is looked up here and given its text in onResume, which runs after this
        // method.
        actionbar_text = (TextView)rootView.findViewById(R.id.actionbar_text);
        SetFont.setFontGothamMedium(activ, actionbar_text);



        ImageView menu = (ImageView) rootView.findViewById(R.id.menu_sm);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu icon reuses the activity's action bar close handler by triggering a
                // click on it.
                activ.actionbar_close.callOnClick();
            }
        });

    }

    public void onPause()
    {
        super.onPause();
        activ.top_frag=false;
    }

    @Override
    public void onResume()
    {
        super.onResume();

		// The title is set on each resume from the translated label_account_my_cupons text.
		actionbar_text.setText(TranslationHelper.getTranslationValueForLabel(activ,"label_account_my_cupons"));
		activ.top_frag=false;
		

		if(reset)
		{
		    // The customer number comes from private shared preferences; when it is missing, the
		    // text "no customer_no" is still sent to the first call.
		    String customer_no = activ.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE).getString("customer_no", "no customer_no");
			ConnectionManager.showLoading(activ, true);
			// The first call's reply, trimmed, must parse as an integer, e.g. " 4711\n" becomes
			// 4711 and is passed on as the text "4711"; a null reply only hides the loader.
			ConnectionManager.getInstance(activ).getCouponsCall1(activ, customer_no, ConnectionManager.demandware_login_locale.toLowerCase(), new OnPostExecute() {
                @Override
                public void onPostExecute(String result) {
                    if (result != null) {
                        Log.d("Coupons_debug", "got: " + result);
                        result = result.trim();
                        int customerInst;
                        try {
                            customerInst = Integer.parseInt(result);
                            ConnectionManager.showLoading(activ, true);
                            ConnectionManager.getInstance(activ).getCouponsCall2(activ, customerInst + "", new OnPostExecute() {
                                @Override
                                public void onPostExecute(String result) {
                                    if (result != null) {
                                        Log.d("Coupons_debug", "got2: " + result);
                                        // A fresh list replaces couponModelList before parsing, so
                                        // a JSONException or a reply without the coupon array
                                        // leaves it empty.
                                        activ.couponModelList = new ArrayList<CouponModel>();

                                        try {
                                            JSONObject mainJson = new JSONObject(result);
                                            JSONArray couponArray = mainJson.optJSONArray("GetCouponsResponse_GetCouponsResponseCoupon");
                                            if (couponArray != null) {

                                                for (int iii = 0; iii < couponArray.length(); iii++) {
                                                    JSONObject couponJson = couponArray.optJSONObject(iii);
                                                    CouponModel cuponModel = new CouponModel(couponJson);
                                                    activ.couponModelList.add(cuponModel);
                                                    // cycle the background colour based on the previous coupon
                                                    if (iii == 0) {
                                                        cuponModel.color = "#040f2f";
                                                    } else {
                                                        // There are five colours in the cycle, e.g. indexes
                                                        // 0 to 4 get #040f2f, #049096, #342c65, #378333 and
                                                        // #165c96, and index 5 starts again at #040f2f. The
                                                        // checks all test the previous coupon, not this one,
                                                        // and that colour is always one of the five, so
                                                        // exactly one branch assigns.
                                                        if (activ.couponModelList.get(iii - 1).color.equals("#040f2f")) {
                                                            cuponModel.color = "#049096";
                                                        }
                                                        if (activ.couponModelList.get(iii - 1).color.equals("#049096")) {
                                                            cuponModel.color = "#342c65";
                                                        }
                                                        if (activ.couponModelList.get(iii - 1).color.equals("#342c65")) {
                                                            cuponModel.color = "#378333";
                                                        }
                                                        if (activ.couponModelList.get(iii - 1).color.equals("#378333")) {
                                                            cuponModel.color = "#165c96";
                                                        }
                                                        if (activ.couponModelList.get(iii - 1).color.equals("#165c96")) {
                                                            cuponModel.color = "#040f2f";
                                                        }
                                                    }

                                                }
                                            }
                                            Log.d("Coupons_debug", "size of coupon list is: " + activ.couponModelList.size());
                                            // The list view is rebuilt only when at least one
                                            // coupon was parsed.
                                            if (activ.couponModelList.size() > 0) {
                                                showNamedCoupons();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // This runs after a null reply, a parsed reply or a caught
                                    // JSONException alike.
                                    ConnectionManager.hideLoading();
                                }
                            });
                        } catch (NumberFormatException e) {
                            // A reply that is not an integer shows a "Bad request" toast and ends
                            // the chain without changing couponModelList.
                            Toast.makeText(activ, "Bad request", Toast.LENGTH_LONG).show();
                            ConnectionManager.hideLoading();
                        }
                    } else {
                        ConnectionManager.hideLoading();
                    }
                }
            });
		}
		else reset=true;
    }

}
