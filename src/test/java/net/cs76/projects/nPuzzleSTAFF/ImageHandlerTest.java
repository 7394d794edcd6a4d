package net.cs76.projects.nPuzzleSTAFF;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
// Real Bitmap code: it hands back the source bitmap when scaling to the same size.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageHandlerTest {

	/* Each crop leaves room for a 3 pixel border within the tile size that getTileWidth and getTileHeight report. */
	@Test
	public void cropsEveryTileButTheBlankAtTheReportedSize() {
		Context context = RuntimeEnvironment.getApplication();
		DisplayMetrics screen = context.getResources().getDisplayMetrics();
		ImageHandler images = new ImageHandler(context, screen, R.drawable.puzzle_0, 4);
		assertNull(images.getCrop(15));
		assertTrue(images.getTileWidth() * 4 <= screen.widthPixels);
		for (int n = 0; n < 15; n++) {
			Bitmap crop = images.getCrop(n);
			assertEquals(images.getTileWidth() - 3, crop.getWidth());
			assertEquals(images.getTileHeight() - 3, crop.getHeight());
		}
	}

	/* A 500 pixel wide screen needs no scaling of the 500x500 image. */
	@Test
	public void cropsAnImageThatAlreadyFitsTheScreen() {
		Context context = RuntimeEnvironment.getApplication();
		DisplayMetrics screen = new DisplayMetrics();
		screen.widthPixels = 500;
		screen.heightPixels = 1000;
		ImageHandler images = new ImageHandler(context, screen, R.drawable.puzzle_0, 4);
		assertEquals(125, images.getTileWidth());
		assertEquals(122, images.getCrop(14).getWidth());
	}
}
