/*
 * Shows a title-less dialog with an expandable list of tattoo designs, reports the tapped design
 * to a listener, then closes. Groups 0 to 7 are fixed: six built-in resource sets, a user group
 * backed by image files found in a folder given by Prefs, and a gift pack. Any further groups are
 * plugin packages held by the shared TattooCamActivity.tattooDatabase, offset by preInstallPkgNum.
 * The inner adapter lists the user files once when it is built, creates the shared database on the
 * first group count if it is absent, and decodes user images as small thumbnails each time a row
 * is drawn.
 */
package com.garlerix.TattooCam;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

/**
 * Each child tap is passed on as a group and child position plus, for a user file, its name
 * relative to the user folder; the caller decides what those positions mean.
 */
public class TattooChooserList extends Dialog {

    /**
     * Kept so the adapter can build the shared database lazily in getGroupCount; cleared in
     * onStop.
     */
    private Context _context = null;
    private ExpandableListView _tattooList = null;
    private Button _backButt = null;
    private TattooExpandableListAdapter _tattooAdapter = null;
    private ITattooChooserListListener _m_dialogListener;

    public TattooChooserList(Context context, ITattooChooserListListener itemselectlistener) {
        // custom dialog
        super(context);
        _context = context;
        _m_dialogListener = itemselectlistener;

        // The no-title feature has to be requested before setContentView, because Android rejects
        // window feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.new_tattoo_chooser);

        _backButt = (Button) findViewById(R.id.chsrBackButt);
        _tattooList = (ExpandableListView) findViewById(R.id.listTattooPickr);

        _backButt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        // Building the adapter reads the user folder right away, so image files added later show
        // up only in a newly created dialog.
        _tattooAdapter = new TattooExpandableListAdapter(context);
        _tattooList.setAdapter(_tattooAdapter);

        _tattooList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                String fileName = null;
                // In the user group, child 0 is the add entry and yields no file name; child 3
                // maps to the third listed file, at index 2.
                if (groupPosition == 6 && childPosition > 0)
                    fileName = _tattooAdapter.getUserFName(childPosition - 1);

                // The listener runs before dismiss, so it sees the dialog still open; returning
                // true marks the click as handled.
                _m_dialogListener.customDialogEvent(groupPosition, childPosition, fileName);
                dismiss();
                return true;
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        _context = null;
    }

    /**
     * Maps each group position to a built-in resource id array, the user file list, or a plugin
     * package, and binds rows through view holders kept on recycled views.
     */
    private class TattooExpandableListAdapter extends BaseExpandableListAdapter {
        // Number os items should synchronize with tattooDatabase items

        private String[] groups = { "Mixed", "Japanese", "Thai", "Tribal set 1", "Tribal set 2", "Vine", "USER ADDED DESIGNS", "Gift Pack" };

        /**
         * The fixed groups are 0 to 7, so plugin group g reads package g - 8 from the database and
         * group 8 is the first plugin.
         */
        private final int preInstallPkgNum = 8;  // number of internal tattoo pack installed

        private LayoutInflater mInflater;
        private ArrayList<String> _userFileList = new ArrayList<String>();
        private String _userLibPath = null;
        private int _userListSize = 0;
        String[] giftPackDescs;

        public TattooExpandableListAdapter(Context context) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = LayoutInflater.from(context);

            _userLibPath = Prefs.getUserLibPath(context);
            LoadFileFromPath(_userLibPath, _userFileList);
            // Adds one slot for the add entry at child 0: with three image files, the user group
            // shows four children.
            _userListSize = _userFileList.size() + 1;
            // Gift pack descriptions are indexed by child position, so this array is read in step
            // with TattooDatabase.giftPack.
            giftPackDescs = context.getResources().getStringArray(R.array.GiftPackDesc);
        }

        /**
         * Takes a zero-based index into the user file list and returns null when the index is at
         * or past the file count.
         */
        public String getUserFName(int pos) {
            String fileName = null;
            if (pos < _userListSize - 1)
                fileName = _userFileList.get(pos);

            return fileName;
        }

