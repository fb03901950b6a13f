// Stand-in for com.luminous.pick's multiple image picker (action luminous.ACTION_MULTIPLE_PICK): lists the image files
// of MediaStore.Images, the user ticks several and 确定 returns RESULT_OK with their paths as the String[] extra "all_path".
package com.luminous.pick;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

public class CustomGalleryActivity extends Activity {
	private final List<String> paths = new ArrayList<String>();
	private ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media._ID + " DESC");
		if (c != null) {
			while (c.moveToNext()) paths.add(c.getString(0));
			c.close();
		}
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xFFFFFFFF);
		list = new ListView(this);
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// Rows show only each file's path as text, unlike the library's thumbnail grid; the
		// launching intent's action is never read, so every launch works as a multiple pick.
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, paths));
		root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		Button ok = new Button(this);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				List<String> chosen = new ArrayList<String>();
				SparseBooleanArray checked = list.getCheckedItemPositions();
				for (int i = 0; i < paths.size(); i++) if (checked.get(i)) chosen.add(paths.get(i));
				setResult(RESULT_OK, new Intent().putExtra("all_path", chosen.toArray(new String[0])));
				finish();
			}
		});
		root.addView(ok, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(root);
	}
}
