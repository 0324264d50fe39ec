package com.evlador.android.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.evlador.android.model.ViewHolder;
import com.evlador.android.util.ResourceUtil;
import com.evlador.android.util.WidgetParseUtil;

import java.util.HashMap;
import java.util.List;

/**
 * Adapter for a sectioned list with pinned headers. Each section map holds its rows as a List of
 * maps under the key "items"; rows and headers are filled from map data through WidgetParseUtil.
 */
public class PinnedHeaderListViewAdapter extends SectionedBaseAdapter {  
  
    /** Context object */  
    private Context context;  
    
    /** Subitem page layout ID */  
    private int resourceId;
    
    /** Parent page layout ID*/  
    private int headResourceId;
    
    /** Data collection */  
    private  List<HashMap<String, Object>> listMap;  
    
    /** Display widget ID and page information binding column name set*/  
    private List<HashMap<String, Object>> idsWithViewtypesAndColumnname;  
    
    /** Parent item display widget ID and page information binding column name set*/  
    private List<HashMap<String, Object>> sectionIdsWithViewtypesAndColumnname;  
    
    /** The layout of each special display component of the subitem is parsed into the layout array*/  
    private RelativeLayout.LayoutParams[] paramsArray;
    
    /** The layout parsing of the special display components of the parent item is the layout array*/  
    private RelativeLayout.LayoutParams[] headParamsArray;
    
    /** Is it a big image? */  
    private boolean isBigImage;
    
    /** Universal loading UIL parameters */  
    private DisplayImageOptions options; 
    
    /** Each sub-item listener */  
    private OnRowClickListener onRowClickListener;
    
    /** Each sub-item long-click listener */  
    private OnRowLongClickListener onRowLongClickListener;
    
    /** Listener object */  
    public interface OnItemClickListener {  
        public void itemClick(View v, String tag, HashMap<String,Object> map);  
    }  
    
    /** Sub-item widget click listener  */  
    private OnItemClickListener onItemClickListener;
    
    /** Parent item click listener */  
    private OnSectionRowClickListener onSectionRowClickListener;
    
    /** Parent item long click listener */  
    private OnSectionRowLongClickListener onSectionRowLongClickListener;
    
    /** Listener object */  
    public interface OnSectionItemClickListener {  
        public void sectionItemClick(View v, String tag, HashMap<String,Object> map);  
    }  
    
    /** Parent item widget click listener */
    private OnSectionItemClickListener onSectionItemClickListener;
    
    /** Scrolling state flag, the default initial state is not rolling */  
    private boolean mBusy = false;  
    
    /** Controls that need to set the focus index */  
    private int index = -1;  
    
    /** Section of the row that holds the focus index */  
    private int indexSection = -1;  
	
    /** Listener object */  
    public interface OnRowClickListener {  
        public void rowClick(View v,  HashMap<String,Object> map);  
    }
    
    /** Listener object */  
    public interface OnRowLongClickListener {  
        public void rowLongClick(View v,  HashMap<String,Object> map);  
    }
    
    /** Listener object */  
    public interface OnSectionRowClickListener {  
        public void sectionRowClick(View v,  HashMap<String,Object> map);  
    }
    
    /** Listener object */  
    public interface OnSectionRowLongClickListener {  
        public void sectionRowLongClick(View v,  HashMap<String,Object> map);
    }
    
    /** 
     * Construction method 
     * @param context context 
     * @param resourceId Subitem layout ID
     * @param headResourceId parent item layout ID
     * @param idsWithViewtypesAndColumnname Sub-item display control ID and view data binding column name set 
     * @param sectionIdsWithViewtypesAndColumnname Parent item List display control ID and view data binding column name set 
     */
    public PinnedHeaderListViewAdapter(Context context, int resourceId,int headResourceId,List<HashMap<String, Object>> idsWithViewtypesAndColumnname,List<HashMap<String, Object>> sectionIdsWithViewtypesAndColumnname){  
        this.resourceId = resourceId;  
        this.headResourceId=headResourceId;
        this.idsWithViewtypesAndColumnname = idsWithViewtypesAndColumnname;  
        this.sectionIdsWithViewtypesAndColumnname=sectionIdsWithViewtypesAndColumnname;
        this.context = context;  
        
        this.options = new DisplayImageOptions.Builder()  
    		.showImageOnLoading(ResourceUtil.getDrawableId(context, "image_place")) // Set the default image during the loading process of the image  
            .cacheInMemory(true)      // Cache the image into memory  
            .cacheOnDisk(true)    // Cache the image on disk  
            .considerExifParams(true)
            .build();    
    }  
    
    /** 
     * Get the sub-item click event 
     * @return Return to OnRowClickListener 
     */
    public OnRowClickListener getOnRowClickListener() {  
        return onRowClickListener;  
    }  
  
    /** 
     * Set the list item click event 
     * @param onRowClickListener Click event listener 
     */
    public void setOnRowClickListener(OnRowClickListener onRowClickListener) {  
        this.onRowClickListener = onRowClickListener;  
    }
    
