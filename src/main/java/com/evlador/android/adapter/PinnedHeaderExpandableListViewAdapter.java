package com.evlador.android.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.evlador.android.model.ViewHolder;
import com.evlador.android.util.ResourceUtil;
import com.evlador.android.util.WidgetParseUtil;
import com.evlador.android.widget.PinnedHeaderExpandableListView;

import java.util.HashMap;
import java.util.List;

/**
 * Function description: Adapter for a PinnedHeaderExpandableListView. It fills the group and
 * child rows from map data and fills the pinned header with the data of its group.
 */      
public class PinnedHeaderExpandableListViewAdapter extends BaseExpandableListAdapter implements PinnedHeaderExpandableListView.HeaderAdapter{  
  
    /** Context object */  
    private Context context;  
    /** Parent Items page layout ID*/  
    private int groupId;  
    /** Subitem page layout ID */  
    private int resourceId;  
    /** Data collection */  
    private  List<HashMap<String, Object>> listMap;  
    /** Display widget ID and page information binding column name set*/  
    private List<HashMap<String, Object>> idsWithViewtypesAndColumnname;  
    /** Parent item display widget ID and page information binding column name set*/  
    private List<HashMap<String, Object>> groupIdsWithViewtypesAndColumnname;  
    /** ExpandableListView object*/  
    private PinnedHeaderExpandableListView listView;  
    /** The layout of each special display component of the subitem is parsed into the layout array*/  
    private RelativeLayout.LayoutParams[] paramsArray;
    /** The layout parsing of the special display components of the parent item is the layout array*/  
    private RelativeLayout.LayoutParams[] headParamsArray;
    /** Is it a big image? */  
    private boolean isBigImage;
    /** Universal loading UIL parameters */  
    private DisplayImageOptions options;  
    /** Click event listener */  
    private OnItemClickListener onItemClickListener;  
    /** Listener object */  
    public interface OnItemClickListener {  
        public void itemClick(View v, String id, HashMap<String,Object> map);  
    }  
    
    /** Scrolling state flag, the default initial state is not rolling */  
    private boolean mBusy = false;  
    
    /** Controls that need to set the focus index */  
    private long index = -1; 
    
    /** Expansion status of each group, keyed by group position */  
    private SparseIntArray groupStatusMap = new SparseIntArray();
	
    /** 
     * Construction method 
     * @param context context 
     * @param resourceId Subitem layout ID
     * @param groupId parent item layout ID
     * @param idsWithViewtypesAndColumnname Sub-item display control ID and view data binding column name list 
     * @param groupIdsWithViewtypesAndColumnname Parent list display control ID and view data binding column name list 
     * @param expandableListView list view that shows this adapter
     */
    public PinnedHeaderExpandableListViewAdapter(Context context, int resourceId,int groupId,List<HashMap<String, Object>> idsWithViewtypesAndColumnname,List<HashMap<String, Object>> groupIdsWithViewtypesAndColumnname,PinnedHeaderExpandableListView expandableListView){  
        this.resourceId = resourceId;  
        this.groupId=groupId;
        this.idsWithViewtypesAndColumnname = idsWithViewtypesAndColumnname;  
        this.groupIdsWithViewtypesAndColumnname=groupIdsWithViewtypesAndColumnname;
        this.context = context;  
        this.listView=expandableListView;
        
        this.options = new DisplayImageOptions.Builder()  
            .showImageOnLoading(ResourceUtil.getDrawableId(context, "image_place")) // Set the default image during the loading process of the image  
            .cacheInMemory(true)      // Cache the image into memory  
            .cacheOnDisk(true)    // Cache the image on disk  
            .considerExifParams(true)
            .build();    
    }  
    
    /** 
     * Get list item click event 
     * @return Return to OnItemClickListener 
     */
    public OnItemClickListener getOnItemClickListener() {  
        return onItemClickListener;  
    }  
  
    /** 
     * Set the list item click event 
     * @param onItemClickListener Click event listener 
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {  
        this.onItemClickListener = onItemClickListener;  
    }  
  
    /** 
     * Set rolling state flag 
     * @param flagBusy Scrolling state flag 
     */
    public void setFlagBusy(boolean flagBusy) {  
        this.mBusy = flagBusy;  
    }  
  
    /** 
     * Get scroll state flag 
     * @return Scroll state flag 
     */
    public boolean getFlagBusy(){  
        return this.mBusy;  
    }  
  
    /** 
     * Set all sets of data 
     * @param listMap set of data 
     */
    public void setListMap(List<HashMap<String, Object>> listMap) {  
        this.listMap = listMap;  
    }  
  
    /** 
     * Get list object 
     * @return list object 
     */
    public List<HashMap<String, Object>> getListMap() {  
        return listMap;  
    }  
    
