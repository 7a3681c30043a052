package com.wp.kamasutra;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;

public class HomeActivity extends SherlockActivity {
	SQLiteDatabase db;
	private static final String ASSETS_DIR = "images/";
	/**
	 * Copies of the current row's column values; the handlers treat "0" as unset and any other
	 * value as set.
	 */
	String tried, favorite, todo, cur_id;
	ImageView btn_todo, btn_favorite, btn_tried;
	Cursor cursor;
	int cursorCount;
	ImageView main_image;
	TextView txt_detail;
	
	/**
	 * Position of the displayed row within the current cursor, 0-based.
	 */
	int curnt = 0;
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cursor was created by setcontent from onCreate; this closes the last one still open.
		cursor.close();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled ( true ) ;
	    setContentView(R.layout.activity_home);
	    
	    main_image = (ImageView) findViewById(R.id.img_main);
	    txt_detail = (TextView) findViewById(R.id.txt_detail);
	    btn_todo = (ImageView) findViewById(R.id.btn_todo);
	    btn_favorite = (ImageView) findViewById(R.id.btn_favorite);
	    btn_tried = (ImageView) findViewById(R.id.btn_tried);
	    
	    // Flips the Tried flag of the shown row and then reloads the same position, so the button
	    // image updates and, under a Tried filter, the list shrinks. For example, with three tried
	    // rows and curnt 2, unticking leaves two rows, and setcontent clamps the position to 1.
	    btn_tried.setOnClickListener(new View.OnClickListener() {
	    	@Override
			public void onClick(View v) {
				db = openOrCreateDatabase("DB_KAMASUTRA", Context.MODE_APPEND, null);
		    	
		    	if (tried.equalsIgnoreCase("0")) {
					// Parsing cur_id with Integer.valueOf means only a numeric value ends up in
					// the SQL string.
					db.execSQL("UPDATE TBL_KAMASUTRA SET Tried='1' WHERE ID = " + Integer.valueOf(cur_id) + ";");
					db.close();
					setcontent(curnt);
				} else {
					db.execSQL("UPDATE TBL_KAMASUTRA SET Tried='0' WHERE ID = " + Integer.valueOf(cur_id) + ";");
					db.close();
					setcontent(curnt);
					}
			}
		});
		
		btn_favorite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				db = openOrCreateDatabase("DB_KAMASUTRA", Context.MODE_APPEND,
						null);

