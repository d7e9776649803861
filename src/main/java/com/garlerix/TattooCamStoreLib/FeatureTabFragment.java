package com.garlerix.TattooCamStoreLib;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class FeatureTabFragment extends ListFragment {
	
    PackageAdapter mAdapter;
    String      _cacheDir = null;
	public interface onDataChangeInterface {
		void onDataChanged(ArrayList<HashMap<String, String>> data);
	}
	private onDataChangeInterface _datChngLstnr = null;
	
	
//	<editor-fold defaultstate="collapsed" desc="Implementations">
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		_cacheDir = new StringBuilder(Environment.getExternalStorageDirectory().getPath())
				.append("/TattooCam/cache/icons").toString();
		mAdapter = new PackageAdapter(getActivity());
		setListAdapter(mAdapter);
	}
	
	/**
	 * @see android.support.v4.app.ListFragment#onListItemClick(android.widget.ListView, android.view.View, int, long)
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Log.i("LoaderCustom", "Item clicked: " + id);
		try {
			String addr = Store._newPkgs.get(position).get("url");
			Uri uri = Uri.parse(addr);
			Intent i = new Intent (Intent.ACTION_VIEW, uri);
			getActivity().startActivity(i);
			
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
//	</editor-fold>
		
	public void notifySrcChanged(){
		mAdapter.notifyDataSetChanged();
	}


	
	private class PackageAdapter extends BaseAdapter {
		private final ImageDownloader imageDownloader = new ImageDownloader();
	    @SuppressWarnings("unused")
		private Bitmap mIcon1;
	    @SuppressWarnings("unused")
		private Bitmap mIcon2;
	    private LayoutInflater mInflater;
	    
	    public PackageAdapter(Context context) {
	        // Cache the LayoutInflate to avoid asking for a new one each time.
	        mInflater = (LayoutInflater)context.getSystemService(
	                Context.LAYOUT_INFLATER_SERVICE);
	    }

	    /**
	     * The number of items in the list is determined by the number of new
	     * packages in the store list.
	     *
	     * @see android.widget.ListAdapter#getCount()
	     */
	    public int getCount() {
	        return Store._newPkgs != null ? Store._newPkgs.size() : 0;
	    }

	    /**
	     * Since the data comes from an array, just returning the index is
	     * sufficent to get at the data. If we were using a more complex data
	     * structure, we would return whatever object represents one row in the
	     * list.
	     *
	     * @see android.widget.ListAdapter#getItem(int)
	     */
	    public Object getItem(int position) {
	        return position;
	    }

	    /**
	     * Use the array index as a unique id.
	     *
	     * @see android.widget.ListAdapter#getItemId(int)
	     */
	    public long getItemId(int position) {
	        return position;
	    }

	    /**
	     * Make a view to hold each row.
	     *
	     * @see android.widget.ListAdapter#getView(int, android.view.View,
	     *      android.view.ViewGroup)
	     */
	    public View getView(int position, View convertView, ViewGroup parent) {
	        // A ViewHolder keeps references to children views to avoid unneccessary calls
	        // to findViewById() on each row.
	        ViewHolder holder;

	        // When convertView is not null, we can reuse it directly, there is no need
	        // to re-inflate it. We only inflate a new View when the convertView supplied
	        // by ListView is null.
	        if (convertView == null) {
	            convertView = mInflater.inflate(R.layout.package_list, null);

	            // Creates a ViewHolder and store references to the children views
	            // we want to bind data to.
	            holder = new ViewHolder();
	            holder.name = (TextView) convertView.findViewById(R.id.pkgName);
	            holder.desc = (TextView) convertView.findViewById(R.id.pkgDesc);
	            holder.price = (TextView) convertView.findViewById(R.id.pkgPrice);
	            holder.icon = (ImageView) convertView.findViewById(R.id.pkgIcon);
	            holder.rating = (RatingBar) convertView.findViewById(R.id.pkgRating);
	            convertView.setTag(holder);
	        } else {
	            // Get the ViewHolder back to get fast access to the TextView
	            // and the ImageView.
	            holder = (ViewHolder) convertView.getTag();
	        }
	        try {
		        // Bind the data efficiently with the holder.
		        holder.name.setText(Store._newPkgs.get(position).get("title"));
		        holder.desc.setText(Store._newPkgs.get(position).get("description"));
		        try {
		        	holder.rating.setRating(new Double(Store._newPkgs.get(position).get("rating")).floatValue());
		        } catch (Exception e) {
		        	holder.rating.setRating(0);		// no or non-numeric rating
		        }
		        holder.price.setText(Store._newPkgs.get(position).get("price"));
		        imageDownloader.download(Store._newPkgs.get(position).get("iconurl"), holder.icon, _cacheDir, Store._newPkgs.get(position).get("iconname"));
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
	        
	        return convertView;
	    }

	    class ViewHolder {
	        TextView name;
	        TextView desc;
	        TextView price;
	        ImageView icon;
	        RatingBar rating;
	    }
	}
}
