/*
 * Builds one row view per file up front and serves those same views to a list, so each row's name,
 * type, size or child count is computed once when the adapter is created. The constructor fills
 * views by calling makeViews for every file, getCount, getItem and getView only read that array,
 * and each row carries its File as the view tag for click handling.
 */
package cn.telvonex.txtread.ui.importbook;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telvonex.txtread.R;

import java.io.File;
import java.io.FileInputStream;

public class FileListAdapter extends BaseAdapter{
	LayoutInflater inflater;
	Context ctx;
	File[]files;
	View[]views;
	FileListAdapter(Context ctx,File[]files){
		this.ctx=ctx;
		this.files=files;
		
		inflater=LayoutInflater.from(ctx);
		
		// A null or empty listing leaves views null, which getCount reports as zero rows.
		if(files==null ||files.length==0)return;
		views=new View[files.length];
		for (int i = 0; i <files.length; i++) {
			Log.d("debug", "i:"+i+" "+files[i].getName());
			views[i]=makeViews(files[i]);
		}
		
	}
	public View makeViews(File f){
		View v=inflater.inflate(R.layout.importbook_filelist_item, null);
		
		TextView filename=(TextView)v.findViewById(R.id.txt_importbook_filelist_item_filename);
		TextView detail=(TextView)v.findViewById(R.id.txt_importbook_filelist_item_childrennum);
		ImageView img=(ImageView)v.findViewById(R.id.img_importbook_filelist_item_filetype);		
		
		filename.setText(f.getName());
		
		
		if(f.isFile()){
			try{
			// Text after the last dot; a name without a dot gives lastIndexOf -1, so the whole
			// name is used.
			String fileType=f.getName().substring(f.getName().lastIndexOf(".")+1,f.getName().length());
			FileInputStream fis=new FileInputStream(f);
			// available() is used as the byte count.
			float size=fis.available();
			fis.close();
			String sizeStr=size+" B";
			// Comparisons are strict: 1024 bytes stays "1024.0 B", 1536 gives "1.5 K", 2097152
			// gives "2.0 M".
			if(size>1024)sizeStr=size/1024+" K";
			if(size>1024*1024)sizeStr=size/(1024*1024)+" M";
			img.setImageResource(R.drawable.ima_txt);
			
			detail.setText(fileType+"  "+sizeStr);
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{
			
			if(f.list()!=null){
				detail.setText(f.list().length+"项");
			}else{
				detail.setText("0项");
			}
		}
		
		
		
		v.setTag(f);
		
		
		
		return v;
	}
	@Override
	public int getCount() {
		return views==null?0:views.length;
	}

	@Override
	public Object getItem(int position) {
		return views[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not used; the row built in the constructor is returned.
		return views[position];
	}

}
