/*
 * Shows the order history from the activity's receiptOrders list, sorted newest first by
 * CustomComparator and bound to an OrderAdapter. The list belongs to the activity, not the
 * fragment. onViewCreated sorts and binds it, while onSaveInstanceState and onViewStateRestored
 * write it out and read it back as JSON, then re-sort and rebind. Resuming sets the upper-cased
 * translated title and clears the activity's top_frag flag.
 */
package com.pelrino.app.WeAccount;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.pelrino.app.Adapters.OrderAdapter;
import com.pelrino.app.ConnectionManager.ConnectionManager;
import com.pelrino.app.Models.OrderReceipt.Document;
import com.pelrino.app.MyActivity;
import com.pelrino.app.R;
import com.pelrino.app.utils.DividerItemDecoration;
import com.pelrino.app.utils.SetFont;
import com.pelrino.app.utils.TranslationHelper;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class Orders extends Fragment {

    private RecyclerView order_list;
    private MyActivity activity;

    private TextView actionbar_text;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the activity's shared list itself as JSON under "documents", not a copy owned by
        // this fragment.
        outState.putString("documents", ConnectionManager.gson.toJson(activity.receiptOrders));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            String initDocuments = savedInstanceState.getString("documents", null);
            if (initDocuments != null) {
                // The anonymous TypeToken subclass captures the generic type ArrayList<Document>,
                // so Gson builds Document elements instead of generic maps.
                Type listType = new TypeToken<ArrayList<Document>>() {}.getType();
                activity.receiptOrders = ConnectionManager.gson.fromJson(initDocuments, listType);
                // onViewCreated has already bound the new activity's empty list, so the restored
                // one is sorted and bound here.
                Collections.sort(activity.receiptOrders, new CustomComparator());
                order_list.setAdapter(new OrderAdapter(activity, activity.receiptOrders, true));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Captured here because the save and restore callbacks and onViewCreated all read
        // receiptOrders through it.
        activity = (MyActivity)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.order_list, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        order_list = (RecyclerView)view.findViewById(R.id.order_list);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
        order_list.setLayoutManager(mLayoutManager);

        order_list.addItemDecoration(new DividerItemDecoration(activity, R.drawable.recycler_divider, false, false));

        // Sorts in place, which reorders the activity's list for every other code that holds it.
        Collections.sort(activity.receiptOrders, new CustomComparator());

        OrderAdapter adapter = new OrderAdapter(activity, activity.receiptOrders,true);

        order_list.setAdapter(adapter);


        actionbar_text = (TextView)view.findViewById(R.id.actionbar_text);
        SetFont.setFontGothamMedium(activity, actionbar_text);


        ImageView menu_sm = (ImageView)view.findViewById(R.id.menu_sm);
        menu_sm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu icon sends a simulated click to the activity's actionbar_close view.
                activity.actionbar_close.callOnClick();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // top_frag is cleared on both pause and resume.
        activity.top_frag = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.top_frag = false;

        // Set on each resume, so the title always uses the current translation, upper-cased.
        actionbar_text.setText(TranslationHelper.getTranslationValueForLabel(activity, "label_order_history_title").toUpperCase());
    }

    /**
     * Orders documents by getOrderDateTime. Comparing rhs to lhs puts the newest order first; a
     * date that is missing or does not parse counts as the oldest.
     */
    public class CustomComparator implements Comparator<Document> {
        @Override
        public int compare(Document lhs, Document rhs) {
            // Both dates start at the epoch, the value kept when parsing fails.
            Date lhsDate = new Date(0);
            Date rhsDate = new Date(0);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            try {
                // Any exception, including a null date string, leaves the epoch default. For
                // example, if lhs parses and rhs is null, rhsDate is the epoch, so the comparison
                // is negative and lhs sorts first.
                lhsDate = sdf.parse(lhs.getOrderDateTime());
            } catch (Exception e) {
            }
            try {
                rhsDate = sdf.parse(rhs.getOrderDateTime());
            } catch (Exception e) {
            }
            return rhsDate.compareTo(lhsDate);
        }


    }
}
