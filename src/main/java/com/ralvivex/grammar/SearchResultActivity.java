/*
 * Shows the lessons that match a search text, grouped under their categories in an expandable
 * list. onCreate reads the text from the launching intent and finds the views. loadLessons then
 * queries the database, maps each category's text to its matching lessons, drops categories with
 * no match and installs a new SearchResultAdapter over the list and the map. The adapter and the
 * click listener index the same list and map, so group positions and map keys have to stay in
 * step. loadLessons runs again on every resume, replacing the list, the map and the adapter.
 */
package com.ralvivex.grammar;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvivex.grammar.model.LayoutConfig;
import com.ralvivex.grammar.model.WordState;
import com.ralvivex.grammar.core.AnalyticsHelper;
import com.ralvivex.grammar.core.DatabaseHelper;
import com.ralvivex.grammar.core.LessonDao;
import com.ralvivex.grammar.util.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchResultActivity extends ShareBaseActivity {

	private ExpandableListView listView;
	private LinearLayout emptyLayout;
	private SearchResultAdapter adapter;
	/**
	 * Gives the group order, and each entry's text is the key into lessonsByCategory; after
	 * loadLessons only categories with at least one matching lesson remain.
	 */
	private List<WordState> categories;
	/**
	 * Holds keys only for categories with matches, so a lookup for a shown group always finds a
	 * list.
	 */
	private HashMap<String, List<LayoutConfig>> lessonsByCategory;

	private String searchText;

	/**
	 * Holds the activity's list and map by reference, so group N is categories.get(N) and its
	 * children are the map entry stored under that category's text.
	 */
	public class SearchResultAdapter extends BaseExpandableListAdapter
	{
	    private Context context;
	    private List<WordState> categories; // header titles
	    private HashMap<String, List<LayoutConfig>> lessonsByCategory; // child data in format of header title, child title

	    public SearchResultAdapter(Context context,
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
	        // Looks lessons up by category text, so two categories with the same text would share
	        // whichever list was put last.
	        return this.lessonsByCategory.get(this.categories.get(groupPosition).text)
	                .get(childPosititon);
	    }

	    @Override
	    public long getChildId(int groupPosition, int childPosition)
	    {
	        // Uses plain positions as ids; because hasStableIds returns false, the list does not
	        // treat them as lasting identities.
	        return childPosition;
	    }

	    @Override
	    public View getChildView(int groupPosition, final int childPosition,
	            boolean isLastChild, View convertView, ViewGroup parent)
	    {
			LayoutConfig childItem = (LayoutConfig) getChild(groupPosition, childPosition);
			String txtText = childItem.title;

			// Recycles rows: it inflates only when no old view is passed in, but sets the title on
			// every call so a reused row never keeps a stale title.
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
	        // Relies on every shown category having a map entry, which loadLessons ensures by
	        // removing categories without matches.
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
			TextView txtCat;
			LinearLayout linNum;
			ImageView imgMark;
	        if (convertView == null) {
	            LayoutInflater infalInflater = (LayoutInflater) this.context
	                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(R.layout.viewalllesson_adapter, null);
	        }

			txtCat = (TextView) convertView.findViewById(R.id.txt_cat);
			txtCat.setTypeface(null, Typeface.BOLD);
			txtCat.setText(txtText);

			linNum = (LinearLayout) convertView.findViewById(R.id.lin_lessonnum);
			// Hides the lesson-number box but keeps its space (INVISIBLE, not GONE), because this
			// screen shows no category number.
			linNum.setVisibility(View.INVISIBLE);
			imgMark = (ImageView) convertView.findViewById(R.id.img_mark);
			// Builds the asset path from the label, for example label "x" gives "mark/x.png"; the
			// loading itself is left to ImageLoader.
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

	/**
	 * Returns a new list of the lessons whose category equals the category text exactly, including
	 * case, in search-result order. It is empty, never null, when nothing matches.
	 */
	private List<LayoutConfig> filterLessons(List<LayoutConfig> lessons, String category) {
		List<LayoutConfig> catLessons = new ArrayList<LayoutConfig>();

		for(int j = 0; j < lessons.size(); j ++) {
			LayoutConfig lesson = lessons.get(j);

			if(!lesson.category.equals(category))
				continue;

			catLessons.add(lesson);
		}

		return catLessons;
	}
	
	private void loadLessons()
	{
		// Uses one database handle for both the category query and the text search.
		SQLiteDatabase db = DatabaseHelper.getInstance(this).getReadableDatabase();
		this.categories = LessonDao.getAllCategories(db);
		List<LayoutConfig> lessons = LessonDao.searchLessons(db, this.searchText);

		// Creates a fresh map on each call, so results from an earlier run never linger.
		this.lessonsByCategory = new HashMap<String, List<LayoutConfig>>();
		for(int i = 0; i < this.categories.size(); i ++) {
			WordState category = this.categories.get(i);
			List<LayoutConfig> catLessons = this.filterLessons(lessons, category.text);
			// Stores only non-empty results, which keeps the map's key set equal to the categories
			// kept by the loop below.
			if(catLessons != null && catLessons.size() != 0) {
				this.lessonsByCategory.put(category.text, catLessons);
			}
		}

		// filter this.categories
		for(int i = this.categories.size() - 1; i >= 0; i --) {
			// Walks backwards so that a removal never shifts entries not yet checked: with [A, B,
			// C] and B empty, i=2 keeps C, i=1 removes B leaving [A, C], and i=0 keeps A.
			List<LayoutConfig> catLessons = this.filterLessons(lessons, this.categories.get(i).text);
			if(catLessons.isEmpty())
				this.categories.remove(i);
		}

		// Hides the list and shows the empty-result layout when no category matched, and does the
		// reverse otherwise, so a reload can switch between the two.
		if(this.categories.isEmpty()) {
			this.listView.setVisibility(View.GONE);
			this.emptyLayout.setVisibility(View.VISIBLE);
		} else {
			this.listView.setVisibility(View.VISIBLE);
			this.emptyLayout.setVisibility(View.GONE);
		}

		this.adapter = new SearchResultAdapter(this,
        		this.categories,
        		this.lessonsByCategory);

        this.listView.setAdapter(this.adapter);
        this.listView.setOnChildClickListener( new ExpandableListView.OnChildClickListener() {
			
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {

				// Maps the tapped positions back through the same list and map the adapter draws
				// from, so they resolve to the row that was tapped.
				WordState headerState = SearchResultActivity.this.categories.get(groupPosition);
				List<LayoutConfig> catLessons = SearchResultActivity.this.lessonsByCategory.get(headerState.text);
				LayoutConfig lesson = catLessons.get(childPosition);

				Intent i = new Intent(SearchResultActivity.this, LessonActivity.class);      			
				// These are the extras LessonActivity receives.
				i.putExtra("tag_lesson_category", lesson.category);
				i.putExtra("tag_lesson_title", lesson.title);
				i.putExtra ("tag_lesson_content", lesson.lessonText);
				// Key names do not follow the fields one to one: tag_lesson_quizid carries id,
				// while tag_lesson_id carries levelOrder.
				i.putExtra("tag_lesson_quizid", lesson.id);
				i.putExtra("tag_lesson_id", lesson.levelOrder);
				i.putExtra("tag_lesson_bookmark", lesson.bookmark);
				i.putExtra("tag_lesson_pointx", lesson.pointX);
				startActivity(i);
				// Returns false to leave the click unconsumed, so ExpandableListView's own
				// handling still runs after the lesson screen starts.
				return false;
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Goes through ShareBaseActivity.setContentView, which styles the action bar right after
		// the layout is set; the title below only changes the text.
		setContentView(R.layout.activity_searchresults);

		ActionBar actionbar = getSupportActionBar();
		if (actionbar != null) {
			actionbar.setTitle(R.string.search_result);
		}

		Intent intent = getIntent();
		// Reads the search text before loadLessons passes it to the search query; getStringExtra
		// returns null if the extra is absent.
		this.searchText = intent.getStringExtra("tag_search_text");

		this.listView = (ExpandableListView) findViewById(R.id.list_lesson);
		// Finds both views before loadLessons, which toggles their visibility and sets the list's
		// adapter.
		this.emptyLayout = (LinearLayout) findViewById(R.id.ll_description);
		
		// Loads here and again in onResume, which follows onCreate, so a first start runs the
		// queries twice; each run fully replaces the list, the map and the adapter.
		this.loadLessons();

		AnalyticsHelper.logViewItem(this.getApplication(), "Search Result Screen");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Closes this screen on the Up button; every other item, including share, falls through to
		// ShareBaseActivity.
		if (id == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Rebuilds the results from the current database contents whenever the screen comes back,
		// for example after a lesson closes.
		this.loadLessons();
	}
}
