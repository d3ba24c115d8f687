/*
 * List adapter for the home bookshelf. The constructor inflates one row view per EBook up front
 * and keeps it in views, and getView returns that prebuilt view for each position. The count comes
 * from views, so a caller that changes list must change views to match.
 */
package cn.telvonex.txtread.ui.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telvonex.txtread.R;
import cn.telvonex.txtread.db.EBook;

import java.util.ArrayList;
import java.util.List;

public class BookStoreAdapter extends BaseAdapter {

	Context context;
	List<EBook> list;
	List<View> views;
	
	public BookStoreAdapter(Context ctx,List<EBook> list){
		this.context = ctx;
		this.list = list;
		this.views = new ArrayList<View>();
		for(int i=0;i<list.size();i++){
			views.add(this.makeView(list.get(i)));
		}
	}
	@Override
	public int getCount() {
		return this.views.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the row View, not the EBook; the book sits in list at the same index.
		return this.views.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// The recycled view v is ignored, so each row keeps the view built for it.
		return this.views.get(position);
	}
	public View makeView(EBook book){
		View v = LayoutInflater.from(context).inflate(R.layout.home_booklist_item, null);
		TextView filename = (TextView)(v.findViewById(R.id.txt_home_booklist_item_filename));
		TextView typeandsize = (TextView)(v.findViewById(R.id.txt_home_booklist_item_typeandsize));
		TextView authorname = (TextView)(v.findViewById(R.id.txt_home_booklist_item_authorname));
		ImageView img = (ImageView)(v.findViewById(R.id.img_home_booklist_item_bookpic));
		filename.setText(book.bookname);
		// Type 0 shows as TXT with no author or cover; every other type shows as EPUB with its
		// author and, when bytes are present, the cover decoded from them.
		if(book.booktype == 0){
			typeandsize.setText("TXT " + book.booksize);
		}else{
			typeandsize.setText("EPUB " + book.booksize);
			authorname.setText(book.bookauthor);
			if(book.bookcover != null){
				Bitmap cover = BitmapFactory.decodeByteArray(book.bookcover, 0, book.bookcover.length);
				img.setImageBitmap(cover);
			}
		}
		return v;
	}

}
