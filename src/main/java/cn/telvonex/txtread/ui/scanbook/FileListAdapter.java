/*
 * Lists scanned files with a checkbox per row and keeps which rows are checked in the check array,
 * indexed like fileList. Rows are rebuilt by makeViews on every getView call, so a checkbox always
 * shows check[position]. Files whose absolute path matches a stored book show a label instead. The
 * book list is read once in the constructor, so books added afterwards are not reflected until a
 * new adapter is made.
 */
package cn.telvonex.txtread.ui.scanbook;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.telvonex.txtread.R;
import cn.telvonex.txtread.db.EBook;
import cn.telvonex.txtread.db.EBookDao;
import cn.telvonex.txtread.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileListAdapter extends BaseAdapter {
	LayoutInflater inflater;
	Context ctx;
	EBookDao dao;
	List<File>fileList;
	List<EBook>bookList;
	boolean check[];
	
	FileListAdapter(Context ctx,List<File>fileList){
		this.ctx=ctx;
		
		
		inflater=LayoutInflater.from(ctx);
		dao=new EBookDao(ctx);
		bookList=dao.findBookList();
		// The list is copied, so later changes to the caller's list don't alter the rows or the
		// check indexes.
		this.fileList=new ArrayList<File>();this.fileList.addAll(fileList);
		check=new boolean[fileList.size()];
		for (int i = 0; i < check.length; i++) {
			check[i]=false;
		}
	}
	public void setFiles(List<File>fileList){
		this.fileList.clear();this.fileList.addAll(fileList);
		// A new list clears every selection, since old indexes no longer match the new files.
		check=new boolean[this.fileList.size()];
		for (int i = 0; i < check.length; i++) {
			check[i]=false;
		}
	}
	public View makeViews(File f,int position){
		View v=inflater.inflate(R.layout.scanbook_filelist_item, null);
		
		TextView filename=(TextView)v.findViewById(R.id.txt_scanbook_filelist_item_filename);
		TextView detail=(TextView)v.findViewById(R.id.txt_scanbook_filelist_item_childrennum);
		
		final CheckBox checkbox=(CheckBox)v.findViewById(R.id.checkbox_scanbook_filelist_item);
		ViewGroup right=(ViewGroup)v.findViewById(R.id.layout_scanfilelist_right);
		
		
		filename.setText(f.getName());
		
		
		if(f.isFile()){
			try{
				String fileType=f.getName().substring(f.getName().lastIndexOf(".")+1,f.getName().length());
				
				
				String sizeStr=Util.getBookSize(f);
				
				detail.setText(fileType+"  "+sizeStr);
				
				// Set before the listener below is attached, so restoring the state does not write
				// back into check.
				checkbox.setChecked(check[position]);
				
				// files already in the library show a label instead of the checkbox
				for (int i = 0; i < bookList.size(); i++) {
					if(bookList.get(i).bookpath.equals(f.getAbsolutePath())){
						right.removeView(checkbox);
						TextView t=new TextView(ctx);
						t.setGravity(Gravity.CENTER);
						t.setText("已导入");
						right.addView(t);
						
					}
				}
				
				
				
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		
		
		v.setTag(f);
		
		// The captured position ties this checkbox to its slot in check; a rebuilt row reads the
		// stored value back.
		final int p=position;
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				check[p]=isChecked;
			}
		});
		
		
		
		return v;
	}
	@Override
	public int getCount() {
		return fileList!=null?fileList.size():0;
	}

	@Override
	public Object getItem(int position) {
		// Returns a newly built row view, not the File.
		return makeViews(fileList.get(position),position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return makeViews(fileList.get(position),position);
	}

}