				if (favorite.equalsIgnoreCase("0")) {

					db.execSQL("UPDATE TBL_KAMASUTRA SET Favorite='1' WHERE ID = "
							+ Integer.valueOf(cur_id) + ";");
					db.close();
					setcontent(curnt);
				} else {

					db.execSQL("UPDATE TBL_KAMASUTRA SET Favorite='0' WHERE ID = "
							+ Integer.valueOf(cur_id) + ";");
					db.close();
					setcontent(curnt);
				}
			}
		});
	    
	    btn_todo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				db = openOrCreateDatabase("DB_KAMASUTRA", Context.MODE_APPEND,
						null);

				if (todo.equalsIgnoreCase("0")) {

					db.execSQL("UPDATE TBL_KAMASUTRA SET Todo='1' WHERE ID = "
							+ Integer.valueOf(cur_id) + ";");
					db.close();
					setcontent(curnt);
				} else {

					db.execSQL("UPDATE TBL_KAMASUTRA SET Todo='0' WHERE ID = "
							+ Integer.valueOf(cur_id) + ";");
					db.close();
					setcontent(curnt);
				}
			}
		});
	    // Loads the first row and fills the flag fields the handlers above depend on.
	    setcontent(0);
	}	
		
	private void setcontent(int item) {
		
		boolean finish = false;
		// The old cursor is closed before a new query replaces it.
		if (cursor != null) {
			cursor.close();
		}
		
		// Extras are checked in a fixed order: "cat" first, then "Today", then "Type"; with none
		// of them, all rows are loaded.
		if (getIntent().hasExtra("cat")) {
		    
			Log.i("else cat", "true");
			String cat = getIntent().getStringExtra("cat");

			db = openOrCreateDatabase("DB_KAMASUTRA", Context.MODE_APPEND,
					null);
			
			cursor = db.rawQuery("Select * From TBL_KAMASUTRA WHERE Category=?;", new String[] { cat });

			// This branch and the "Today" branch do not clamp item, so they rely on callers
			// passing a position inside the result.
			cursorCount =cursor.getCount();
			db.close();
			
		 } else if (getIntent().hasExtra("Today")) {
			 
			 	Log.i("else cat", "true");
			    String ID = getIntent().getStringExtra("Today");
			    db = openOrCreateDatabase("DB_KAMASUTRA", Context.MODE_APPEND,
						null);
			    
				cursor = db.rawQuery("Select * From TBL_KAMASUTRA WHERE ID=?;", new String[] { ID });

				cursorCount =cursor.getCount();
				db.close();
		
		} else if (getIntent().hasExtra("Type")) {
		    if (getIntent().getStringExtra("Type").equalsIgnoreCase("Todo")) {
		    	String type = getIntent().getStringExtra("Type");
			    db = openOrCreateDatabase("DB_KAMASUTRA", Context.MODE_APPEND,
						null);
			    
				cursor = db.rawQuery("Select * From TBL_KAMASUTRA WHERE " + type + "='1';", null);

				cursorCount =cursor.getCount();
				// No matching rows means nothing can be shown, so the screen is closed. Otherwise
				// a position past the end is moved to the last row.
				if (cursorCount <= 0) {
					finish = true;
				} else {
					if ((item > (cursorCount-1))&&(cursorCount > 0)) {
						item = cursorCount - 1;
					}
				}
				db.close();
			} else if (getIntent().getStringExtra("Type").equalsIgnoreCase("Tried")) {
		    	 
			    String type = getIntent().getStringExtra("Type");
			    	
			    db = openOrCreateDatabase("DB_KAMASUTRA", Context.MODE_APPEND,
						null);
			    
				cursor = db.rawQuery("Select * From TBL_KAMASUTRA WHERE " + type + "='1';", null);
				cursorCount =cursor.getCount();
				if (cursorCount <= 0) {
					finish = true;
				} else {
					if ((item > (cursorCount-1))&&(cursorCount > 0)) {
						item = cursorCount - 1;
						}
				}
			    db.close();
		    } else {
		    	Log.i("else fav", "true");
		    
			    	String type = "Favorite";
			    	
			    	db = openOrCreateDatabase("DB_KAMASUTRA", Context.MODE_APPEND,
							null);
				    
					cursor = db.rawQuery("Select * From TBL_KAMASUTRA WHERE " + type + "='1';", null);
					
					cursorCount =cursor.getCount();
					if (cursorCount <= 0) {
						finish = true;
					} else {
						if ((item > (cursorCount-1))&&(cursorCount > 0)) {
							item = cursorCount - 1;
						}
					}
				    db.close();
				    
			}
		    // Opens a new HomeActivity without extras, which shows all rows, and finish() below
		    // closes this filtered one.
		    if (finish) {
		    	 Log.i("finish", "true");
		    	 startActivity(new Intent(HomeActivity.this, HomeActivity.class));
             
		    }
		} else {
			Log.i("else all", "true");
			db = openOrCreateDatabase("DB_KAMASUTRA", Context.MODE_APPEND,
					null);
			
			cursor = db.rawQuery("Select * From TBL_KAMASUTRA;", null);

			cursorCount =cursor.getCount();
			db.close();
		}
		
		if (finish) {
			finish();
		} else {
			curnt = item;
			// item is a 0-based row position in the cursor, not a database ID.
			cursor.moveToPosition(item);
		
			String image = cursor.getString(cursor.getColumnIndex("Image"));
			String detail = cursor.getString(cursor.getColumnIndex("Detail"));
			String name = cursor.getString(cursor.getColumnIndex("Name"));
			todo = cursor.getString(cursor.getColumnIndex("Todo"));
			favorite = cursor.getString(cursor.getColumnIndex("Favorite"));
			tried = cursor.getString(cursor.getColumnIndex("Tried"));
			cur_id = cursor.getString(cursor.getColumnIndex("ID"));
				
			if (todo.equalsIgnoreCase("0")) {
				btn_todo.setImageResource(R.drawable.todo_btn_a);
			} else {
				btn_todo.setImageResource(R.drawable.todo_btn_selected);
			}
			
			if (favorite.equalsIgnoreCase("0")) {
				btn_favorite.setImageResource(R.drawable.favorite_btn_a);
			} else {
				btn_favorite.setImageResource(R.drawable.favorite_btn_selected);
			}
			
			if (tried.equalsIgnoreCase("0")) {
				btn_tried.setImageResource(R.drawable.tried_btn_a);
			} else {
				btn_tried.setImageResource(R.drawable.tried_btn_selected);
			}
			
			// The title numbers rows from 1, so item 0 with name "X" gives "1.X".
			getSupportActionBar().setTitle((item+1) + "." + name);
			
			// The Image column holds a file name inside the assets "images/" folder.
			String imgFilePath = ASSETS_DIR + image;
			
			try {
				InputStream inputStream = getResources().getAssets().open(imgFilePath);
				Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
				main_image.setImageBitmap(bitmap);
				inputStream.close();
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			txt_detail.setText(detail);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.activity_home, menu);
		return super.onCreateOptionsMenu(menu);
	}
	 @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int itemId = item.getItemId();
		// The action bar's home button closes this screen.
		if (itemId == android.R.id.home) {
			finish();
		} else if (itemId == R.id.btn_prev) {
			// Prev wraps from the first row to the last. With 5 rows and curnt 0, row 4 is shown.
			if (curnt > 0) {
				curnt--;
				setcontent(curnt);
			} else {
				setcontent(cursorCount - 1);
				curnt = cursorCount - 1;
			}
		} else if (itemId == R.id.btn_next) {
			// Next wraps from the last row back to row 0. With 5 rows and curnt 4, row 0 is shown.
			if (curnt < (cursorCount - 1)) {
				curnt++;
				setcontent(curnt);
			} else {
				setcontent(0);
				curnt = 0;
			}
		}
		return true;
	}
}