    /** 
     * Get the subitem long click event 
     * @return Return to OnRowLongClickListener 
     */
    public OnRowLongClickListener getOnRowLongClickListener() {  
        return onRowLongClickListener;  
    }  
  
    /** 
     * Set the list item long click event 
     * @param onRowLongClickListener Click event listener 
     */
    public void setOnRowLongClickListener(OnRowLongClickListener onRowLongClickListener) {  
        this.onRowLongClickListener = onRowLongClickListener;  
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
     * Get the parent item click event 
     * @return Return to OnSectionRowClickListener 
     */
    public OnSectionRowClickListener getOnSectionRowClickListener() {  
        return onSectionRowClickListener;  
    }  
  
    /** 
     * Set the parent item click event 
     * @param onSectionRowClickListener Click event listener 
     */
    public void setOnSectionRowClickListener(OnSectionRowClickListener onSectionRowClickListener) {  
        this.onSectionRowClickListener = onSectionRowClickListener;  
    }
    
    /** 
     * Get the parent item long click event 
     * @return Return to OnSectionRowLongClickListener 
     */
    public OnSectionRowLongClickListener getOnSectionRowLongClickListener() {  
        return onSectionRowLongClickListener;  
    }  
  
    /** 
     * Set the parent item long click event 
     * @param onSectionRowLongClickListener Click event listener 
     */
    public void setOnSectionRowLongClickListener(OnSectionRowLongClickListener onSectionRowLongClickListener) {  
        this.onSectionRowLongClickListener = onSectionRowLongClickListener;  
    }
    
    /** 
     * Get parent item widget click event 
     * @return Return to OnSectionItemClickListener 
     */
    public OnSectionItemClickListener getOnSectionItemClickListener() {  
        return onSectionItemClickListener;  
    }  
  
    /** 
     * Set the parent item widget click event 
     * @param onSectionItemClickListener Click event listener 
     */
    public void setOnSectionItemClickListener(OnSectionItemClickListener onSectionItemClickListener) {  
        this.onSectionItemClickListener = onSectionItemClickListener;  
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
     * @see com.evlador.android.adapter.SectionedBaseAdapter# getItem(int, int) 
     */
    @Override  
    public Object getItem(int section, int position) {  
        // Each section map must hold a List of HashMaps under "items"; position must lie within
        // that list.
        return ((List<HashMap<String,Object>>) listMap.get(section).get("items")).get(position);  
    }  
  
    /* (non-Javadoc) 
     * @see com.evlador.android.adapter.SectionedBaseAdapter# getItemId(int, int) 
     */
    @Override  
    public long getItemId(int section, int position) {  
        return 0;  
    }
    
    /* (non-Javadoc) 
     * @see com.evlador.android.adapter.SectionedBaseAdapter# getSectionCount() 
     */
    @Override  
    public int getSectionCount() {  
        // A null data list counts as zero sections, so the list can be shown before setListMap is
        // called.
        return listMap == null ? 0 : listMap.size();  
    }  
  
    /* (non-Javadoc) 
     * @see com.evlador.android.adapter.SectionedBaseAdapter# getCountForSection(int) 
     */
    @Override  
    public int getCountForSection(int section) {  
        // The row count comes from the section's "items" list; an empty list gives a section with
        // only its header.
        return ((List<HashMap<String,Object>>) listMap.get(section).get("items")).size();   
    }  
    
    /**
     * Get the data of a parent item
     * @param section parent item position
     * @return the parent item data
     */
    public Object getSectionItem(int section) {  
        // Returns the whole section map, whose other keys feed the header widgets.
        return listMap.get(section);  
    }
    
    /* (non-Javadoc) 
     * @see com.evlador.android.adapter.SectionedBaseAdapter# getItemView(int, int, android.view.View, android.view.ViewGroup) 
     */
	@Override  
    public View getItemView(int section, final int position, View convertView, ViewGroup parent) {
        final HashMap<String, Object> map = (HashMap<String, Object>) getItem(section, position); 
        ViewHolder viewHolder = null;  
          
        if(convertView == null){  
              
            convertView = LayoutInflater.from(context).inflate(resourceId, null);  
          
            viewHolder = new ViewHolder();  
              
            // The ViewHolder's views follow the order of idsWithViewtypesAndColumnname, so index i
            // addresses both lists.
            WidgetParseUtil.initWidget(viewHolder, convertView, idsWithViewtypesAndColumnname,paramsArray);  
              
            convertView.setTag(viewHolder);  
        } else {  
            viewHolder = (ViewHolder) convertView.getTag();  
            WidgetParseUtil.removeTextWatchers(viewHolder);
        }  
        //Fill data  
        WidgetParseUtil.setWidgetContent(viewHolder, idsWithViewtypesAndColumnname, map,options);
        for(int i = 0; i < viewHolder.getViewHolderViews().size();i ++){  
            // Entries whose "types" contains "OnClickListener" get a widget click handler that
            // reports the entry's "mapKey" and the row data.
            if(idsWithViewtypesAndColumnname.get(i).get("types").toString().contains("OnClickListener") ) {  
                final String temp = idsWithViewtypesAndColumnname.get(i).get("mapKey").toString();  
                if(null != viewHolder.getViewHolderViews().get(i)){  
                    viewHolder.getViewHolderViews().get(i).setOnClickListener(new View.OnClickListener() {  
                        @Override  
                        public void onClick(View v) {  
                            // The listener is read at click time, so one set later still receives
                            // clicks.
                            if(onItemClickListener != null){  
                                onItemClickListener.itemClick(v,temp,map);  
                            }  
                        }  
                    });
                }
            }
        }
        // The row listeners are set on every bind so they always hold this position's map, not the
        // map a recycled view was first bound to.
        convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onRowClickListener!=null){
					onRowClickListener.rowClick(v, map);
				}
			}
		});
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(onRowLongClickListener!=null){
					onRowLongClickListener.rowLongClick(v, map);
				}
				// Returning true consumes the long click, even when no listener is set, so a
				// normal click does not follow it.
				return true;
			}
		});
        // Typed text is written into the row's map under that entry's "mapKey" so edits survive
        // recycling.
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
                            // Only the finger-up records the row; returning false lets the
                            // EditText still take focus.
                            if(event.getAction() == MotionEvent.ACTION_UP){  
                                index = position;  
                                indexSection = section;  
                            }  
                            return false;
                        }  
                    });  
                }     
            }  
        }
        //Let EditText lose focus first  
        for(int i = 0; i < viewHolder.getViewHolderViews().size();i ++){  
            // All EditTexts lose focus on rebind; only the row whose position matches the last
            // touched one takes it back.
            if(idsWithViewtypesAndColumnname.get(i).get("types").toString().equals("EditText")&&null != viewHolder.getViewHolderViews().get(i)){  
                ((EditText)viewHolder.getViewHolderViews().get(i)).clearFocus();
                // index and indexSection hold the touched row's position and section, so the same
                // position in another section does not match. index starts at -1, so nothing takes
                // focus before a touch.
                if(index!=-1&&index==position&&indexSection==section){  
                    ((EditText)viewHolder.getViewHolderViews().get(i)).requestFocus();  
                }  
            }  
        }
        return convertView;  
    }  
  
    
    /*
     * (non-Javadoc) 
     * @see com.evlador.android.adapter.SectionedBaseAdapter# getSectionHeaderView(int, android.view.View, android.view.ViewGroup) 
     */
    @Override  
    public View getSectionHeaderView(int section, View convertView,  
            ViewGroup parent) {  
        // The local shadows the row field, so the header is bound with the section column list.
        final List<HashMap<String, Object>> idsWithViewtypesAndColumnname=sectionIdsWithViewtypesAndColumnname;
        final HashMap<String, Object> map = (HashMap<String, Object>) getSectionItem(section);  
        ViewHolder viewHolder = null;  
          
        if(convertView == null){  
            convertView = LayoutInflater.from(context).inflate(headResourceId, null);  
          
            viewHolder = new ViewHolder();  
              
            // The header uses headParamsArray, while rows use paramsArray.
            WidgetParseUtil.initWidget(viewHolder, convertView, idsWithViewtypesAndColumnname,headParamsArray);  
              
            convertView.setTag(viewHolder);  
        } else {  
            viewHolder = (ViewHolder) convertView.getTag();  
        }  
        //Fill data  
        WidgetParseUtil.setWidgetContent(viewHolder, idsWithViewtypesAndColumnname, map,options);
        for(int i = 0; i < viewHolder.getViewHolderViews().size();i ++){  
            // Header widgets marked with "OnClickListener" report to onSectionItemClickListener
            // with the entry's "mapKey" and the section map.
            if(idsWithViewtypesAndColumnname.get(i).get("types").toString().contains("OnClickListener") ) {  
                final String temp = idsWithViewtypesAndColumnname.get(i).get("mapKey").toString();  
                if(null != viewHolder.getViewHolderViews().get(i)){  
                    viewHolder.getViewHolderViews().get(i).setOnClickListener(new View.OnClickListener() {  
                        @Override  
                        public void onClick(View v) {  
                            if(onSectionItemClickListener != null){  
                            	onSectionItemClickListener.sectionItemClick(v,temp,map);  
                            }  
                        }  
                    });
                }
            }
        }
        // Set on every bind so the listener holds the current section's map, not the one a
        // recycled header was first bound to.
        convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onSectionRowClickListener!=null){
					onSectionRowClickListener.sectionRowClick(v, map);
				}
			}
		});
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(onSectionRowLongClickListener!=null){
					onSectionRowLongClickListener.sectionRowLongClick(v, map);
				}
				// The long click is consumed even with no listener set, so no click follows it.
				return true;
			}
		});
        return convertView;  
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
     * Whether it is a big image
     * @return Whether it is a big image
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

}
