/*
 * Shows the inbox items held by the host activity and lets the user clear them from a delete
 * control in the activity's action bar. The adapter is set once, when the view is created, and
 * only if the activity's inboxItemList has entries. The delete click listener is built in
 * onViewCreated and kept in delete_listener so the lifecycle methods can reuse it. onResume shows
 * the delete control and attaches that listener. onPause hides the control, detaches the listener
 * and brings back the logo, selector and shopping bag.
 */
package com.pelrino.app.WeAccount;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.pelrino.app.Adapters.InboxAdapter;
import com.pelrino.app.ConnectionManager.ConnectionManager;
import com.pelrino.app.ConnectionManager.OnPostExecute;
import com.pelrino.app.MyActivity;
import com.pelrino.app.R;
import com.pelrino.app.utils.TranslationHelper;

public class WeInboxList extends Fragment{

    MyActivity activ;
    ListView inbox_list;
    View.OnClickListener delete_listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.we_inbox_list,null);
        // activ is cached here because onViewCreated runs after onCreateView and reads it straight
        // away.
        activ  = (MyActivity) getActivity();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        inbox_list = (ListView) view.findViewById(R.id.inbox_list);

        // A null or empty list leaves the ListView with no adapter, so nothing is shown.
        if (activ.inboxItemList!=null && activ.inboxItemList.size()>0){
            InboxAdapter inbox_adapter = new InboxAdapter(activ,activ.inboxItemList);
            inbox_list.setAdapter(inbox_adapter);
        }

        // The assignment inside the argument also stores the listener, so onResume can attach the
        // same instance again after onPause has cleared it.
        activ.delete_container.setOnClickListener(delete_listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConnectionManager.showLoading(activ, false);
                // If a key is missing, its fallback text is sent to the server as the customer
                // number or token.
                SharedPreferences sp_prefs = activ.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);
                String mLogin_token = sp_prefs.getString("login_token", "no login token");
                String mCustomer_NO = sp_prefs.getString("customer_no", "no customer_no");
                // Any non-null result counts as success, whatever it contains, and closes this
                // screen through onBackPressed. A null result only shows a toast and leaves the
                // user on the list.
                ConnectionManager.getInstance(activ).deleteInboxItems(activ, mCustomer_NO, mLogin_token, new OnPostExecute() {
                    @Override
                    public void onPostExecute(String result) {
                        if (result != null) {
                            Log.d("inbox_list_delete", "geting: " + result);
                            Toast.makeText(activ,"Inbox cleared!",Toast.LENGTH_LONG).show();

                            activ.onBackPressed();
                        } else {
                            Toast.makeText(activ,"null response!",Toast.LENGTH_LONG).show();
                        }
                        // Runs on both branches, so the indicator shown before the request is
                        // always dismissed once the callback arrives.
                        ConnectionManager.hideLoading();
                    }
                });
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        MyActivity activ = (MyActivity) getActivity();

        activ.logo.setVisibility(View.VISIBLE);
        activ.selector.setVisibility(View.VISIBLE);
        activ.actionbar_text.setVisibility(View.GONE);

        Bundle args = getArguments();
        activ.top_frag = false;

        activ.shopping_bag.setVisibility(View.VISIBLE);
        activ.delete_container.setVisibility(View.GONE);
        // Detached here so a tap on the shared control cannot start a deletion while another
        // screen is showing.
        activ.delete_container.setOnClickListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        MyActivity activ = (MyActivity) getActivity();

        activ.logo.setVisibility(View.GONE);
        activ.selector.setVisibility(View.GONE);
        activ.actionbar_text.setVisibility(View.VISIBLE);
        activ.actionbar_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_account_inbox"));

        Bundle args = getArguments();
        activ.top_frag = false;

        activ.shopping_bag.setVisibility(View.GONE);
        activ.delete_container.setVisibility(View.VISIBLE);
        // On first display onViewCreated has already run, so delete_listener is set by the time it
        // is attached here.
        activ.delete_container.setOnClickListener(delete_listener);
    }
}
