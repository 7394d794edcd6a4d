package net.cs76.projects.nPuzzleSTAFF;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

/* This class crops an image into an array of tiles */
public class ImageHandler {
	
	private Bitmap[] crops;
    private int cropWidth, cropHeight;
    private static final int border = 3;
    
	@SuppressWarnings("deprecation")
	public ImageHandler(Context context, DisplayMetrics metrics, int imageId, int difficulty){
		// One less than the cell count; that last cell is the blank and gets no crop.
		int nMax = difficulty * difficulty - 1;
		int displayWidth = metrics.widthPixels;
		int displayHeight = metrics.heightPixels;
       
		// Get the dimensions of the bitmap
		BitmapFactory.Options simpleResample = new BitmapFactory.Options();
		simpleResample.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), imageId, simpleResample);
		
		// Determine which dimension is larger relative to screen size
		float screenRatio = (float) displayWidth / (float) displayHeight;
		float imgRatio = (float) simpleResample.outWidth / (float) simpleResample.outHeight;
		float scaleFactor = 1.0f;
		// Fits the image inside the screen. For example, a 480x800 screen with a 1000x1000 image
		// uses the width, giving 0.48.
		if(screenRatio > imgRatio)
			// use height as an approximate minimum tile length
			scaleFactor = (float) displayHeight/(float)simpleResample.outHeight;
		else
			// use width as an approximate minimum tile length
			scaleFactor = (float) displayWidth/(float)simpleResample.outWidth;
		
		// Declare Options instance before 'if' so createScaledBitmap can use it
		BitmapFactory.Options resample = new BitmapFactory.Options();
		
		if(scaleFactor < 0.5){ 
			/* For optimization reasons, we use built-in functions
			 * rather than scaling the picture ourselves
			 * Actually only supports powers of 1/2. */
			double nearestPowerOf2 = Math.floor(Math.log(scaleFactor)/Math.log(0.5));
			resample.inSampleSize = (int) Math.pow(2, (int) nearestPowerOf2);
			scaleFactor *= resample.inSampleSize;
		}
			
		// dithering is disabled
		resample.inDither = false;
		// After the decode, outWidth and outHeight hold the subsampled size. For example, 500*0.96
		// gives 480.
		Bitmap resampled = BitmapFactory.decodeResource(context.getResources(), imageId, resample);
		// This function is more accurate than built-in resample alone
		Bitmap image = Bitmap.createScaledBitmap(resampled,
				Math.round((float)resample.outWidth * scaleFactor), 
				Math.round((float)resample.outHeight * scaleFactor), true);
		
		// We "cut out" parts of the image to create each bitmap
		int w = image.getWidth();
		int h = image.getHeight();
		
		// w/difficulty is integer division. For example, 480/4 gives 120, minus 3 is 117;
		// getTileWidth adds the 3 back.
		cropWidth  = Math.round(w / difficulty) - border;
		cropHeight = Math.round(h / difficulty) - border;
		/* Border will be accounted for when placed. The last tile is the
		 * empty one and gets no crop. */
		
		// We're finished with the resampled image, unless scaling handed it back as the image.
		if(resampled != image)
			resampled.recycle();

		crops = new Bitmap[nMax];
		for(int i=0; i<difficulty; i++){
            for(int j=0; j<difficulty; j++){
        		int num = difficulty*i + j;
        		if(num != nMax){
                    crops[num] = 
            			Bitmap.createBitmap(image, 
            			// column and row offsets of the tile
            			(int) Math.floor((float)j / (float)difficulty * w),
            			(int) Math.floor((float)i / (float)difficulty * h),
            			cropWidth, cropHeight);
        		}
            }
        }
		image.recycle();
	}
	
	public Bitmap getCrop(int n){
		// Returns null for nMax, the blank.
		return (n >= crops.length) ? null : crops[n];
	}

	public int getTileWidth() {
		return cropWidth + border;
	}
	
	public int getTileHeight() {
		return cropHeight + border;
	}
}
