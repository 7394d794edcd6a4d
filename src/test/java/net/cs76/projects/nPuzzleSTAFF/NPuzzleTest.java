/*
 * Robolectric tests that drive the app the way a user would: each starts from the launcher intent,
 * then taps a pick-list row and works the game screen through taps, options-menu picks, the back
 * key and pauses. A test reaches each next screen by reading the intent the current activity
 * started and building the activity it names, so no test names the launcher class. The board is
 * read only through ImageHandler's crops, by matching each cell's bitmap against getCrop. Time
 * moves only when clock idles the main looper, and thumbnail decoding waits in a paused executor
 * until decodeThumbnails runs it.
 */
package net.cs76.projects.nPuzzleSTAFF;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The jobs of ../shared/JOBS.md, each from the launcher on, and the shuffle rule they rest on. */
@RunWith(RobolectricTestRunner.class)
public class NPuzzleTest {
	/* ImageListAdapter's AsyncTask runs here, when a test says so. */
	private final PausedExecutorService background = new PausedExecutorService();

	@Before
	public void holdBackgroundTasks() {
		// Set before each test so every AsyncTask the adapter starts waits in the paused executor;
		// until runAll, rows keep the placeholder drawable, which the first launcher assertions
		// depend on.
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	@Test
	public void launcherShowsInstructionAndPickList() throws Exception {
		Activity selection = launch().get();
		ListView list = selection.findViewById(R.id.listview);
		ImageView thumb = list.getChildAt(0).findViewById(R.id.img);
		// Before decoding, the first row must still show the holder resource; after
		// decodeThumbnails it must show another one.
		assertEquals(R.drawable.holder, shadowOf(thumb.getDrawable()).getCreatedFromResId());
		decodeThumbnails();
		assertNotEquals(R.drawable.holder, shadowOf(thumb.getDrawable()).getCreatedFromResId());

		TextView instructions = selection.findViewById(R.id.instructions);
		assertEquals(selection.getString(R.string.select), instructions.getText().toString());
		System.out.println(instructions.getText());
		assertEquals(10, list.getCount());
		for (int i = 0; i < list.getCount(); i++) {
			// Asks the adapter for each position with no view to reuse, so positions past the
			// visible children are checked too.
			TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.txt);
			assertEquals("puzzle_" + i, name.getText().toString());
			System.out.println(name.getText());
		}
	}

	@Test
	public void rotationKeepsListAndThumbnails() throws Exception {
		ActivityController<? extends Activity> controller = launch();
		decodeThumbnails();
		ImageView before = controller.get().<ListView>findViewById(R.id.listview).getChildAt(0).findViewById(R.id.img);

		// recreate destroys and rebuilds the activity as a rotation does; with no decodeThumbnails
		// afterwards, assertSame passes only if the same decoded Bitmap is carried over.
		ListView list = controller.recreate().get().findViewById(R.id.listview);
		ImageView after = list.getChildAt(0).findViewById(R.id.img);
		assertEquals(10, list.getCount());
		assertSame(((BitmapDrawable) before.getDrawable()).getBitmap(), ((BitmapDrawable) after.getDrawable()).getBitmap());
	}

	@Test
	public void tappingRowStartsCountdownThenShuffles() throws Exception {
		GamePlay game = (GamePlay) tapRow(launch().get(), 2).get();
		// Row 2 must pass the drawable id of puzzle_2 under the "puzzle" extra.
		assertEquals(R.drawable.puzzle_2, game.getIntent().getIntExtra("puzzle", 0));
		int[] solved = new int[16];
		for (int i = 0; i < 16; i++)
			solved[i] = i;
		// Solved order puts tile i in cell i, with the blank, numbered 15, last.
		assertArrayEquals(solved, board(game));

		TextView countdown = game.findViewById(R.id.countdown);
		// Each one-second step shows the next digit while the board stays solved; after the third,
		// the text is empty and the board is shuffled.
		for (String shown : new String[] { "3", "2", "1" }) {
			assertEquals(shown, countdown.getText().toString());
			assertArrayEquals(solved, board(game));
			clock(1);
		}
		assertEquals("", countdown.getText().toString());
		assertFalse(Arrays.equals(solved, board(game)));
	}

