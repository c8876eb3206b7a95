/*
 * Fills message rows with a title, an HTML-formatted body, a date-time string and a background
 * that marks selection, reusing row views passed in by the list. set replaces an item in the list
 * shared with ArrayAdapter and triggers a redraw; get reads the same list without a bounds check.
 */
package com.dravara.hls.wish.ItemAdapter.MsgItem;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravara.hls.wish.R;

import java.util.List;

public class MsgItemAdapter extends ArrayAdapter<MsgItem> {
    private int resource;
    private LayoutInflater mLi;
    private List<MsgItem> items;

    public MsgItemAdapter(Context context, int resource, List<MsgItem> vItem)
    {
        super(context, resource, vItem);
        mLi = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        items = vItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       View view;
       TextView msgTitleTxVw, msgTextTxVw, dateTimeTxVw;
       LinearLayout msgLL;

       MsgItem mi = getItem(position);

       if (convertView == null) {
            view = mLi.inflate(R.layout.msg_item,null);
        } else {
            view = convertView;
        }

        msgTitleTxVw = (TextView) view.findViewById(R.id.msgTitle);
        msgTextTxVw  = (TextView) view.findViewById(R.id.msgText);
        dateTimeTxVw = (TextView) view.findViewById(R.id.dateTime);
        msgLL        = (LinearLayout) view.findViewById(R.id.msgLL);

        msgTitleTxVw.setText(mi.getMsgTitle());
        // From API 24 the two-argument fromHtml is used in legacy mode; older releases only offer
        // the one-argument form, so the body is parsed as HTML on every version.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            msgTextTxVw.setText(Html.fromHtml(mi.getMsgText(),Html.FROM_HTML_MODE_LEGACY));
        } else {
            msgTextTxVw.setText(Html.fromHtml(mi.getMsgText()));
        }
        dateTimeTxVw.setText(mi.getDateTime());
        // Selected messages get light gray and others white; setting both keeps recycled rows from
        // carrying a stale highlight.
        msgLL.setBackgroundColor(mi.isSelected()?Color.LTGRAY:Color.WHITE);

      return view;
    }

    public void set(int pos, MsgItem item) {
        // Invalid positions are ignored without notifying the list.
        if(pos<0 || pos >=items.size())
            return;

        items.set(pos ,item);
        notifyDataSetChanged();
    }

    public MsgItem get(int pos) {
        return items.get(pos);
    }
}
