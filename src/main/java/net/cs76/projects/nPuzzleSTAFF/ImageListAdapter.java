/*
 * Supplies the image picker's rows from a list of maps, one per drawable whose field name starts
 * with puzzle_, holding its name, resource id, and later a thumbnail and a pending ImageView. The
 * constructor reuses a list handed back across a configuration change or builds one by reflection
 * over R.drawable, then starts ResizeImagesTask. getView shows a placeholder and records the row's
 * ImageView under view until the task decodes the thumbnail, which onProgressUpdate sets on the UI
 * thread. getData cancels the task and strips the views before the list is retained.
 */
package net.cs76.projects.nPuzzleSTAFF;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageListAdapter extends BaseAdapter {
	private ResizeImagesTask resizeImages;
	private static final float IMAGE_SIZE = 100.0f;
	// we could make this based on the screen size, but it should be
	// safe to use the lowest common denominator
	private List<HashMap<String, Object>> list;
	private Context myContext;
	
	public ImageListAdapter(Context context, ArrayList<HashMap<String, Object>> previousList){
		
		myContext = context;
		resizeImages = new ResizeImagesTask();
		
		// A retained list may already carry thumbnails; the task then republishes them instead of
		// decoding again.
		if(previousList != null && previousList.size() > 0){
			list = previousList;
			resizeImages.execute();
		}
		else{
			/* retrieve image IDs from resources */
			list = new ArrayList<HashMap<String, Object>>();
			Field[] fields = R.drawable.class.getFields();
			try{
				for(Field f : fields){
					String name = f.getName();
					if(name.startsWith("puzzle_")){
						// The fields are static, so null is passed as the instance.
						Integer id = f.getInt(null);
						HashMap<String, Object> tmp = new HashMap<String, Object>();
						tmp.put("name", name);
						tmp.put("id", id);
						list.add(tmp);
					}
				}
			}
			catch(IllegalArgumentException e){
				Log.d("nPuzzleSTAFF", "IllegalArgumentException while caching image list");
			}
			catch(IllegalAccessException e){
				Log.d("nPuzzleSTAFF", "IllegalAccessException while caching image list");
			}
			resizeImages.execute();
		}
	}
	
	/**
	 * @return List of data, with views from resizing operation removed. */
	public List<HashMap<String, Object>> getData(){
		// Stops decoding into a list the next activity instance will reuse.
		if(resizeImages != null && resizeImages.getStatus() != AsyncTask.Status.FINISHED){
			resizeImages.cancel(true);
		}
		for(HashMap<String, Object> map : list){
			// Views belong to the current activity and must not outlive its recreation.
			map.remove("view");
		}
		return list;
	}
	
	private class ResizeImagesTask extends AsyncTask<Void, HashMap<String, Object>, Void>{
		/* Decodes a downsampled thumbnail for each image in the background. */
		
		@Override
		protected Void doInBackground(Void... params) {
			BitmapFactory.Options retrieveSize = new BitmapFactory.Options();
			BitmapFactory.Options resample = new BitmapFactory.Options();
			float density_scale = myContext.getResources().getDisplayMetrics().density;
			// Converts the 100 dp target to pixels, rounding; at density 1.5 this is 150.
			int IMAGE_SIZE_PX = (int)(IMAGE_SIZE * density_scale + 0.5f);
			
			for(HashMap<String, Object> item: list){
				if(isCancelled())
					break;
				
				if(item.get("thumb") != null){
					/* Handles case that activity was stopped and restarted */
					publishProgress(item);
					continue;
				}
			
				Integer id = (Integer) item.get("id");
				// Reads only the dimensions, allocating no pixels.
				retrieveSize.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(myContext.getResources(), id, retrieveSize);
				
				/* Resampling algorithm requires scale factor be a power of 0.5 */
				int scaleFactor = 1;
				if(retrieveSize.outHeight > IMAGE_SIZE_PX || retrieveSize.outWidth > IMAGE_SIZE_PX){
					// Rounds to the nearest power of two: a 1200-pixel side with a 150-pixel
					// target gives log(1/8)/log(0.5) = 3, so inSampleSize 8 and a 150-pixel
					// thumbnail.
					double nearestPowerOf2 = 
						Math.round(Math.log((double)IMAGE_SIZE_PX/Math.max(retrieveSize.outHeight, retrieveSize.outWidth))/Math.log(0.5));
					scaleFactor = (int) Math.pow(2, (int) nearestPowerOf2);
				}
				resample.inSampleSize = scaleFactor;
				Bitmap thumb = BitmapFactory.decodeResource(myContext.getResources(), id, resample);
				item.put("thumb", thumb);
				publishProgress(item);
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(HashMap<String, Object> ...item){
			// Only rows drawn while the thumbnail was missing have a view to update.
			ImageView img = (ImageView) item[0].get("view"); 
			if(img != null){
				/* we need to run this from code executing on UI thread */
				setImage(img, (Bitmap) item[0].get("thumb"));
				/* holder no longer used */
				item[0].remove("view");
			}
		}
	}
	
    private void setImage(ImageView img, Bitmap bmp){
    	img.setImageBitmap(bmp);
    	// Redraws the list so rows pick up the thumbnail.
    	notifyDataSetChanged();
    }

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The drawable's resource id, which ImageSelection passes on as the puzzle.
		return (Integer) list.get(position).get("id");
	}
	
	private class ViewSet{
		TextView txt;
		ImageView img;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		HashMap<String, Object> current = list.get(position);
		ViewSet set;
		// A recycled row carries its ViewSet, which skips findViewById.
		if(convertView == null){
			v = View.inflate(myContext, R.layout.imagelist_item, null);
			set = new ViewSet();
			set.txt = (TextView) v.findViewById(R.id.txt);
			set.img = (ImageView) v.findViewById(R.id.img);
			v.setTag(set);
		}
		else{
			v = convertView;
			set = (ViewSet) v.getTag();
		}
		Bitmap bmp = (Bitmap) current.get("thumb");
		if(bmp == null){
			set.img.setImageResource(R.drawable.holder);
			// Remembered so the background task can fill in this view when the thumbnail is ready.
			current.put("view", set.img);
		}
		else{
			set.img.setImageBitmap(bmp);
		}
		set.txt.setText((String) current.get("name"));
		return v;
	}
	
}