    /* (non-Javadoc) 
     * @see android.widget.ExpandableListAdapter# getChild(int, int) 
     */
    @Override  
    public Object getChild(int groupPosition, int childPosition) {  
        // Each group map must hold a List under the key "child"; a missing key or a non-list value
        // fails here with an exception, and childPosition must be within that list.
        return ((List<?>) listMap.get(groupPosition).get("child")).get(childPosition);  
    }  
  
    /* (non-Javadoc) 
     * @see android.widget.ExpandableListAdapter# getChildId(int, int) 
     */
    @Override  
    public long getChildId(int groupPosition, int childPosition) {  
        return 0;  
    }  
    
    /* (non-Javadoc) 
     * @see android.widget.ExpandableListAdapter# getChildrenCount(int) 
     */
    @Override  
    public int getChildrenCount(int groupPosition) {  
        // The child count comes straight from the group's "child" list, so a group whose list is
        // empty reports zero children.
        return ((List<?>) listMap.get(groupPosition).get("child")).size();  
    }
    
    /* (non-Javadoc) 
     * @see android.widget.ExpandableListAdapter# getChildView(int, int, boolean, android.view.View, android.view.ViewGroup) 
     */
    @Override  
    public View getChildView(int groupPosition, int childPosition,  
            boolean isLastChild, View convertView, ViewGroup parent) {  
        // Packed with its group so the touch listener below can record which child row of which
        // group was touched.
        final long hereposition=ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);
        // The child entry is cast to a map; each entry of the "child" list must be a HashMap with
        // String keys.
        final HashMap<String, Object> map = (HashMap<String, Object>) getChild(groupPosition, childPosition);  
        ViewHolder viewHolder = null;  
        
        // A recycled row keeps the ViewHolder built on first inflation, so widget lookup runs only
        // once per row view.
        if(convertView == null){  
            convertView = LayoutInflater.from(context).inflate(resourceId, null);  
            viewHolder = new ViewHolder();  
            // The ViewHolder's views follow the order of idsWithViewtypesAndColumnname, which is
            // why the loops below use the same index i for both lists.
            WidgetParseUtil.initWidget(viewHolder, convertView, idsWithViewtypesAndColumnname,paramsArray);  
            convertView.setTag(viewHolder);  
        } else {  
            viewHolder = (ViewHolder) convertView.getTag();  
            WidgetParseUtil.removeTextWatchers(viewHolder);
        }  
        // Populate data  
        WidgetParseUtil.setWidgetContent(viewHolder, idsWithViewtypesAndColumnname, map,options);  
        
        // Only entries whose "types" text contains "OnClickListener" get a click handler; the
        // handler reports that entry's "mapKey" and the row data.
        for(int i = 0; i < viewHolder.getViewHolderViews().size();i ++){  
            if(idsWithViewtypesAndColumnname.get(i).get("types").toString().contains("OnClickListener") ) {  
                final String temp = idsWithViewtypesAndColumnname.get(i).get("mapKey").toString();  
                // A widget that was not found in the layout is null and is skipped.
                if(null != viewHolder.getViewHolderViews().get(i)){  
                    viewHolder.getViewHolderViews().get(i).setOnClickListener(new View.OnClickListener() {  
                        @Override  
                        public void onClick(View v) {  
                            // The listener is read at click time, so one set after the row was
                            // bound still receives clicks.
                            if(onItemClickListener != null){  
                                onItemClickListener.itemClick(v,temp,map);  
                            }  
                        }  
                    });
                }
            }
        }
        