	@Test
	public void onlyTileNextToBlankMovesAndOnlyAfterCountdown() throws Exception {
		ActivityController<? extends Activity> controller = tapRow(launch().get(), 0);
		GamePlay game = (GamePlay) controller.get();
		int[] board = board(game);
		// A tap during the countdown must leave the board as it was.
		cell(game, 14).performClick();
		assertArrayEquals(board, board(game));

		clock(3);
		board = board(game);
		// Blank at 5 gives near 1 and diagonal 2; blank at 3 gives near 7 and diagonal 6 because 3
		// % 4 is not below 3. The diagonal cell touches the blank only at a corner, so it must not
		// move.
		int blank = indexOf(board, 15), near = blank < 4 ? blank + 4 : blank - 4, diagonal = near + (blank % 4 < 3 ? 1 : -1);
		cell(game, diagonal).performClick();
		assertArrayEquals(board, board(game));

		cell(game, near).performClick();
		int[] moved = board.clone();
		moved[blank] = board[near];
		moved[near] = 15;
		assertArrayEquals(moved, board(game));
		// The moved tile now sits in the blank's old cell, and that cell must carry an animation.
		assertNotNull(cell(game, blank).getAnimation());
		// Pausing writes the save, where the single move must be counted.
		controller.pause();
		assertEquals(1, state().getInt("moves", 0));
	}

	@Test
	public void menuRebuildsShufflesAndQuits() throws Exception {
		ActivityController<? extends Activity> controller = tapRow(launch().get(), 0);
		GamePlay game = (GamePlay) controller.get();
		clock(3);
		int[] board = board(game);
		choose(game, R.id.menu_shuffle);
		assertFalse(Arrays.equals(board, board(game)));

		// Each size pick rebuilds an n by n board and restarts the countdown at "3"; this order
		// leaves the game at 3 by 3.
		int[][] sizes = { { R.id.menu_hard, 5 }, { R.id.menu_medium, 4 }, { R.id.menu_easy, 3 } };
		for (int[] size : sizes) {
			choose(game, size[0]);
			assertEquals(size[1] * size[1], board(game).length);
			assertEquals("3", game.<TextView>findViewById(R.id.countdown).getText().toString());
		}
		clock(3);
		// After quitting, the launcher must start no game, yet the next game keeps the last
		// difficulty and has 9 cells.
		choose(game, R.id.menu_quit);
		assertTrue(game.isFinishing());
		controller.pause().stop().destroy();

		Activity selection = launch().get();
		assertNull(shadowOf(selection).peekNextStartedActivity());
		assertEquals(9, board((GamePlay) tapRow(selection, 1).get()).length);
	}

	@Test
	public void backKeyLeavesGameAndDropsSave() throws Exception {
		ActivityController<? extends Activity> controller = tapRow(launch().get(), 0);
		clock(3);
		// Back finishes the game, and the next launch starts nothing, so no save is left.
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
		assertNull(shadowOf(launch().get()).getNextStartedActivity());
	}

	@Test
	public void pausedGameResumesOnNextLaunch() throws Exception {
		ActivityController<? extends Activity> controller = tapRow(launch().get(), 1);
		GamePlay game = (GamePlay) controller.get();
		// Easy gives a 3 by 3 board with the blank numbered 8; the tap moves the cell above or
		// below it.
		choose(game, R.id.menu_easy);
		clock(3);
		int blank = indexOf(board(game), 8);
		cell(game, blank < 3 ? blank + 3 : blank - 3).performClick();
		int[] board = board(game);
		controller.pause().stop();
		// Copied so it can be compared with what the resumed game writes later.
		Map<String, ?> saved = new HashMap<>(state().getAll());
		assertEquals(R.drawable.puzzle_1, saved.get("puzzle"));

		// With a save present, the launcher starts the game by itself, and that intent is
		// followed.
		ActivityController<? extends Activity> resumed = start(shadowOf(launch().get()).getNextStartedActivity());
		assertArrayEquals(board, board((GamePlay) resumed.get()));
		resumed.pause();
		// Resuming and pausing again with no move must write back the same entries.
		assertEquals(saved, state().getAll());
	}

