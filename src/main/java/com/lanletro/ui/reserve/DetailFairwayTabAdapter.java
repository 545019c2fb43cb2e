/*
 * Shows one row per hole of a single fairway entry, chosen by fairwayNumber from the list given to
 * the constructor. getCount and getItem read that entry's parList. getView fills each row with the
 * hole number, par and yardage, and reuses inflated rows through a tag holder. Tapping a row
 * passes its position to the hosting context, which must be a DetailTab.
 */
package com.lanletro.ui.reserve;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanletro.entity.reserve.ReserveConnectServer;
import com.lanletro.ui.R;

import java.util.ArrayList;

public class DetailFairwayTabAdapter extends BaseAdapter{
    private LayoutInflater layoutInflater;
	private ArrayList<ReserveConnectServer.FairwayData> fairwayData;
	private int fairwayNumber;
	private Context context;
	
    public DetailFairwayTabAdapter(Context c,ArrayList<ReserveConnectServer.FairwayData> list,int fairwayNum) {
        layoutInflater = LayoutInflater.from(c);
        fairwayData = list;
        fairwayNumber=fairwayNum;	
        context = c;
    }
    public int getCount() {
        // The row count comes from parList alone, so yardageList needs at least as many entries or
        // getView fails at that index.
        return fairwayData.get(fairwayNumber).parList.size();
    }
 
    public Object getItem(int position) {
        return fairwayData.get(fairwayNumber).parList.get(position);
    }
 
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewItem vItem = null;
      if (convertView == null ){
      	convertView = layoutInflater.inflate(R.layout.reserve_detail_fairway_item, null);
      	vItem =new ViewItem();
      	vItem.textView1 = (TextView)convertView.findViewById(R.id.textView1);
      	vItem.textView2 = (TextView)convertView.findViewById(R.id.textView2);
      	vItem.textView3 = (TextView)convertView.findViewById(R.id.textView3);
      	vItem.textViewHoleNum = (TextView)convertView.findViewById(R.id.textViewHoleNum);
      	vItem.textViewPar = (TextView)convertView.findViewById(R.id.textViewPar);
      	vItem.textViewYardage = (TextView)convertView.findViewById(R.id.textViewYardage);
      	// The tag keeps the holder so a recycled row skips the findViewById lookups.
      	convertView.setTag(vItem);
      }else{
      	vItem =(ViewItem)convertView.getTag();
      }
      // Holes are shown one-based: position 0 displays "1".
      vItem.textViewHoleNum.setText(Integer.toString(position+1));
      vItem.textViewPar.setText(Integer.toString(fairwayData.get(fairwayNumber).parList.get(position)));
      vItem.textViewYardage.setText(Integer.toString(fairwayData.get(fairwayNumber).yardageList.get(position)));
      // The listener is replaced on every bind so a recycled row opens the picture for its current
      // position; the cast throws on click if the context is not a DetailTab.
      convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((DetailTab)context).showFairwayPic(position);
			}
		});
      return convertView;
  }
  
  /**
   * Holds the row's child views, looked up once when the row is inflated.
   */
  public final class ViewItem{
  	public TextView textView1;
  	public TextView textView2;
  	public TextView textView3;
  	public TextView textViewHoleNum;
  	public TextView textViewPar;
  	public TextView textViewYardage;
  }
}
