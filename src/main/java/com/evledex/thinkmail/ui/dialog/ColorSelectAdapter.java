/*
 * Feeds a list with one colored swatch per entry of colors and shows a marker image only on the
 * row whose index equals selpos. setPosition only stores the new index and does not notify, so the
 * caller must refresh the view to see the marker move.
 */
package com.evledex.thinkmail.ui.dialog;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evledex.thinkmail.R;

public class ColorSelectAdapter extends BaseAdapter {
	  private LayoutInflater inflater;
	  /**
	   * Color resource ids, not color values, since getView resolves each through the resources.
	   */
	  private  int[] colors;
	  /**
	   * Row index that shows the marker; a value outside 0 to colors.length - 1 marks no row.
	   */
	  private int selpos;
	  
	  private Context context;

	  public ColorSelectAdapter(Context context,int[] colors,int selpos){
	    this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.colors = colors;
		this.selpos = selpos;
	  }
	  public void setPosition(int pos)
	  {
		  selpos = pos;
	  }
	  public int getPosition()
	  {
		  return selpos;
	  }


	  public int getCount() {
		    return colors.length;
	  }

	  /**
	   * Returns the index itself as the item, not the color.
	   */
	  public Object getItem(int position) {
		    return position;
	  }

	  public long getItemId(int position) {
		    return position;
	  }

	  public View getView(int position, View convertView, ViewGroup parent) {
		    ListItemView listItemView = null;
		    
		    if (convertView == null) {
		      listItemView = new ListItemView();
		      // Recycled rows keep their two image views in the tag, so inflation happens only for
		      // new rows.
		      convertView = inflater.inflate(R.layout.single_color_info,null);
		      listItemView.selimg=(ImageView)convertView.findViewById(R.id.selimg);
		      listItemView.bgimg=(ImageView)convertView.findViewById(R.id.bgimg);
		      convertView.setTag(listItemView);
		      
		    } else {
		      listItemView = (ListItemView)convertView.getTag();
		    }
		    Log.i("colortest", "position:"+position+" color:"+colors[position]);
		    listItemView.bgimg.setBackgroundColor(context.getResources().getColor(colors[position]));
		    // Visibility is set both ways, because a recycled row may still show the marker from
		    // an earlier position.
		    if(position ==selpos)
		    	listItemView.selimg.setVisibility(View.VISIBLE);
		    else
		    	listItemView.selimg.setVisibility(View.GONE);

		   return convertView;
	  }

	  public final class ListItemView { 
		public ImageView selimg;
		public ImageView bgimg;
		  
	  }
}
