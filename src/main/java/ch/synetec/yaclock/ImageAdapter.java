/*
 * Supplies the preview tiles for the design grid: one square ImageView for each entry of the
 * auswahlCode string array, showing that design's "_0" drawable. Each tile is tagged with its
 * design code, and the grid's click handler reads that tag to learn which design was picked;
 * getItem and getItemId carry no data.
 */
package ch.synetec.yaclock;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class ImageAdapter extends BaseAdapter {
	private Context mContext;

	/**
	 * Starts empty and is filled only by getCount, so getView depends on getCount having run
	 * before it.
	 */
	private String[] uhr = {};

	public ImageAdapter(Context c) {mContext = c;}

	public int getCount() {
		uhr = mContext.getResources().getStringArray(R.array.auswahlCode);
		return uhr.length;}
	
	public Object getItem(int position) {return null;}
	public long getItemId(int position) {return 0;}

	// create a new ImageView for each item referenced by the Adapter
	public View getView(int position, View convertView, ViewGroup parent) {
		    ImageView imageView;
		    if (convertView == null) {
		        // if it's not recycled, initialize some attributes
		        imageView = new ImageView(mContext);
		        // 80 dp converted with the system display metrics, e.g. 160 px at density 2.0.
		        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, Resources.getSystem().getDisplayMetrics());
		        imageView.setLayoutParams(new AbsListView.LayoutParams((int)px, (int)px));
		        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		    } else {
		        // A recycled view keeps its size and scale type and only gets a new image,
		        // background and tag below.
		        imageView = (ImageView) convertView;
		    }
		    
		    // The preview is the design's digit-0 drawable, named "<code>_0".
		    String auswahlUhr = uhr[position] + "_0";
            int auswahlUhrId = mContext.getResources().getIdentifier(auswahlUhr, "drawable", mContext.getPackageName());
            InputStream iS = mContext.getResources().openRawResource(auswahlUhrId);
            Bitmap originalBitmap = BitmapFactory.decodeStream(iS);
            try {iS.close();} catch (IOException e) {}
            int newWidth  =originalBitmap.getWidth();
            int newHeight =originalBitmap.getHeight();
            // Scaled to the bitmap's own width and height, so its size stays the same.
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(originalBitmap,newWidth, newHeight, false);
		    
		    imageView.setImageBitmap(resizedBitmap);
			imageView.setBackgroundResource(R.drawable.shape);
			imageView.setTag(uhr[position]);
		    return imageView;
	}

    
}
