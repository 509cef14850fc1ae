/*
 * Binds list rows with SimpleAdapter and loads each row's "imgsrc" image through an
 * ImageSDDownloader chosen in the constructor. With an SD card present, images are cached per city
 * on external storage at the size from DdUtil.getDownImgWidthHeight. Without one, they are cached
 * in the app's files directory at 50 by 50. getView reads the image source from the separate list
 * argument, so that list must line up position by position with data.
 */
package com.taldario.android.privilege.adpater;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.BaseActivity;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.ImageSDDownloader;
import com.taldario.android.util.SettingManager;

import java.util.List;
import java.util.Map;

public class ImageListAdpater extends SimpleAdapter {
   Context context ;
   ImageSDDownloader imageSDDownloader;
   /**
    * getView indexes this list, not the data list given to the superclass, so both must hold the
    * same rows in the same order.
    */
   List list;

   public ImageListAdpater(BaseActivity context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to,List list) {
       super(context, data, resource, from, to);
       this.context = context;
       this.list=list;
       
       int downImgWidth;
       int downImgHeight;
       // The first element is the width and the second is the height.
       int[] wh=DdUtil.getDownImgWidthHeight(context);
       downImgWidth=wh[0];
       downImgHeight=wh[1];
       String memory=DdUtil.getAvailMemory(context);
       // The SD-card cache path ends with the current city id, so each city gets its own image
       // folder.
       if (DdUtil.hasSdCard()) {
   		this.imageSDDownloader = new ImageSDDownloader(Environment.getExternalStorageDirectory().getPath()+"/taldario/cache/type/images/"+SettingManager.getCityId(context)+"/",downImgWidth,downImgHeight,context,"sd",context,context);
   	} else {
   		// 去掉末尾两位单位后比较可用内存
   		if(memory!=null&&Float.parseFloat(memory.substring(0, memory.length()-2))>10.0F){
   			this.imageSDDownloader = new ImageSDDownloader("/data/data/com.taldario.android.privilege/files/",50,50,context,"self",context,context);
   		}else
   			this.imageSDDownloader = new ImageSDDownloader("/data/data/com.taldario.android.privilege/files/",50,50,context,"self",context,context);

   	}
       
       
   }


   @Override
   public View getView(int position, View convertView, ViewGroup parent)   {
       View view = super.getView(position, convertView, parent);

       ImageView imageView = (ImageView) view.findViewById(R.id.leftimg);

       Map map = (Map) list.get(position);
       Object c = map.get("imgsrc");
       // Skips null, empty and the literal text "null".
       if(c!=null&&((String)c).length()>0&&!"null".equals((String)c)){
    	   imageSDDownloader.downloadAsync(c.toString(), imageView, null, 0);
       } else {
    	   // Clears the image so that a recycled row does not keep the image of an earlier row.
    	   imageView.setImageDrawable(null);
       }
       
       return view;
   }
}