        // Text typed into an EditText is written back into the row's map under that entry's
        // "mapKey", so the data survives recycling and can be read from getListMap().
        for(int i = 0; i < viewHolder.getViewHolderViews().size();i ++){  
            // Captured per iteration so each watcher writes to its own column key.
            final int orderId = i;
            // Unlike the click check, this match is exact: "types" must equal "EditText".
            if(idsWithViewtypesAndColumnname.get(i).get("types").toString().equals("EditText")){  
                if(null != viewHolder.getViewHolderViews().get(i)){  
                    TextWatcher watcher = new TextWatcher() {  
                        @Override  
                        public void onTextChanged(CharSequence s, int start, int before, int count) {  
                            
                        }  
                        
                        @Override  
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {  
                              
                        }  
                        
                        @Override  
                        public void afterTextChanged(Editable e) {  
                            map.put(idsWithViewtypesAndColumnname.get(orderId).get("mapKey").toString(), e.toString());
                        }  
                    };  
                    WidgetParseUtil.addTextWatcher((EditText) viewHolder.getViewHolderViews().get(i), watcher);
                    ((EditText)viewHolder.getViewHolderViews().get(i)).setOnTouchListener(new View.OnTouchListener() {  
                        @Override  
                        public boolean onTouch(View view, MotionEvent event) {  
                            // Only the finger-up of a touch records the row; returning false below
                            // leaves the event to the EditText so it still takes focus and shows
                            // the keyboard.
                            if(event.getAction() == MotionEvent.ACTION_UP){  
                                index = hereposition;
                            }  
                            return false; 
                        }  
                    });  
                }
            }
        }
        //Let EditText lose focus first  
        for(int i = 0; i < viewHolder.getViewHolderViews().size();i ++){  
            // Every EditText loses focus while the row is rebound; only the row whose position
            // matches the last touched one takes it back, so focus follows the data rather than
            // the recycled view.
            if(idsWithViewtypesAndColumnname.get(i).get("types").toString().equals("EditText")&&null != viewHolder.getViewHolderViews().get(i)){  
                ((EditText)viewHolder.getViewHolderViews().get(i)).clearFocus();
                // index starts at -1, so no field takes focus until one has been touched. It holds
                // the packed group and child position, so only the touched row matches.
                if(index!=-1&&index==hereposition){  
                    ((EditText)viewHolder.getViewHolderViews().get(i)).requestFocus();
                }  
            }  
        }
        return convertView;  
    }
    
    /* (non-Javadoc) 
     * @see android.widget.ExpandableListAdapter# getGroup(int) 
     */
    @Override  
    public Object getGroup(int groupPosition) {  
        return listMap.get(groupPosition);  
    }  
  
    /* (non-Javadoc) 
     * @see android.widget.ExpandableListAdapter# getGroupCount() 
     */
    @Override  
    public int getGroupCount() {  
        // A null data list counts as zero groups, so the list can be shown before setListMap is
        // called.
        return listMap == null ? 0 : listMap.size();  
    }  
  
    /* (non-Javadoc) 
     * @see android.widget.ExpandableListAdapter# getGroupId(int) 
     */
    @Override  
    public long getGroupId(int groupPosition) {  
        return 0;  
    }  
    
    @Override  
    public View getGroupView(int groupPosition, boolean isExpanded,  
            View convertView, ViewGroup parent) {  
        
        // Packed so the touch listener records the touched group apart from any child row.
        final long hereposition=ExpandableListView.getPackedPositionForGroup(groupPosition);
        
        final HashMap<String, Object> map = (HashMap<String, Object>) getGroup(groupPosition);  
        // The local shadows the child field, so the code below binds the group row with the group
        // column list.
        final List<HashMap<String, Object>> idsWithViewtypesAndColumnname=groupIdsWithViewtypesAndColumnname;
        
        ViewHolder viewHolder = null;  
        if(convertView == null){  
            convertView = LayoutInflater.from(context).inflate(groupId, null);  
            viewHolder = new ViewHolder();  
            // The group row is parsed with headParamsArray, the layout array of the parent item.
            WidgetParseUtil.initWidget(viewHolder, convertView, idsWithViewtypesAndColumnname,headParamsArray);  
            convertView.setTag(viewHolder);
        } else {  
            viewHolder = (ViewHolder) convertView.getTag();  
            WidgetParseUtil.removeTextWatchers(viewHolder);
        }  
        //Fill data  
        WidgetParseUtil.setWidgetContent(viewHolder, idsWithViewtypesAndColumnname, map,options);
        // Group rows get the same EditText write-back and touch tracking as child rows, but
        // without the click handlers.
        for(int i = 0; i < viewHolder.getViewHolderViews().size();i ++){  
            final int orderId = i; 
            if(idsWithViewtypesAndColumnname.get(i).get("types").toString().equals("EditText")){  
                if(null != viewHolder.getViewHolderViews().get(i)){  
                    TextWatcher watcher = new TextWatcher() {  
                        @Override  
                        public void onTextChanged(CharSequence s, int start, int before, int count) {  
                              
                        }  
                        
                        @Override  
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {  
                              
                        }  
                        
                        @Override  
                        public void afterTextChanged(Editable e) {  
                            map.put(idsWithViewtypesAndColumnname.get(orderId).get("mapKey").toString(), e.toString());
                        }  
                    };  
                    WidgetParseUtil.addTextWatcher((EditText) viewHolder.getViewHolderViews().get(i), watcher);
                    ((EditText)viewHolder.getViewHolderViews().get(i)).setOnTouchListener(new View.OnTouchListener() {  
                        @Override  
                        public boolean onTouch(View view, MotionEvent event) {  
                            if(event.getAction() == MotionEvent.ACTION_UP){  
                                // Group and child rows share this one index field; their packed
                                // positions keep them apart.
                                index = hereposition;
                            }  
                            return false; 
                        }  
                    });  
                }
            }
        }
        //Let EditText lose focus first  
        for(int i = 0; i < viewHolder.getViewHolderViews().size();i ++){  
            if(idsWithViewtypesAndColumnname.get(i).get("types").toString().equals("EditText")&&null != viewHolder.getViewHolderViews().get(i)){  
                ((EditText)viewHolder.getViewHolderViews().get(i)).clearFocus();
                // Same focus rule as in getChildView: clear first, then take focus back only on
                // the last touched position.
                if(index!=-1&&index==hereposition){  
                    ((EditText)viewHolder.getViewHolderViews().get(i)).requestFocus();
                }  
            }  
        }
        return convertView;  
    }  
  
    /* (non-Javadoc) 
     * @see android.widget.ExpandableListAdapter# hasStableIds() 
     */
    @Override  
    public boolean hasStableIds() {  
        return false;  
    }  
  
    /* (non-Javadoc) 
     * @see android.widget.ExpandableListAdapter# isChildSelectable(int, int) 
     */
    @Override  
    public boolean isChildSelectable(int groupPosition, int childPosition) {  
        return true;  
    }

    /**
     * Get the layout parsing of the special display components of each subitem, that is, the layout array
     * @return the layout array
     */
	public RelativeLayout.LayoutParams[] getParamsArray() {
		return paramsArray;
	}
	
	/**
	 * Set the layout array for each spatial display component layout parsing of the sub-item
	 * @param paramsArray the layout array
	 */
	public void setParamsArray(RelativeLayout.LayoutParams[] paramsArray) {
		this.paramsArray = paramsArray;
	}

    /**
     * Is it big picture?
     * @return Whether it is a big picture
     */
	public boolean isBigImage() {
		return isBigImage;
	}

	/**
	 * Set whether it is a big picture
	 * @param isBigImage Whether it is a big picture
	 */
	public void setBigImage(boolean isBigImage) {
		this.isBigImage = isBigImage;
	}
	
	/**
	 * Get the layout parsing of the special display components of the parent item, that is, the layout array
	 * @return the layout array
	 */
	public RelativeLayout.LayoutParams[] getHeadParamsArray() {
		return headParamsArray;
	}

	/**
	 * Set the layout array of the special display components of the parent item to parse the layout array
	 * @param headParamsArray
	 */
	public void setHeadParamsArray(RelativeLayout.LayoutParams[] headParamsArray) {
		this.headParamsArray = headParamsArray;
	}

	/* (non-Javadoc) 
     * @see com.evlador.android.widget.PinnedHeaderExpandableListView.HeaderAdapter# getHeaderState(int, int) 
     */
	@Override
	public int getHeaderState(int groupPosition, int childPosition) {
		if (groupPosition < 0) {
			// A negative group position means there is no group at the top of the list.
			return PINNED_HEADER_GONE;
		}
		final int childCount = getChildrenCount(groupPosition);
		// A group with no children gives childCount - 1 = -1, so its own group row (childPosition
		// -1) is also pushed up.
		if (childPosition == childCount - 1) {
            return PINNED_HEADER_PUSHED_UP;
        } else if (childPosition == -1
                && !listView.isGroupExpanded(groupPosition)) {
            return PINNED_HEADER_GONE;
        } else {
            return PINNED_HEADER_VISIBLE;
        }   
	}

	/* (non-Javadoc) 
     * @see com.evlador.android.widget.PinnedHeaderExpandableListView.HeaderAdapter# configureHeader(android.view.View, int, int, int) 
     */
	@Override
	public void configureHeader(View header, int groupPosition,
			int childPosition, int alpha) {
        //Fill data  
        final HashMap<String, Object> map = (HashMap<String, Object>) getGroup(groupPosition);  
        // A new ViewHolder is built on each call, so the header's widgets are looked up again
        // every time it is configured.
        ViewHolder viewHolder = new ViewHolder();
        WidgetParseUtil.initWidget(viewHolder, header, groupIdsWithViewtypesAndColumnname,headParamsArray);  
       
        // The header is filled with the group's data through the group column list; alpha is not
        // used.
        WidgetParseUtil.setWidgetContent(viewHolder, groupIdsWithViewtypesAndColumnname, map,options);
        
	}
	
	/**
	 * Set whether the parent item is set to expand
	 * @param groupPosition Parent item position
	 * @param status Parent item expansion status
	 */
	@Override
	public void setGroupClickStatus(int groupPosition, int status) {
		// Stores the expansion status that the list view reports for a group position.
		groupStatusMap.put(groupPosition, status);
	}
	
	/**
	 * Get the parent item is set to expand
	 * @param groupPosition Parent item position
	 */
	@Override
	public int getGroupClickStatus(int groupPosition) {
		// A group that was never stored reports 0.
		if( groupStatusMap.indexOfKey(groupPosition) >= 0){
			return groupStatusMap.get(groupPosition);
		}else{
			return 0;
		}
	}
}
