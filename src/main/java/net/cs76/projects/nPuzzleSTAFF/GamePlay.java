/*
 * Runs one sliding-puzzle game on a TableLayout of ImageViews, each tagged with a Tile that
 * records its cell and the tile number it shows, with nMax standing for the blank. reset builds
 * the board from a layout restored in onCreate or in solved order; in the latter case shuffleAt3
 * counts down on a Handler before shuffle deals a solvable random order. onClick swaps an adjacent
 * tile with the blank, animates it and calls won, which opens YouWin once every view shows its own
 * index. onPause writes the board to the "state" preferences while playing is true.
 */
package net.cs76.projects.nPuzzleSTAFF;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class GamePlay extends Activity implements View.OnClickListener{
	private static final int DIFFICULTY_EASY = 3, DIFFICULTY_HARD = 5, DIFFICULTY_MED = 4;
	/**
	 * Countdown length in seconds; shuffleAt3 shows 3, 2, 1 and shuffles on the following tick.
	 */
	private static final int DELAY = 3;
	/**
	 * True while the countdown runs, so onClick ignores taps.
	 */
	private boolean countdown = false;
	private int timeRemaining = DELAY;
	private int difficulty, nMax, puzzle;
	/**
	 * Decides what onPause stores: true keeps the board, false clears the saved game; back, quit
	 * and a win set it false.
	 */
	private boolean playing;
	private TableLayout layout;
	private ImageView[] views;
	/**
	 * The view showing the blank; setTile and onClick keep it on the view whose Tile number is
	 * nMax.
	 */
	ImageView empty;
	private TextView countdownView;
	private Handler timer;
	
	/* provides the cropped tile images */
	ImageHandler images;
	
	private int moves;
	/**
	 * Board read from preferences, indexed by view position; reset consumes it and sets it to
	 * null, so later resets start fresh games.
	 */
	int[] saved;
	
	/* animations are precomputed and stored in this array */
	Animation[] slide;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_play);
		SharedPreferences settings = getSharedPreferences("state", Context.MODE_PRIVATE);
		// Must run first, since nMax sizes the saved array below.
		setDifficulty(settings.getInt("difficulty", DIFFICULTY_MED));
		puzzle = settings.getInt("puzzle", 0);
		// A stored game wins over the intent, so resuming ignores the extras.
		if(settings.getBoolean("playing", false)){
			saved = new int[nMax+1];
			moves = settings.getInt("moves", 0);
			for(int i=0; i<=nMax; i++){
				saved[i] = settings.getInt("board_"+i, nMax);
			}
		}
		else{
			puzzle = getIntent().getExtras().getInt("puzzle"); 
		}
		
		/* We're only loading the animations once, here */
		slide = new Animation[4];
		// Order matters: onClick maps move directions to 0 right, 1 up, 2 left, 3 down.
		slide[0] = AnimationUtils.loadAnimation(this, R.anim.slide_right);
		slide[1] = AnimationUtils.loadAnimation(this, R.anim.slide_up);
		slide[2] = AnimationUtils.loadAnimation(this, R.anim.slide_left);
		slide[3] = AnimationUtils.loadAnimation(this, R.anim.slide_down);
		layout = (TableLayout) findViewById(R.id.board);
		reset();
	}
	
	@Override
	public void onClick(View v) {
		if(!countdown){ /* disable tiles while the puzzle hasn't started shuffling yet */
		
			ImageView img = (ImageView) v;
			Tile t1 = (Tile) img.getTag();
			Tile t2 = (Tile) empty.getTag();
			// Only a tile orthogonally adjacent to the blank (distance 1) can move.
			if(tileDistance(t1, t2) == 1){
				empty.setImageDrawable(img.getDrawable());
				empty.setBackgroundDrawable(img.getBackground());
				img.setImageDrawable(null);
				img.setBackgroundDrawable(null);
				t2.n = t1.n;
				t1.n = nMax;
				// x is the row and y the column, so 1 + 2·angle/π gives 0 to 3. A tile one column
				// right of the blank gives atan2(1, 0) = π/2, so 2, slide_left; one row below
				// gives 0, so 1, slide_up; one column left gives 0, slide_right; one row above
				// gives π, so 3, slide_down.
				double angle = Math.atan2(t1.y - t2.y, t1.x - t2.x);
				int x = (int) (1 + (2 * angle)/Math.PI);
				empty.startAnimation(slide[x]);
				empty = img;
				moves++;
				won(); /* check for win after every move */
			}
		}
	}
	
	@Override
    public void onPause() {
		super.onPause();
	    
		SharedPreferences settings = getSharedPreferences("state", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Each view's tile number is stored under board_ plus its position so onCreate can rebuild
		// the layout.
		if(playing){
			editor.putBoolean("playing", true);
			editor.putInt("moves", moves);
			editor.putInt("puzzle", puzzle);
			for(int i=0; i<=nMax; i++){
				Tile t = (Tile) views[i].getTag();
				editor.putInt("board_"+i, t.n);
			}
		}
		else{
			// Dropping the game keeps ImageSelection from reopening it.
			editor.clear();
		}
		editor.putInt("difficulty", difficulty);
		editor.commit();
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean result = true;
	    
	    if ((keyCode == KeyEvent.KEYCODE_BACK)
	            && (event.getRepeatCount() == 0)) {
	    	// Clearing playing first makes the following onPause erase the saved game.
	    	playing = false;
	        finish();
	    } else {
	        result = super.onKeyDown(keyCode, event);
	    }
	    
	    return result;
	}

	/* Holds a board position and the number of the tile currently shown
	 * there. Each view's tag references its Tile instance. */
	private class Tile{
		/**
		 * As reset assigns them, x is the row index and y the column index.
		 */
		public int x, y, n;
		public Tile(int i, int j, int tile){
			x = i;
			y = j;
			n = tile;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.options_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_shuffle:
			shuffle();
			break;
		case R.id.menu_quit:
			playing = false;
			finish();
			break;
		case R.id.menu_easy:
			setDifficulty(DIFFICULTY_EASY);
			reset();
			break;
		case R.id.menu_medium:
			setDifficulty(DIFFICULTY_MED);
			reset();
			break;
		case R.id.menu_hard:
			setDifficulty(DIFFICULTY_HARD);
			reset();
			break;
		}
		return true;
	}
	
	public void setDifficulty(int size){
		difficulty = size;
		// nMax is both the highest index and the blank's number; size 4 gives 15.
		nMax = size*size - 1;
	}
	
	/* We order the tiles in such a way that the tile at view v is associated 
	 * with number n, setting both its Tile instance and foreground. */
	private void setTile(ImageView v, int n){
		Tile t = (Tile) v.getTag();
		t.n = n;
		if(n == nMax){
			v.setImageDrawable(null); /* the empty tile is blank */
			v.setBackgroundDrawable(null);
			empty = v;
		}
		else{
			v.setImageBitmap(images.getCrop(n));
			v.setBackgroundResource(R.drawable.border);
		}
	}
	
	/* parity of a permutation, used to check solvability */
	private int sign(int[] perm){
		// Swaps each misplaced value into its own slot and toggles s per swap, giving the swap
		// parity: 0 even, 1 odd. For [1, 0, 2] one swap fixes it, so 1. perm is modified, hence
		// the clone in shuffle.
		int s=0;
		int i=0;
		while(i<=nMax){
			if(i != perm[i]){
				int x = perm[i];
				perm[i] = perm[x];
				perm[x] = x;
				s = 1-s;
			}
			else{
				i++;
			}
		}
		return s;
	}
	
	/* Generates a random permutation of numbers in [0, nMax] with
	 * uniform distribution. (Using Fisher-Yates algorithm) */
	private void shuffle(){
		int[] order = new int[nMax+1];
		int ta=0, tb=0, te=0;
		for(int i=0; i<=nMax; i++)
			order[i] = i;
		// Going down from nMax, slot i is final once swapped because later j never exceed i, so
		// te, ta and tb record where the blank, tile 0 and tile 1 end up.
		for(int i=nMax; i>=0; i--){
			int j = (int) (Math.random()*(i+1));
			int tmp = order[j];
			order[j] = order[i];
			order[i] = tmp;
			if(tmp == nMax)
				te = i;
			if(tmp == 0)
				ta = i;
			if(tmp == 1)
				tb = i;
		}
		// Both coordinates are at most difficulty − 1, so this distance has the same parity as the
		// distance to the bottom-right cell.
		int emptyDist = tileDistance(new Tile(te % difficulty, te / difficulty, nMax),
				new Tile(difficulty, difficulty, 0));
		
		// The order is kept only when the permutation's parity matches that distance's parity.
		if(sign(order.clone()) != (emptyDist % 2)){
			/* Swapping two non-empty tiles flips the parity and yields a
			 * solvable permutation. Here ta, tb are the locations of the
			 * tiles numbered 0 and 1, but those tiles could appear anywhere.
			 */
			int tmp = order[tb];
			order[tb] = order[ta];
			order[ta] = tmp;
		}
		for(int i=0; i<=nMax; i++){
			setTile(views[i], order[i]);
		}
		
	}
	
	private int tileDistance(Tile t1, Tile t2){
		return (Math.abs(t1.x-t2.x))+(Math.abs(t1.y-t2.y));
	}
	
	public void won(){
		// Solved when each position i shows tile i, which also puts the blank in the last cell.
		for(int i=0; i<=nMax; i++){
			Tile t = (Tile) views[i].getTag();
			if(i != t.n){
				return;
			}
		}
		playing = false;
		Intent i = new Intent(this, YouWin.class);
		i.putExtra("puzzle", puzzle);
		i.putExtra("moves", moves);
		startActivity(i);
		finish();
	}
	
	public void reset(){
		/* places and sets all views and tiles on the board */
		timeRemaining = DELAY;
		countdown = false;
		playing = false;
		if(saved == null){
			moves = 0;
		}
		// Stops a countdown left pending by an earlier reset so two never run together.
		if(timer != null){
			timer.removeCallbacks(shuffleAt3);
		}

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		images = new ImageHandler(this, metrics, puzzle, difficulty);
		
		views = new ImageView[nMax+1];
		layout.removeAllViews();
		layout.setClipChildren(false);
		
		for(int i=0; i<difficulty; i++){
			TableRow row = new TableRow(this);
			for(int j=0; j<difficulty; j++){
				// Positions run row by row: with 4 columns, row 1 column 2 is 6.
				int num = difficulty*i + j;
				ImageView v = new ImageView(this);
				v.setMinimumHeight(images.getTileHeight());
				v.setMinimumWidth(images.getTileWidth());
				v.setOnClickListener(this);
				if(saved != null){
					v.setTag(new Tile(i, j, saved[num]));
					setTile(v, saved[num]);
				}
				else{
					v.setTag(new Tile(i, j, num));
					setTile(v, num);
				}
				row.addView(v, j);
				views[num] = v;
			}
			layout.addView(row, i);
		}
		if(saved == null){
			countdownView = (TextView) findViewById(R.id.countdown);
			countdown = true;
			timer = new Handler();
			timer.postDelayed(shuffleAt3, 0);
		}
		else{
			playing = true;
			// Once restored, the stored game is cleared except difficulty; onPause writes it again
			// while playing.
			SharedPreferences settings = getSharedPreferences("state", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.clear();
			editor.putInt("difficulty", difficulty);
			editor.commit();
			saved = null; /* finished restoring the state */
		}
	}
	
	/* counts down once per second, then shuffles and starts the game */
	private Runnable shuffleAt3 =  new Runnable() {
    	public void run() {
            if (timeRemaining > 0) {
            	countdownView.setText("" + timeRemaining--);
                timer.postDelayed(this, 1000);
            }
            else {
                countdownView.setText("");
            	countdown = false;
                timeRemaining = DELAY;
                timer.removeCallbacks(shuffleAt3);
                shuffle();
                // Only from here does onPause save the board.
                playing = true;
            }
       }
    };
}
