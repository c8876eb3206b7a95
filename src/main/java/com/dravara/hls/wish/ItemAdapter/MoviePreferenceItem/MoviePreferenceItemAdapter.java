/*
 * Shows a list of movie genres, each row with its name and a checkbox image for its selection
 * state, and turns the selected rows into a comma-separated ID string. The adapter and
 * ArrayAdapter share the list given to the constructor, so set writes into that list and then asks
 * the list view to redraw.
 */
package com.dravara.hls.wish.ItemAdapter.MoviePreferenceItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravara.hls.wish.R;

import java.util.List;

public class MoviePreferenceItemAdapter extends ArrayAdapter<MoviePreferenceItem> {
    private	int resource;
    private LayoutInflater mLi;
    private List<MoviePreferenceItem> items;

    public MoviePreferenceItemAdapter(Context context, int resource, List<MoviePreferenceItem> vItem)
    {
        super(context, resource, vItem);
        mLi = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        items = vItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        TextView  menuNameTxVw;

        MoviePreferenceItem mi = getItem(position);

        if (convertView == null) {
            view = mLi.inflate(R.layout.movie_preference_item,null);
        } else {
            view = convertView;
        }

        menuNameTxVw = (TextView) view.findViewById(R.id.genra_name);
        menuNameTxVw.setText(mi.getGenraName());

           ImageView img=(ImageView)view.findViewById(R.id.selected_genra);

               // Both branches set an image, so a recycled row never keeps the checkbox state of
               // the item it showed before.
               if (mi.isSelected()) img.setImageResource(android.R.drawable.checkbox_on_background);
               else img.setImageResource(android.R.drawable.checkbox_off_background);
       return view;
    }

    public void set(int pos, MoviePreferenceItem item) {
        // Out-of-range positions are ignored silently; get, by contrast, lets the list throw.
        if(pos<0 || pos >=items.size())
            return;

        items.set(pos, item);
        notifyDataSetChanged();
    }

    public MoviePreferenceItem get(int pos) {
        return items.get(pos);
    }

    public String getSelectedItemIDs(){
        // Example: ids 3, 5 and 8 with 3 and 8 selected give "3,8"; with nothing selected the
        // result is the empty string.
        String ret = "";
        for(int i=0; i<items.size(); i++)
        {
            if(items.get(i).isSelected())
            {
                if(!ret.isEmpty())
                    ret += ",";
                ret += items.get(i).getId();
            }
        }
        return  ret;
    }
}
