/*
 * Binds list rows to data maps by position. setListViews turns parallel arrays into per-slot
 * descriptors holding "types", "ids" and "mapKey". initWidget resolves each descriptor's id into
 * the ViewHolder in the same order, so slot i of the holder always pairs with descriptor i.
 * setWidgetContent then walks the holder and reads each view's value from the row map under that
 * slot's mapKey, treating strings such as "INVISIBLE", "GONE" and comma-separated image specs as
 * commands. The watcher helpers use the EditText tag so a recycled row can detach listeners before
 * it is filled again.
 */
package com.evlador.android.util;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.evlador.android.model.ViewHolder;
import com.evlador.android.widget.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WidgetParseUtil {
	/**
	 * The loop runs over types.length, so mapKey and ids must be at least that long; for example,
	 * types {"TextView","ImageView-L"} with mapKey {"name","avatar"} gives two descriptors in that
	 * order.
	 */
	public static List<HashMap<String,Object>> setListViews(String[] mapKey,String[] types,int[]ids){
		List<HashMap<String,Object>> listMap = new ArrayList<HashMap<String,Object>>(); 
		for(int i=0;i<types.length;i++){
			HashMap<String,Object> map = new HashMap<String,Object>();
			map.put("types", types[i]);
			map.put("ids", ids[i]);
			map.put("mapKey", mapKey[i]);
			listMap.add(map);
		}
		return listMap;
	}
	
	/**
	 * Call this once per newly inflated row, before setWidgetContent. params may be null, or hold
	 * null entries for views that keep their XML layout params; an entry is used only at the same
	 * index as its descriptor.
	 */
	public static void initWidget(ViewHolder viewHolder,View convertView,List<HashMap<String,Object>> idsWithViewtypesAndColumnname,RelativeLayout.LayoutParams[] params){
		for(int i=0;i<idsWithViewtypesAndColumnname.size();i++){
				try {
					// findViewById returns null for an id not in the row. With no layout params
					// the null is added directly, and with layout params the call on null throws
					// into the catch, so a missing view ends up as a null slot either way.
					View tempv = convertView.findViewById((Integer)idsWithViewtypesAndColumnname.get(i).get("ids"));
					if(params!=null&&params[i]!=null) tempv.setLayoutParams(params[i]);
					viewHolder.getViewHolderViews().add(tempv);
				} catch (Exception e) {
					e.printStackTrace();
					viewHolder.getViewHolderViews().add(null);
				}
		}
		
	}
	/**
	 * Adds the watcher and keeps it in the EditText's tag, where removeTextWatchers finds it when
	 * the row is recycled.
	 */
	public static void addTextWatcher(EditText editText, TextWatcher watcher){
		// The tag is overwritten, so only the most recently added watcher can be found and removed
		// later.
		editText.setTag(watcher);
		editText.addTextChangedListener(watcher);
	}
	/**
	 * A recycled row first drops the TextWatcher that each of its EditTexts keeps in its tag, so
	 * filling it writes nothing into the map of the row it showed before.
	 */
	public static void removeTextWatchers(ViewHolder viewHolder){
		for(int i=0;i<viewHolder.getViewHolderViews().size();i++){
			// Views with any other tag, or EditTexts added without addTextWatcher, are left alone.
			if(viewHolder.getViewHolderViews().get(i) instanceof EditText && viewHolder.getViewHolderViews().get(i).getTag() instanceof TextWatcher){
				((EditText)viewHolder.getViewHolderViews().get(i)).removeTextChangedListener((TextWatcher)viewHolder.getViewHolderViews().get(i).getTag());
			}
		}
	}
	public static void setWidgetContent(ViewHolder viewHolder,List<HashMap<String,Object>> idsWithViewtypesAndColumnname,HashMap<String,Object> map,DisplayImageOptions options){
		// Same as the full overload with no image loading listener.
		setWidgetContent(viewHolder,idsWithViewtypesAndColumnname,map,options,null);
	}
	/**
	 * A view whose map value is null is left unchanged, so a recycled row keeps whatever the
	 * previous row set there unless every key is present.
	 */
	public static void setWidgetContent(ViewHolder viewHolder,List<HashMap<String,Object>> idsWithViewtypesAndColumnname,HashMap<String,Object> map,DisplayImageOptions options,ImageLoadingListener imageLoadingListener){
		for(int i=0;i<viewHolder.getViewHolderViews().size();i++){
			if(viewHolder.getViewHolderViews().get(i) instanceof TextView){
				// The value is converted with toString, so any object type can drive a TextView.
				if(map.get(idsWithViewtypesAndColumnname.get(i).get("mapKey"))!=null){
					String temp =map.get(idsWithViewtypesAndColumnname.get(i).get("mapKey")).toString();
					@SuppressWarnings("unchecked")
					HashMap<String, Object> textViewOptions = (HashMap<String, Object>) map.get(idsWithViewtypesAndColumnname.get(i).get("mapKey")+"_option");//特殊Textview
					ViewGroup.LayoutParams lp = ((TextView) viewHolder.getViewHolderViews().get(i)).getLayoutParams();
					// Resizing happens only when "width" is present, and the height is read from
					// the same options map, with both values parsed as integers.
					if(textViewOptions!=null&& textViewOptions.containsKey("width")){
					lp.height = Integer.parseInt(textViewOptions.get("height").toString());
					lp.width = Integer.parseInt(textViewOptions.get("width").toString());
					((TextView)viewHolder.getViewHolderViews().get(i)).setLayoutParams(lp);
					}
					// "INVISIBLE" on a TextView uses GONE, so the view also gives up its space.
					if(temp.equals("INVISIBLE")){
						((TextView)viewHolder.getViewHolderViews().get(i)).setVisibility(View.GONE);
					}else{
						((TextView)viewHolder.getViewHolderViews().get(i)).setVisibility(View.VISIBLE);
						if(textViewOptions!=null&&textViewOptions.containsKey("style")){
							// The style string is split on '-' into text, color, start, end and
							// span flags, so none of those parts may contain a '-'. For example,
							// "Total 12-#FF0000-6-8-33" shows "Total 12" with characters 6 to 8
							// colored. The row value itself is not shown in this case.
							String[] text =  textViewOptions.get("style").toString().split("-");
			                SpannableStringBuilder style=new SpannableStringBuilder(text[0]);     
			                style.setSpan(new ForegroundColorSpan(Color.parseColor(text[1])),Integer.parseInt(text[2]),Integer.parseInt(text[3]),Integer.parseInt(text[4]));   
			                ((TextView)viewHolder.getViewHolderViews().get(i)).setText(style); 
						}else if(textViewOptions!=null&&textViewOptions.containsKey("color")){
							((TextView)viewHolder.getViewHolderViews().get(i)).setTextColor(Color.parseColor(textViewOptions.get("color").toString()));  
							((TextView)viewHolder.getViewHolderViews().get(i)).setText(temp);
						}else{
							((TextView)viewHolder.getViewHolderViews().get(i)).setText(temp);
						}
					}
				}
			}else if(viewHolder.getViewHolderViews().get(i) instanceof ImageView){
				if(map.get(idsWithViewtypesAndColumnname.get(i).get("mapKey"))!=null){
					// Image values are either a visibility word or a comma list; these checks come
					// first so the words are never parsed as numbers.
					if(map.get(idsWithViewtypesAndColumnname.get(i).get("mapKey")).toString().equals("INVISIBLE"))  ((ImageView)viewHolder.getViewHolderViews().get(i)).setVisibility(View.INVISIBLE);
					else if(map.get(idsWithViewtypesAndColumnname.get(i).get("mapKey")).toString().equals("GONE"))  ((ImageView)viewHolder.getViewHolderViews().get(i)).setVisibility(View.GONE);
					else{
						((ImageView)viewHolder.getViewHolderViews().get(i)).setVisibility(View.VISIBLE);
						ViewGroup.LayoutParams lp = ((ImageView) viewHolder.getViewHolderViews().get(i)).getLayoutParams();
						// With more than two parts, the last two are width and height; for
						// example, "p,u,80,60" sets width 80 and height 60.
						String[] content = map.get(idsWithViewtypesAndColumnname.get(i).get("mapKey")).toString().split(",");
						if(content.length>2){
							lp.height = Integer.parseInt(content[content.length-1]);
							lp.width = Integer.parseInt(content[content.length-2]);
							((ImageView)viewHolder.getViewHolderViews().get(i)).setLayoutParams(lp);
						}
						// For an "ImageView-L" type, a value with at least two parts uses part 0
						// as a placeholder and part 1 as the URL, while a single part is the URL
						// alone. The URL then goes to the shared ImageLoader.
						if(idsWithViewtypesAndColumnname.get(i).get("types").toString().contains("ImageView-L")){//网络图片+本地图片
							String[] resourceAndUrl = content;
							String url="";
							if(resourceAndUrl.length> 1){
								// The 10-character length is what separates an image encoded as a
								// string, decoded through BitmapUtil, from a drawable resource id.
								if(resourceAndUrl[0].length()>10){//大于10,应该是图片编码字符串
									((ImageView)viewHolder.getViewHolderViews().get(i)).setImageDrawable(new BitmapDrawable(BitmapUtil.decodeString2Image(resourceAndUrl[0])));
								}else{//否则应该是int
									((ImageView)viewHolder.getViewHolderViews().get(i)).setImageResource(Integer.parseInt(resourceAndUrl[0])); 
								}
								url = resourceAndUrl[1];
							}else{//只有url
								url = resourceAndUrl[0];
							}
							// The listener overload is used only when a listener was supplied.
							if(imageLoadingListener==null)
								ImageLoader.getInstance().displayImage(url,(ImageView)viewHolder.getViewHolderViews().get(i),options);
							else
								ImageLoader.getInstance().displayImage(url,(ImageView)viewHolder.getViewHolderViews().get(i),options,imageLoadingListener);
						}else if(!map.get(idsWithViewtypesAndColumnname.get(i).get("mapKey")).toString().equals("VISIBLE")){//VISIBLE时不变图片
							int resourcesId =  Integer.valueOf(content[0]);
							((ImageView)viewHolder.getViewHolderViews().get(i)).setImageResource(resourcesId);
						}
					}
					
				}
			}else if(viewHolder.getViewHolderViews().get(i) instanceof CircleImageView){
				// Follows the ImageView branch step for step, but checks for the
				// "CircleImageView-L" type.
				if(map.get(idsWithViewtypesAndColumnname.get(i).get("mapKey"))!=null){
					if(map.get(idsWithViewtypesAndColumnname.get(i).get("mapKey")).toString().equals("INVISIBLE"))  ((CircleImageView) viewHolder.getViewHolderViews().get(i)).setVisibility(View.INVISIBLE);
					else if(map.get(idsWithViewtypesAndColumnname.get(i).get("mapKey")).toString().equals("GONE"))  ((CircleImageView) viewHolder.getViewHolderViews().get(i)).setVisibility(View.GONE);
					else{
						((CircleImageView) viewHolder.getViewHolderViews().get(i)).setVisibility(View.VISIBLE);
						ViewGroup.LayoutParams lp = ((CircleImageView) viewHolder.getViewHolderViews().get(i)).getLayoutParams();
						String[] content = map.get(idsWithViewtypesAndColumnname.get(i).get("mapKey")).toString().split(",");
						if(content.length>2){
							lp.height = Integer.parseInt(content[content.length-1]);
							lp.width = Integer.parseInt(content[content.length-2]);
							((CircleImageView) viewHolder.getViewHolderViews().get(i)).setLayoutParams(lp);
						}
						if(idsWithViewtypesAndColumnname.get(i).get("types").toString().contains("CircleImageView-L")){
							String[] resourceAndUrl = content;
							String url="";
							if(resourceAndUrl.length> 1){
								if(resourceAndUrl[0].length()>10){//大于10,应该是图片编码字符串
									((CircleImageView)viewHolder.getViewHolderViews().get(i)).setImageDrawable(new BitmapDrawable(BitmapUtil.decodeString2Image(resourceAndUrl[0])));
								}else{//否则应该是int
									((CircleImageView)viewHolder.getViewHolderViews().get(i)).setImageResource(Integer.parseInt(resourceAndUrl[0])); 
								}
								url = resourceAndUrl[1];
							}else{//只有url
								url = resourceAndUrl[0];
							}
							if(imageLoadingListener==null)
								ImageLoader.getInstance().displayImage(url,(CircleImageView)viewHolder.getViewHolderViews().get(i),options);
							else
								ImageLoader.getInstance().displayImage(url,(CircleImageView)viewHolder.getViewHolderViews().get(i),options,imageLoadingListener);
						}else if(!map.get(idsWithViewtypesAndColumnname.get(i).get("mapKey")).toString().equals("VISIBLE")){
							int resourcesId =  Integer.valueOf(content[0]);
							((CircleImageView)viewHolder.getViewHolderViews().get(i)).setImageResource(resourcesId);
						}
					}
				}
			}else if(viewHolder.getViewHolderViews().get(i) instanceof WebView){
				if(map.get(idsWithViewtypesAndColumnname.get(i).get("mapKey"))!=null){
					String temp = map.get(idsWithViewtypesAndColumnname.get(i).get("mapKey")).toString();
					// As with TextView, "INVISIBLE" here means GONE.
					if(temp.equals("INVISIBLE"))
						((WebView) viewHolder.getViewHolderViews().get(i)).setVisibility(View.GONE);
					else{
						((WebView) viewHolder.getViewHolderViews().get(i)).setVisibility(View.VISIBLE);
						// A type containing "loadUrl" treats the value as a URL. Otherwise the
						// value is HTML prefixed with Constants.IMAGE_FIT_CSSSTYLE and loaded with
						// a null base URL.
						if(idsWithViewtypesAndColumnname.get(i).get("types").toString().contains("loadUrl")){
							((WebView) viewHolder.getViewHolderViews().get(i)).loadUrl(temp);
						}else{
							((WebView) viewHolder.getViewHolderViews().get(i)).loadDataWithBaseURL(null, Constants.IMAGE_FIT_CSSSTYLE+temp, "text/html", "UTF-8", null);
						}
					}
				}
			}else{
				// Any other view only takes visibility words and an optional background.
				if(map.get(idsWithViewtypesAndColumnname.get(i).get("mapKey"))!=null){
					String content = map.get(idsWithViewtypesAndColumnname.get(i).get("mapKey")).toString();
					if(content.equals("INVISIBLE"))
						viewHolder.getViewHolderViews().get(i).setVisibility(View.INVISIBLE);
					else if(content.equals("GONE"))
						viewHolder.getViewHolderViews().get(i).setVisibility(View.GONE);
					else{
						viewHolder.getViewHolderViews().get(i).setVisibility(View.VISIBLE);
						// A value containing "background" must have a resource id as its second
						// comma part; for example, "background,42" calls
						// setBackgroundResource(42).
						if(content.contains("background")){
							viewHolder.getViewHolderViews().get(i).setBackgroundResource(Integer.parseInt(content.split(",")[1]));
						}
					}
				}
			}
		}
	}
}