	@Test
	public void lastMoveOpensYouWin() throws Exception {
		// Seeds a 3 by 3 save whose cell 7 holds the blank and cell 8 holds tile 7, so tapping
		// cell 8 solves it; 41 saved moves plus that tap give the 42 shown.
		SharedPreferences.Editor editor = state().edit().putBoolean("playing", true)
				.putInt("moves", 41).putInt("puzzle", R.drawable.puzzle_5).putInt("difficulty", 3);
		for (int i = 0; i < 9; i++)
			editor.putInt("board_" + i, i == 7 ? 8 : i == 8 ? 7 : i);
		editor.commit();
		GamePlay game = (GamePlay) start(shadowOf(launch().get()).getNextStartedActivity()).get();
		cell(game, 8).performClick();
		assertTrue(game.isFinishing());

		Activity won = start(shadowOf(game).getNextStartedActivity()).get();
		assertEquals(R.drawable.puzzle_5, shadowOf(won.<ImageView>findViewById(R.id.won_image).getDrawable()).getCreatedFromResId());
		assertEquals(won.getString(R.string.won), won.<TextView>findViewById(R.id.won_text).getText().toString());
		assertEquals("Incredible, you did it in 42 moves!", won.<TextView>findViewById(R.id.moves).getText().toString());
		won.findViewById(R.id.cool).performClick();
		assertTrue(won.isFinishing());
	}

	/* A board can be solved when the parity of its tile order, blank included, equals the parity of the
	 * blank's distance from its home in the last cell. */
	@Test
	public void everyShuffleCanBeSolved() throws Exception {
		GamePlay game = (GamePlay) tapRow(launch().get(), 0).get();
		for (int k = 0; k < 300; k++) {
			choose(game, R.id.menu_shuffle);
			int[] board = board(game);
			int blank = indexOf(board, 15), inversions = 0;
			for (int i = 0; i < 16; i++)
				for (int j = i + 1; j < 16; j++)
					if (board[i] > board[j])
						inversions++;
			// The blank's distance from the last cell is (3 - row) + (3 - column), that is 6 - row
			// - column. Solved: 0 inversions and blank at 15, distance 6 - 3 - 3 = 0, both even.
			assertEquals(inversions % 2, (6 - blank / 4 - blank % 4) % 2);
		}
	}

	/** Starts the activity that the manifest marks MAIN/LAUNCHER, as Android's launcher does. */
	private static ActivityController<? extends Activity> launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The package manager returns the intent for the activity the manifest marks as launcher.
		return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
	}

	/** Starts the activity that an intent names. */
	private static ActivityController<? extends Activity> start(Intent intent) throws Exception {
		// The component's class is loaded by name, so any activity the app starts can be built.
		Class<?> activity = Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(activity.asSubclass(Activity.class), intent).setup();
	}

	/** Taps a row of the pick list and starts the screen that it asks for. */
	private static ActivityController<? extends Activity> tapRow(Activity selection, int row) throws Exception {
		ListView list = selection.findViewById(R.id.listview);
		// Fires the list's item click listener as a tap on that row would.
		list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
		return start(shadowOf(selection).getNextStartedActivity());
	}

	private void decodeThumbnails() {
		// runAll finishes the decoding, whose results go to the main looper; idle then applies
		// them to the rows.
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void clock(int seconds) {
		// Moves the main looper's clock one second per step, running what falls due at each step.
		for (int i = 0; i < seconds; i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Picks an item of the options menu that the activity makes, as its window would. */
	private static void choose(Activity activity, int item) {
		// PopupMenu supplies an empty Menu; onCreateOptionsMenu fills it, and the item is picked
		// with the options panel id as the window would, then idle runs anything it posted.
		Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertTrue(activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(item)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static SharedPreferences state() {
		// The "state" preferences hold the game's save; tests seed and read it directly.
		return RuntimeEnvironment.getApplication().getSharedPreferences("state", Context.MODE_PRIVATE);
	}

	private static ImageView cell(GamePlay game, int i) {
		TableLayout board = game.findViewById(R.id.board);
		int size = board.getChildCount();
		// Row count gives the side; with side 4, cell 6 is row 1, column 2.
		return (ImageView) ((TableRow) board.getChildAt(i / size)).getChildAt(i % size);
	}

	/** The tile number at each cell, told by the crop that the cell shows; the blank is the last number. */
	private static int[] board(GamePlay game) {
		int size = game.<TableLayout>findViewById(R.id.board).getChildCount();
		int[] board = new int[size * size];
		for (int i = 0; i < board.length; i++) {
			// Starts as the blank, so a cell with no drawable, or one whose bitmap is not the same
			// object as any crop, reads as the blank.
			board[i] = board.length - 1;
			BitmapDrawable shown = (BitmapDrawable) cell(game, i).getDrawable();
			for (int n = 0; shown != null && n < board.length - 1; n++)
				if (shown.getBitmap() == game.images.getCrop(n))
					board[i] = n;
		}
		return board;
	}

	private static int indexOf(int[] board, int n) {
		int i = 0;
		// Expects n on the board; otherwise the loop runs past the end and throws.
		while (board[i] != n)
			i++;
		return i;
	}
}
