/*
 * Shows the solved image and the move count that GamePlay passes in the puzzle and moves extras,
 * and closes when the button is pressed.
 */
package net.cs76.projects.nPuzzleSTAFF;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class YouWin extends Activity implements View.OnClickListener{
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.you_win);
		Bundle b = getIntent().getExtras();
		int puzzle = b.getInt("puzzle");
		int moves = b.getInt("moves");
		ImageView img = (ImageView) findViewById(R.id.won_image);
		// puzzle is a drawable resource id, so it can be shown directly.
		img.setImageResource(puzzle);
		TextView txt = (TextView) findViewById(R.id.moves);
		txt.setText("Incredible, you did it in " + moves + " moves!");
		Button cool = (Button) findViewById(R.id.cool);
		cool.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

}
