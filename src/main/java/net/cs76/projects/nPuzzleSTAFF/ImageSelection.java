/*
 * Lists the puzzle images and starts GamePlay with the tapped image's resource id. If the stored
 * state says a game is in progress, GamePlay opens straight away and restores it. The adapter's
 * list is handed across configuration changes through onRetainNonConfigurationInstance so
 * thumbnails are not decoded again.
 */
package net.cs76.projects.nPuzzleSTAFF;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageSelection extends Activity implements AdapterView.OnItemClickListener{
	
	private ImageListAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_selection);
		
		SharedPreferences settings = getSharedPreferences("state", Context.MODE_PRIVATE);
		boolean playing = settings.getBoolean("playing", false);
		
		if(playing){
			Intent i = new Intent(this, GamePlay.class);
			startActivity(i);
		}
		
		Object data = getLastNonConfigurationInstance();
		ListView list = (ListView) findViewById(R.id.listview);
		
		adapter = new ImageListAdapter(this, (ArrayList<HashMap<String, Object>>) data);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Intent i = new Intent(this, GamePlay.class);
		// The item id is the drawable resource id from ImageListAdapter.getItemId.
		i.putExtra("puzzle", Long.valueOf(id).intValue());
		startActivity(i);
	}
	
	@Override
    public Object onRetainNonConfigurationInstance() {
        return adapter.getData();
    }

}
