/*
 * Lists six fixed social channels and opens the chosen one in a WeChanelsWebView, which the host
 * activity swaps in. The list order is the link between the two fragments: the tapped position is
 * passed on, and WeChanelsWebView maps each position from 0 to 5 to one link. Reordering or adding
 * entries here must therefore be matched there. onResume turns the action bar into a translated
 * title and marks this fragment as top-level; onPause brings back the logo and selector.
 */
package com.pelrino.app.WeChanels;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.pelrino.app.Adapters.ChannelAdapter;
import com.pelrino.app.Models.ChannelModel;
import com.pelrino.app.MyActivity;
import com.pelrino.app.R;
import com.pelrino.app.utils.TranslationHelper;

import java.util.ArrayList;
import java.util.List;

public class WeChanels extends Fragment{

    MyActivity activ;
    ListView we_list;
    List<ChannelModel> mChannelModelList;
    ChannelAdapter mChannelAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.we_channels,null);
        activ  = (MyActivity) getActivity();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        we_list = (ListView) view.findViewById(R.id.we_list);

        mChannelModelList = new ArrayList<>();
        mChannelModelList.add(new ChannelModel("FACEBOOK"));
        mChannelModelList.add(new ChannelModel("TWITTER"));
        mChannelModelList.add(new ChannelModel("YOUTUBE"));
        mChannelModelList.add(new ChannelModel("INSTAGRAM"));
        mChannelModelList.add(new ChannelModel("PINTEREST"));
        mChannelModelList.add(new ChannelModel("GOOGLE+"));

        mChannelAdapter = new ChannelAdapter(activ,mChannelModelList);
        we_list.setAdapter(mChannelAdapter);

        we_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every listed position takes the same path, and the list holds exactly six rows,
                // so any row tap opens its channel.
                switch (position){

                    case 0 : {
                       replaceFragmentConsideringPosition(position);
                    }
                    break;

                    case 1 : {
                        replaceFragmentConsideringPosition(position);
                    }
                    break;

                    case 2 : {
                        replaceFragmentConsideringPosition(position);
                    }
                    break;

                    case 3 : {
                        replaceFragmentConsideringPosition(position);
                    }
                    break;

                    case 4 : {
                        replaceFragmentConsideringPosition(position);
                    }
                    break;

                    case 5 : {
                        replaceFragmentConsideringPosition(position);
                    }
                    break;
                }
            }
        });
    }

    public void replaceFragmentConsideringPosition(int position){
        WeChanelsWebView weChanelsWebView = new WeChanelsWebView();
        Bundle b = new Bundle();
        // The title is read back from the adapter's list. For example, position 5 gives "GOOGLE+",
        // which WeChanelsWebView shows in its action bar.
        String txtView = mChannelAdapter.itemsArrayList.get(position).title;
        b.putString("title_we_channels",txtView.toUpperCase());
        // The receiving fragment picks its URL from this number, not from the title.
        b.putInt("position",position);
        weChanelsWebView.setArguments(b);
        activ.replaceFragment(weChanelsWebView);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Uses the activity cached in onCreateView rather than calling getActivity again.
        MyActivity activ = this.activ;

        activ.logo.setVisibility(View.VISIBLE);
        activ.selector.setVisibility(View.VISIBLE);
        activ.actionbar_text.setVisibility(View.GONE);

        Bundle args = getArguments();
        activ.top_frag = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        MyActivity activ = this.activ;

        activ.logo.setVisibility(View.GONE);
        activ.selector.setVisibility(View.GONE);
        activ.actionbar_text.setVisibility(View.VISIBLE);
        activ.actionbar_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "menu_we_channels").toUpperCase());
        activ.actionBar.setVisibility(View.VISIBLE);
        // Only this fragment sets top_frag to true; onPause sets it back to false.
        activ.top_frag = true;
    }
}