        /**
         * Returns a boxed drawable resource id from a built-in array. The user group gives null
         * because its images are files, and positions past 7, the plugin groups, give 0.
         */
        public Object getChild(int groupPosition, int childPosition) {
            // return tattoo resource id
            Integer tattId = null;

            switch (groupPosition) {
            case 0:
                tattId = TattooDatabase.grafityResid[childPosition];
                break;
            case 1:
                tattId = TattooDatabase.japanese[childPosition];
                break;
            case 2:
                tattId = TattooDatabase.thaiResId[childPosition];
                break;
            case 3:
                tattId = TattooDatabase.tribalResId[childPosition];
                break;
            case 4:
                tattId = TattooDatabase.urbanResId[childPosition];
                break;
            case 5:
                tattId = TattooDatabase.vineResid[childPosition];
                break;
            case 6:
                tattId = null; // load on the fly
                break;
            case 7:
                tattId = TattooDatabase.giftPack[childPosition];
                break;
            default:
                tattId = 0;
                break;
            }

            return tattId;
        }

        /**
         * Ids are simply positions, which is the basis on which hasStableIds reports true.
         */
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * A built-in group reports its array length, and the user group reports its file count
         * plus the add entry. A plugin group reports the count of resolved ids in its package, or
         * 0 when no package exists at that index.
         */
        public int getChildrenCount(int groupPosition) {
            int resourcelen = 0;
            switch (groupPosition) {
            case 0:
                resourcelen = TattooDatabase.grafityResid.length;
                break;
            case 1:
                resourcelen = TattooDatabase.japanese.length;
                break;
            case 2:
                resourcelen = TattooDatabase.thaiResId.length;
                break;
            case 3:
                resourcelen = TattooDatabase.tribalResId.length;
                break;
            case 4:
                resourcelen = TattooDatabase.urbanResId.length;
                break;
            case 5:
                resourcelen = TattooDatabase.vineResid.length;
                break;
            case 6:
                resourcelen = _userListSize;
                break;
            case 7:
                resourcelen = TattooDatabase.giftPack.length;
                break;

            default:
                // For example, group 9 asks for plugin package index 1.
                TattooDatabase.ExtTattooPkg extpkg = TattooCamActivity.tattooDatabase.getPkgInfo(groupPosition - preInstallPkgNum);
                if (extpkg != null)
                    resourcelen = extpkg.pkgResIdList.length;
            }
            return resourcelen;
        }

        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // convertView is automatically reused if is not null
            childHolder holder;
            // When convertView is not null, we can reuse it directly, there is no
            // need reinflate it. We only inflate a new View when the convertView
            // supplied by ListView is null.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.tattoo_list, null);

