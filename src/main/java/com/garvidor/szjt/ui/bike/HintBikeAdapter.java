/*
 * Adapter that shows a filtered subset of bike stations, with the search text highlighted.
 * setAllStationList stores the full list and shows it whole. The Filter builds a new list of
 * stations whose name or address contains the typed text. On publish, that list replaces the
 * displayed one and the text is kept as mKeyword. getView then swaps each occurrence of mKeyword
 * for the R.string.station_keyword format filled with it and renders the result as HTML, so the
 * format's markup shows as styling. Filtering before a full list is set publishes nothing.
 */
package com.garvidor.szjt.ui.bike;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.garvidor.szjt.R;
import com.garvidor.szjt.adapter.StationAdapter;
import com.garvidor.szjt.bean.Bike;

import java.util.ArrayList;
import java.util.List;

public class HintBikeAdapter extends BaseAdapter {
    public static final String TAG = StationAdapter.class.getSimpleName();

    private Context mContext;
    private List<Bike> mAllStationList;
    private List<Bike> mStationList = null;
    /**
     * Changed only when a filter publishes a list, so the highlight always matches the text that
     * produced the rows shown.
     */
    private CharSequence mKeyword = "";

    public HintBikeAdapter(Context context){
        mContext = context;
    }

    @Override
    public int getCount() {
        // Zero rows until setAllStationList or a filter supplies a list.
        return mStationList != null ? mStationList.size():0 ;
    }

    @Override
    public Object getItem(int position) {
        return mStationList != null ? mStationList.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if(convertView == null){
            convertView = View.inflate(mContext, R.layout.item_hint_bike, null);
            vh = new ViewHolder();
            vh.name = (TextView) convertView.findViewById(R.id.station_name);
            vh.address = (TextView) convertView.findViewById(R.id.station_address);
            convertView.setTag(vh);
        }else{
            vh = (ViewHolder) convertView.getTag();
        }
        Bike item = (Bike)getItem(position);
        if(item != null){
            String name = item.getName();
            String address = item.getAddress();
            // The keyword is inserted into the format resource once per row, then the result
            // replaces every occurrence of the keyword in the name and in the address.
            String highlight = mContext.getString(R.string.station_keyword,mKeyword);
            if(name!=null){
                vh.name.setText(Html.fromHtml(name.replace(mKeyword,highlight)));
            }else{
                vh.name.setText("");
            }
            if(address!=null){
                vh.address.setText(Html.fromHtml(address.replace(mKeyword,highlight)));
            }else{
                vh.address.setText("");
            }
        }
        return convertView;
    }

    private Filter mFilter = new Filter() {
        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            Filter.FilterResults results ;

            if(mAllStationList == null) {
                // Null results make publishResults do nothing, so the display and keyword stay
                // unchanged until a full list exists.
                results = null;
            }else{
                results = new Filter.FilterResults();
                // Empty text publishes the full list itself rather than a copy.
                if(constraint.length()==0){
                    results.count = mAllStationList.size();
                    results.values = mAllStationList;
                }else{
                    List<Bike> stationList = new ArrayList<Bike>();
                    for(Bike station:mAllStationList){
                        // && binds tighter than ||, so a station matches when a non-null name
                        // contains the text or a non-null address does; matching is
                        // case-sensitive.
                        if(station.getName()!=null&&station.getName().contains(constraint.toString())||
                                station.getAddress()!=null&&station.getAddress().contains(constraint.toString()))
                        stationList.add(station);
                    }
                    results.count = stationList.size();
                    results.values = stationList;
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
            if (results != null) {
                // The cast holds because values always comes from performFiltering above, as a
                // List of Bike.
                mStationList = (List<Bike>) results.values;
                if(mStationList != null){
                    mKeyword = constraint;
                    notifyDataSetChanged();
                }
            }
        }
    };

    public Filter getFilter(){
        return mFilter;
    }

    public void setAllStationList(List<Bike> list){
        // Both fields point to one list; filtering never changes it, because matches go into a new
        // list.
        this.mStationList = list;
        this.mAllStationList = list;
    }

    private static class ViewHolder{
        TextView name;
        TextView address;
    }

}
