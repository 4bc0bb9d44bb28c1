/*
 * Shows the lessons the user has bookmarked, grouped under their categories in an expandable list,
 * and opens a lesson when one is tapped. onResume calls loadBookmarks every time. It reads
 * categories and their bookmarked lessons from the database, builds a map from category text to
 * lessons, drops categories with none, and switches between the list and an empty-state panel. It
 * then installs a fresh BookmarkAdapter over the category list and the map. Because this reruns on
 * each resume, bookmarks toggled in a lesson screen show up on return.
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
import android.webkit.WebView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvivex.grammar.core.AnalyticsHelper;
import com.ralvivex.grammar.core.DatabaseHelper;
import com.ralvivex.grammar.core.LessonDao;
import com.ralvivex.grammar.model.LayoutConfig;
import com.ralvivex.grammar.model.WordState;
import com.ralvivex.grammar.util.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class BookmarksActivity extends ShareBaseActivity {

  /**
   * Groups are the category list, and children come from the map keyed by each category's text.
   * This relies on every listed category having a map entry, which loadBookmarks arranges by
   * pruning before building the adapter.
   */
  public class BookmarkAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<WordState> categories;
    private HashMap<String, List<LayoutConfig>> lessonsByCategory;

    public BookmarkAdapter(Context context, List<WordState> categories, HashMap<String, List<LayoutConfig>> lessonsByCategory) {
      this.context = context;
      this.categories = categories;
      this.lessonsByCategory = lessonsByCategory;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
      String category = categories.get(groupPosition).text;
      LayoutConfig lesson = lessonsByCategory.get(category).get(childPosition);
      return lesson;
    }

    /**
     * Positions double as ids. hasStableIds returns false, so the list does not expect an id to
     * follow an item across data changes.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
      return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
      final String data = ((LayoutConfig)getChild(groupPosition, childPosition)).title;

      // A row is inflated only when the list offers no recycled view; a recycled row just gets its
      // text replaced.
      if (convertView == null) {
        LayoutInflater inflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.viewalllesson_subadapter, null);
      }

      TextView txtListChild = (TextView) convertView.findViewById(R.id.txt_title);

      txtListChild.setText(data);

      return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
      String category = categories.get(groupPosition).text;
      // The lookup is by category text, so two categories with the same text would share one
      // lesson list.
      int count = lessonsByCategory.get(category).size();
      return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
      return categories.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
      return categories.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
      return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
      WordState group = (WordState) getGroup(groupPosition);
      String headerTitle = group.text;
      // The label picks the header icon file; label "a" loads "mark/a.png" from assets.
      String markId = group.label;
      if (convertView == null) {
        LayoutInflater inflater = (LayoutInflater) this.context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.viewalllesson_adapter, null);
      }

      TextView txtListHeader = (TextView) convertView.findViewById(R.id.txt_cat);
      LinearLayout linList = (LinearLayout) convertView.findViewById(R.id.lin_lessonnum);
      ImageView markImage = (ImageView) convertView.findViewById(R.id.img_mark);

      ImageLoader.loadAsset(context, "mark/" + markId + ".png", markImage);

      txtListHeader.setTypeface(null, Typeface.BOLD);
      txtListHeader.setText(headerTitle);
      // INVISIBLE, unlike GONE, hides the lesson-number area but keeps its space in the header
      // layout.
      linList.setVisibility(View.INVISIBLE);

      return convertView;
    }

    @Override
    public boolean hasStableIds() {
      return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
      return true;
    }
  }

  private ExpandableListView listView;
  private LinearLayout emptyLayout;
  private BookmarkAdapter adapter;
  private List<WordState> categories;
  private HashMap<String, List<LayoutConfig>> lessonsByCategory;

  private void loadBookmarks() {

    SQLiteDatabase database = DatabaseHelper.getInstance(this).getReadableDatabase();

    categories = LessonDao.getAllCategories(database);
    // A new map is built on each call, so lessons that lost their bookmark since the last resume
    // are not carried over.
    lessonsByCategory = new HashMap<String, List<LayoutConfig>>();
    for (int i = 0; i < categories.size(); ++i) {
      WordState category = categories.get(i);
      List<LayoutConfig> lessons = LessonDao.getBookmarkedLessons(database, category.text);
      // A category with a null or empty result gets no map entry.
      if ((lessons == null) || (lessons.size() == 0)) {
        continue;
      }
      lessonsByCategory.put(category.text, lessons);
    }
    // Drop categories without bookmarked lessons
    for (int i = categories.size() - 1; i >= 0; --i) {
      // Because the loop runs from the end, remove(i) shifts only entries already checked. With
      // three categories where the first and last are empty, index 2 is removed first, then index
      // 0, and the middle one is kept.
      String category = categories.get(i).text;
      List<LayoutConfig> lessons = LessonDao.getBookmarkedLessons(database, category);
      if (lessons.isEmpty()) {
        categories.remove(i);
      }
    }

    // With no categories left, the list is hidden and the empty panel shows a bundled HTML note in
    // a WebView.
    if (categories.isEmpty()) {
      listView.setVisibility(View.GONE);
      emptyLayout.setVisibility(View.VISIBLE);

      WebView textView = (WebView) findViewById(R.id.wv_comment);
      String url = "file:///android_asset/bookmark_comment.html";
      textView.loadUrl(url);
    } else {
      listView.setVisibility(View.VISIBLE);
      emptyLayout.setVisibility(View.GONE);
    }

    // The adapter and click listener are rebuilt on each resume. The listener reads the categories
    // and lessonsByCategory fields at click time, and these point at the lists built just above.
    adapter = new BookmarkAdapter(this, categories, lessonsByCategory);
    listView.setAdapter(adapter);
    listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
      @Override
      public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        WordState category = categories.get(groupPosition);
        List<LayoutConfig> lessons = lessonsByCategory.get(category.text);
        LayoutConfig lesson = lessons.get(childPosition);

        // The extras hand the lesson to LessonActivity. The keys do not follow the field names:
        // lesson.id goes under tag_lesson_quizid and levelOrder under tag_lesson_id, and
        // LessonActivity reads them back under the same keys.
        Intent intent = new Intent(BookmarksActivity.this, LessonActivity.class);
        intent.putExtra("tag_lesson_category", lesson.category);
        intent.putExtra("tag_lesson_title", lesson.title);
        intent.putExtra("tag_lesson_content", lesson.lessonText);
        intent.putExtra("tag_lesson_quizid", lesson.id);
        intent.putExtra("tag_lesson_id", lesson.levelOrder);
        intent.putExtra("tag_lesson_bookmark", lesson.bookmark);
        intent.putExtra("tag_lesson_pointx", lesson.pointX);
        startActivity(intent);
        // Returning false reports the click as not consumed by this listener.
        return false;
      }
    });
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_bookmarks);

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setTitle(R.string.bookmarks);
    }

    // Only the views are looked up here. The data load waits for onResume, which the lifecycle
    // runs after onCreate, so listView and emptyLayout are already set when loadBookmarks uses
    // them.
    listView = (ExpandableListView) findViewById(R.id.list_lesson);
    emptyLayout = (LinearLayout) findViewById(R.id.ll_description);

    AnalyticsHelper.logViewItem(this.getApplication(), "Bookmark Screen");
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // The toolbar home button just finishes this screen.
    if (id == android.R.id.home) {
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onResume() {
    super.onResume();
    loadBookmarks();
  }
}
