/*
 * Lists every lesson grouped by category in an expandable list, with a search box that hands its
 * text to SearchResultActivity. onCreate wires the search field, the list view and the
 * interstitial manager. loadLessons, run from onResume, fetches each category's lessons into a map
 * keyed by category text and installs a new CategoryAdapter over the list and the map. Tapping a
 * lesson opens LessonActivity directly when ads are removed, or otherwise after an interstitial;
 * openLesson maps the tapped positions back through the same list and map the adapter draws from.
 */
package com.ralvivex.grammar;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivex.grammar.ads.InterstitialAdManager;
import com.ralvivex.grammar.model.LayoutConfig;
import com.ralvivex.grammar.model.WordState;
import com.ralvivex.grammar.core.AnalyticsHelper;
import com.ralvivex.grammar.core.DatabaseHelper;
import com.ralvivex.grammar.core.LessonDao;
import com.ralvivex.grammar.util.AdGate;
import com.ralvivex.grammar.util.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class ViewAllLessonActivity extends ShareBaseActivity {

	private EditText searchEdit;
	private ExpandableListView listView;
	private CategoryAdapter adapter;
	private List<WordState> categories;
	/**
	 * Keyed by category text; loadLessons puts whatever LessonDao returns for every category, so
	 * each category has an entry.
	 */
	private HashMap<String, List<LayoutConfig>> lessonsByCategory;
	/**
	 * Created in onCreate, which runs before onResume fills the list, so it exists before the
	 * first lesson tap.
	 */
	private InterstitialAdManager interstitial;

	/**
	 * Unlike the search-result adapter, shows each category's number in its header, and lists
	 * every category, not only those with matches.
	 */
	public class CategoryAdapter extends BaseExpandableListAdapter
	{
	    private Context context;
	    private List<WordState> categories; // header titles
	    private HashMap<String, List<LayoutConfig>> lessonsByCategory; // child data in format of header title, child title

	    public CategoryAdapter(Context context,
								List<WordState> categories,
								HashMap<String, List<LayoutConfig>> lessonsByCategory) {
			super();
			this.context = context;
			this.categories = categories;
			this.lessonsByCategory = lessonsByCategory;
		}

		@Override
	    public Object getChild(int groupPosition, int childPosititon)
	    {
	        // Looks lessons up by category text, so categories with duplicate texts would share
	        // the entry that was put last.
	        return this.lessonsByCategory.get(this.categories.get(groupPosition).text)
	                .get(childPosititon);
	    }

	    @Override
	    public long getChildId(int groupPosition, int childPosition)
	    {
	        return childPosition;
	    }

	    @Override
	    public View getChildView(int groupPosition, final int childPosition,
	            boolean isLastChild, View convertView, ViewGroup parent)
	    {
			LayoutConfig childItem = (LayoutConfig) getChild(groupPosition, childPosition);
			String txtText = childItem.title;

			// Inflates only when no recycled view is passed in; the title is rewritten on every
			// call, so reused rows stay correct.
			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) this.context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(R.layout.viewalllesson_subadapter, null);
			}

			TextView txtTitle =  (TextView) convertView.findViewById(R.id.txt_title);
			txtTitle.setText(txtText);

	        return convertView;
	    }

	    @Override
	    public int getChildrenCount(int groupPosition)
	    {
	        // Uses the size of the list stored for that category, so an empty list gives a header
	        // with no children.
	        return this.lessonsByCategory.get(this.categories.get(groupPosition).text).size();
	    }

	    @Override
	    public Object getGroup(int groupPosition)
	    {
	        return this.categories.get(groupPosition);
	    }

	    @Override
	    public int getGroupCount()
	    {
	        return this.categories.size();
	    }

	    @Override
	    public long getGroupId(int groupPosition)
	    {
	        return groupPosition;
	    }

	    @Override
	    public View getGroupView(int groupPosition, boolean isExpanded,
	            View convertView, ViewGroup parent)
	    {
	        WordState headerState = (WordState) getGroup(groupPosition);
	        String txtText = headerState.text;
			String mark = headerState.label;
			// Pads the number to two digits: 3 gives "03", 12 stays "12", and 123 keeps all three
			// digits.
			String lessonNum = String.format("%02d", headerState.number);
	        TextView txtLessonNum;
			TextView txtCat;
			ImageView imgMark;
	        if (convertView == null) {
	            LayoutInflater infalInflater = (LayoutInflater) this.context
	                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(R.layout.viewalllesson_adapter, null);
	        }

			txtCat = (TextView) convertView.findViewById(R.id.txt_cat);
			txtCat.setTypeface(null, Typeface.BOLD);
			txtCat.setText(txtText);

			txtLessonNum = (TextView) convertView.findViewById(R.id.txt_lessonnum);
			txtLessonNum.setText(lessonNum);
			imgMark = (ImageView) convertView.findViewById(R.id.img_mark);
			// Builds the asset path from the label, for example label "x" gives "mark/x.png".
			ImageLoader.loadAsset(this.context, "mark/" + mark + ".png", imgMark);
			return convertView;
	    }

	    @Override
	    public boolean hasStableIds()
	    {
	        return false;
	    }

	    @Override
	    public boolean isChildSelectable(int arg0, int arg1)
	    {
	        return true;
	    }
	}

	private void openLesson(int groupPosition, int childPosition)
	{
		WordState headerState = this.categories.get(groupPosition);
		List<LayoutConfig> catLessons = this.lessonsByCategory.get(headerState.text);
		// Indexes the same list and map the adapter was built from, so the positions resolve to
		// the row that was tapped.
		LayoutConfig lesson = catLessons.get(childPosition);

		Intent i = new Intent(this, LessonActivity.class);
		i.putExtra("tag_lesson_category", lesson.category);
		i.putExtra("tag_lesson_title", lesson.title);
		i.putExtra ("tag_lesson_content", lesson.lessonText);
		// Key names do not follow the fields one to one: tag_lesson_quizid carries id, while
		// tag_lesson_id carries levelOrder.
		i.putExtra("tag_lesson_quizid", lesson.id);
		i.putExtra("tag_lesson_id", lesson.levelOrder);
		i.putExtra("tag_lesson_bookmark", lesson.bookmark);
		i.putExtra("tag_lesson_pointx", lesson.pointX);
		this.startActivity(i);
	}

	private void openSearch(String text)
	{
		Intent intent = new Intent(this, SearchResultActivity.class);
		// Sends the text under tag_search_text, the key SearchResultActivity reads in its
		// onCreate.
		intent.putExtra("tag_search_text", text);
		this.startActivity(intent);
	}

	private void loadLessons()
	{
		SQLiteDatabase db = DatabaseHelper.getInstance(this).getReadableDatabase();
		this.categories = LessonDao.getAllCategories(db);

		// Creates a fresh map on each load, replacing the one the previous adapter used.
		this.lessonsByCategory = new HashMap<String, List<LayoutConfig>>();
		for(int i = 0; i < this.categories.size(); i ++) {
			WordState category = this.categories.get(i);
			// Runs one query per category and stores the result without filtering, so every
			// category appears as a group.
			List<LayoutConfig> catLessons = LessonDao.getLessonsByCategory(db, category.text);

			this.lessonsByCategory.put(category.text, catLessons);
		}

		this.adapter = new CategoryAdapter(this,
    		this.categories,
    		this.lessonsByCategory);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnChildClickListener( new ExpandableListView.OnChildClickListener() {
			
			public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition,
					final int childPosition, long id) {
				// Lets AdGate.isAdRemoved decide; on the ad path, openLesson waits until the
				// interstitial manager runs the callback, with the positions captured as final.
				if(AdGate.isAdRemoved()) {
					ViewAllLessonActivity.this.openLesson(groupPosition, childPosition);
				} else {
					// the lesson opens once the interstitial is done
					ViewAllLessonActivity.this.interstitial.showAd(new Runnable() {

						@Override
						public void run()
						{
							ViewAllLessonActivity.this.openLesson(groupPosition, childPosition);
						}
					});
				}


				// Returns false to leave the click unconsumed, so the list's default handling
				// still runs.
				return false;
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Goes through ShareBaseActivity.setContentView, which styles the action bar before the
		// title is set below.
		this.setContentView(R.layout.viewalllesson_layout);

		ActionBar actionbar = getSupportActionBar();
		if (actionbar != null) {
			actionbar.setTitle(R.string.viewalllessons);
		}

		this.searchEdit = (EditText) this.findViewById(R.id.edit_search);
		this.searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Launches a search only for the keyboard's search action and returns true to mark
				// it handled; other actions return false and get default handling.
				if(actionId == EditorInfo.IME_ACTION_SEARCH) {
					String text = ViewAllLessonActivity.this.searchEdit.getText().toString();
					ViewAllLessonActivity.this.openSearch(text);
					// Clears the field after launching, so it is empty when the user comes back.
					ViewAllLessonActivity.this.searchEdit.setText("");
					
					return true;
				}
				
				return false;
			}
		});
		// Finds the list here, but loadLessons only fills it in onResume.
		this.listView = (ExpandableListView) findViewById(R.id.list_lesson);

		this.interstitial = new InterstitialAdManager(this);

		AnalyticsHelper.logViewItem(this.getApplication(), "All Lesson Screen");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Loads here rather than in onCreate, so the list is built on first display and rebuilt
		// each time the screen returns, for example after a lesson or a search.
		this.loadLessons();
	}
}