                // Creates a ViewHolder and store references to the two children
                // views we want to bind data to.
                holder = new childHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.tattooIcon);
                holder.desc = (TextView) convertView.findViewById(R.id.tattListDesc);

                // Bind the data efficiently with the holder.
                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the TextView
                // and the ImageView.
                holder = (childHolder) convertView.getTag();
            }

            // A recycled row can still carry an earlier description, so the text is cleared before
            // any branch sets it.
            holder.desc.setText("");
            if (groupPosition < preInstallPkgNum) {
                if (groupPosition == 6) {
                    // The add entry returns early, leaving the description empty.
                    if (childPosition == 0) {
                        holder.icon.setImageResource(R.drawable.input_add);
                        return convertView;
                    } else {
                        // Decodes the file on each bind; a missing or unreadable file falls back
                        // to a placeholder icon.
                        Bitmap bm = LoadImage(_userFileList.get(childPosition - 1));
                        if (bm == null)
                            holder.icon.setImageResource(R.drawable.ic_menu_report_image);
                        else
                            holder.icon.setImageBitmap(bm);
                    }

                } else {
                    // getChild returns an Integer, and its string form is parsed back into the
                    // resource id.
                    holder.icon.setImageResource(new Integer(getChild(groupPosition, childPosition).toString()));
                }
                if (groupPosition == 7) {
                    // Indexed by child position, so GiftPackDesc needs at least as many entries as
                    // giftPack has ids.
                    holder.desc.setText(giftPackDescs[childPosition]);
                }
            } else {
                // Plugin rows load their drawable from the plugin package through the database; a
                // null description leaves the text cleared.
                holder.icon.setImageDrawable(TattooCamActivity.tattooDatabase.getDrawable(groupPosition - preInstallPkgNum, childPosition));
                String desc = TattooCamActivity.tattooDatabase.getDesc(groupPosition - preInstallPkgNum, childPosition);
                if (desc != null)
                    holder.desc.setText(desc);
            }

            return convertView;
        }

        public int getGroupCount() {
            // The shared database is built and filled here when no other code has created it yet,
            // using the dialog's application context, so that plugin groups can be counted.
            if (TattooCamActivity.tattooDatabase == null) {
                TattooCamActivity.tattooDatabase = new TattooDatabase(_context.getApplicationContext());
                TattooCamActivity.tattooDatabase.loadResource();
            }
            // The total is the eight fixed groups plus one group per loaded plugin package.
            int extGrpCnt = TattooCamActivity.tattooDatabase.getPkgNumnber();
            return (preInstallPkgNum + extGrpCnt);
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // convertView is automatically reused if is not null
            ParentHolder holder;
            // When convertView is not null, we can reuse it directly, there is no
            // need reinflate it. We only inflate a new View when the convertView
            // supplied by ListView is null.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.tattoo_parent_group, null);

                // Creates a ViewHolder and store references to the two children
                // views we want to bind data to.
                holder = new ParentHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.imgGrpIcon);
                holder.text = (TextView) convertView.findViewById(R.id.textGrpName);

                // Bind the data efficiently with the holder.
                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the TextView
                // and the ImageView.
                holder = (ParentHolder) convertView.getTag();
            }

            if (groupPosition < preInstallPkgNum) {
                // The user group has no built-in array to take an icon from, so it uses its own
                // header icon and label.
                if (groupPosition == 6) {
                    holder.icon.setImageResource(R.drawable.user_tab_hd);
                    holder.text.setText("USER ADDED DESIGNS");
                } else if (groupPosition == 7) {
                    holder.icon.setImageResource(R.drawable.bonus_pack_icon);
                    holder.text.setText(groups[groupPosition]);
                } else {
                    // Each built-in group shows its first design as the group icon.
                    holder.icon.setImageResource(new Integer(getChild(groupPosition, 0).toString()));
                    holder.text.setText(groups[groupPosition]);
                }
            } else {
                // Plugin headers use the logo and title read when the database loaded the package.
                TattooDatabase.ExtTattooPkg extpkg = TattooCamActivity.tattooDatabase.getPkgInfo(groupPosition - preInstallPkgNum);
                if (extpkg != null) {
                    holder.icon.setImageDrawable(extpkg.icon);
                    holder.text.setText(extpkg.pkgTitle);
                }
            }
            return convertView;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        public boolean hasStableIds() {
            return true;
        }

        /**
         * Returns the whole resource id array for a built-in group; the user group and the plugin
         * groups fall through to the default and get a boxed 0.
         */
        public Object getGroup(int groupPosition) {
            Object groupObj = null;
            switch (groupPosition) {
            case 0:
                groupObj = TattooDatabase.grafityResid;
                break;
            case 1:
                groupObj = TattooDatabase.japanese;
                break;
            case 2:
                groupObj = TattooDatabase.thaiResId;
                break;
            case 3:
                groupObj = TattooDatabase.tribalResId;
                break;
            case 4:
                groupObj = TattooDatabase.urbanResId;
                break;
            case 5:
                groupObj = TattooDatabase.vineResid;
                break;
            case 7:
                groupObj = TattooDatabase.giftPack;
                break;
            default:
                groupObj = 0;
                break;
            }

            return groupObj;
        }

        /**
         * Returns null for a null name. Otherwise it reads only the image size first, then decodes
         * with a sample size that brings the larger side to about 100 pixels.
         */
        private Bitmap LoadImage(String path) {
            Bitmap bm = null;
            if (path == null) {
                return bm;
            }

            String fname = _userLibPath + "/" + path;

            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fname, opt);

            // calculate this image scale
            int imgw = opt.outWidth;
            int imgh = opt.outHeight;
            // These are integer divisions: a 1600x1200 image gives 16 and 12, so scale is 16,
            // while an 80x60 image gives 0 and 0, which is raised to 1 below. If the bounds pass
            // cannot decode the file, it reports -1 sizes, so scale also becomes 1 and the second
            // decode returns null.
            int scaleW = imgw / 100;
            int scaleH = imgh / 100;
            int scale = (scaleW > scaleH ? scaleW : scaleH);
            opt.inSampleSize = scale < 1 ? 1 : scale;
            opt.inJustDecodeBounds = false;

            bm = BitmapFactory.decodeFile(fname, opt);
            return bm;

        }
        
        /**
         * Holds a row's child views in the row tag, so rebinding a recycled row skips
         * findViewById.
         */
        private class childHolder {
            ImageView icon;
            TextView desc;
        }
        
        private class ParentHolder {
            ImageView icon;
            TextView text;
        }
        
    }// TattooExpandableListAdapter
    
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            try {
                ((ViewGroup) view).removeAllViews();
            } catch (UnsupportedOperationException e){
                e.getMessage();
            }
        }
    }
    
    /**
     * load available images from the specified path
     */
    private static void LoadFileFromPath(String path, ArrayList<String> collctr) {
        // Appends only bare entry names, not full paths, of entries whose names end in a known
        // image extension; a null path adds nothing.
        if (path == null)
            return;
        if (collctr == null)
            collctr = new ArrayList<String>();

        File dir = new File(path);
        // list returns null when the path is not a readable folder, hence the check. Its order is
        // not guaranteed, and that order becomes the child order in the user group.
        String[] filelst = dir.list();
        if (filelst != null) {
            for (String fielName : filelst) {
                if (isPic(fielName)) {
                    collctr.add(fielName);
                }
            }
        }
    }

    private static boolean checkSupportType(String fileName) {
        boolean retVal = false;
        if (fileName != null) {
            int locdot = fileName.lastIndexOf('.');
            if (locdot != -1) {
                if (fileName.regionMatches(true, locdot, "jpg", 0, 3)) {
                    retVal = true;
                } else if (fileName.regionMatches(true, locdot, "png", 0, 3)) {
                    retVal = true;
                } else if (fileName.regionMatches(true, locdot, "jpeg", 0, 3)) {
                    retVal = true;
                } else if (fileName.regionMatches(true, locdot, "gif", 0, 3)) {
                    retVal = true;
                }
            }
        }
        return retVal;
    } // checkSupportType

    
    /**
     * Runs a case-insensitive suffix test. A name shorter than the extension gives a negative
     * offset, for which regionMatches returns false, so such a name is not a picture.
     */
    static boolean isPic(String str) {
        boolean ispic =
                str.regionMatches(true, str.length() - 4, ".jpg", 0, 4) ||
                        str.regionMatches(true, str.length() - 5, ".jpeg", 0, 5) ||
                        str.regionMatches(true, str.length() - 4, ".bmp", 0, 4) ||
                        str.regionMatches(true, str.length() - 4, ".png", 0, 4) ||
                        str.regionMatches(true, str.length() - 4, ".gif", 0, 4);

        return ispic;
    }

    /**
     * Receives the tapped group and child positions and, for user-group files, the bare file name;
     * in every other case the name is null.
     */
    public interface ITattooChooserListListener {
        public void customDialogEvent(int groupid, int childid, String fileName);
    }

}
