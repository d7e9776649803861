package com.garlerix.TattooCamStoreLib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class InstalledTabFragment extends ListFragment {
	
	PackageAdapter mAdapter;
	ArrayList<Store.InstalledPkgInfo> _installedPkgInfos;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mAdapter = new PackageAdapter(getActivity());
		setListAdapter(mAdapter);

	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		try {
			String addr = "https://play.google.com/store/apps/details?id=" + Store._installedPkgInfos.get(position).pkgid;
			Log.d("DBG","loading pkg info: "+ addr );
			Uri uri = Uri.parse(addr);
			Intent i = new Intent (Intent.ACTION_VIEW, uri);
			getActivity().startActivity(i);
			
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	public void notifySrcChanged() {
		mAdapter.notifyDataSetChanged();
	}
	
	
	private class PackageAdapter extends BaseAdapter {
	    private LayoutInflater mInflater;
	    
	    public PackageAdapter(Context context) {
	        // Cache the LayoutInflate to avoid asking for a new one each time.
	        mInflater = (LayoutInflater)context.getSystemService(
	                Context.LAYOUT_INFLATER_SERVICE);
	    }

	    /**
	     * The number of items in the list is determined by the number of
	     * installed packages.
	     *
	     * @see android.widget.ListAdapter#getCount()
	     */
	    public int getCount() {
	        return Store._installedPkgInfos != null ? Store._installedPkgInfos.size() : 0;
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
	            convertView = mInflater.inflate(R.layout.installed_list, null);

	            // Creates a ViewHolder and store references to the children views
	            // we want to bind data to.
	            holder = new ViewHolder();
	            holder.name = (TextView) convertView.findViewById(R.id.pkgName);
	            holder.desc = (TextView) convertView.findViewById(R.id.pkgDesc);
	            holder.update = (TextView) convertView.findViewById(R.id.pkgUpdTxt);
	            holder.icon = (ImageView) convertView.findViewById(R.id.pkgIcon);
	            convertView.setTag(holder);
	        } else {
	            // Get the ViewHolder back to get fast access to the TextView
	            // and the ImageView.
	            holder = (ViewHolder) convertView.getTag();
	        }

	        // Bind the data efficiently with the holder.
	        String pkgver = Store._installedPkgInfos.get(position).version;
	        String nowver = Store._installedPkgInfos.get(position).nowVer;
	        holder.name.setText(Store._installedPkgInfos.get(position).name);
	        holder.desc.setText(Store._installedPkgInfos.get(position).desc);
	        holder.update.setVisibility((pkgver.compareTo(nowver)==0) ? View.INVISIBLE : View.VISIBLE);
	        holder.icon.setImageDrawable(Store._installedPkgInfos.get(position).icon);
	        
	        return convertView;
	    }

	    class ViewHolder {
	        TextView update;
	        TextView name;
	        TextView desc;
	        ImageView icon;
	    }
	}
}
