/*
 * Turns InboxItemModel items into inbox rows, each showing the message text and the value from
 * getDate. Every getView call inflates a new row instead of reusing convertView, so the ViewHolder
 * set as its tag is created fresh each time. Fonts are applied before the text is set. The context
 * passed in must be a MyActivity, because the constructor casts it.
 */
package com.pelrino.app.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelrino.app.Models.InboxItemModel;
import com.pelrino.app.MyActivity;
import com.pelrino.app.R;
import com.pelrino.app.utils.SetFont;

import java.util.List;

public class InboxAdapter extends ArrayAdapter<InboxItemModel>
{

    public List<InboxItemModel> itemsArrayList;
    public MyActivity           activ;

    public boolean isFromPaymentConfirmation=false;

    public InboxAdapter(Context context, List<InboxItemModel> itemsArrayList)
    {
        super(context,R.layout.inbox_row, itemsArrayList);
        this.activ = (MyActivity) context;
        this.itemsArrayList = itemsArrayList;


    }

    public View getView(final int position, View convertView,ViewGroup parent)
    {

        LayoutInflater inflater = (LayoutInflater) activ.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder = null;

        convertView = inflater.inflate(R.layout.inbox_row, parent,false);


        holder=new ViewHolder();

        TextView content = (TextView) convertView.findViewById(R.id.content);
        TextView date = (TextView) convertView.findViewById(R.id.date);

        SetFont.setFontGothamBook(activ, content);
        SetFont.setFontGothamMedium(activ, date);

        holder.content=content;
        holder.date=date;

        convertView.setTag(holder);


        final InboxItemModel inbMod=itemsArrayList.get(position);

        // The message is set as it is; TextView shows a null message as empty text.
        holder.content.setText(inbMod.message);
        holder.date.setText(inbMod.getDate());




        return convertView;

    }

    private class ViewHolder
    {
        TextView content,date;
    }


}
