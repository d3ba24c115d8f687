package cn.telvonex.txtread.db;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of a book's table of contents. posi is where the chapter starts: a character offset
 * for a TXT book, an index into the table of contents for an EPUB book.
 */
public class Chapter implements Parcelable {
	public String bookpath;
	public String title;
	public int posi;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(bookpath);
		dest.writeString(title);
		dest.writeInt(posi);
	}

	public static final Parcelable.Creator<Chapter> CREATOR = new Parcelable.Creator<Chapter>() {
		@Override
		public Chapter createFromParcel(Parcel source) {
			Chapter c = new Chapter();
			c.bookpath = source.readString();
			c.title = source.readString();
			c.posi = source.readInt();
			return c;
		}

		@Override
		public Chapter[] newArray(int size) {
			return new Chapter[size];
		}
	};
}
