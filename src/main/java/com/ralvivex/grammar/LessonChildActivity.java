/*
 * Shows the lessons of one level, chosen by the "tag_level_index" extra, as a list of rows with a
 * number, category, title and point badge, and opens a tapped lesson in LessonActivity. onCreate
 * reads the level, finds the list view and builds one interstitial ad manager. onResume reloads
 * the lessons from the database every time, so values written while another screen was in front
 * are picked up. A row click opens the lesson directly when AdGate reports ads removed; otherwise
 * it shows the interstitial first and opens the lesson from its callback. The activity and the
 * adapter hold the same list, so a click position indexes the lesson shown in that row.
 */
package com.ralvivex.grammar;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvivex.grammar.ads.InterstitialAdManager;
import com.ralvivex.grammar.model.LayoutConfig;
import com.ralvivex.grammar.core.AnalyticsHelper;
import com.ralvivex.grammar.core.DatabaseHelper;
import com.ralvivex.grammar.core.LessonDao;
import com.ralvivex.grammar.util.AdGate;
import com.ralvivex.grammar.widget.PointBadgeView;

import java.util.List;

public class LessonChildActivity extends ShareBaseActivity {
    /**
     * Set only by loadLessons. The same instance is handed to the adapter, so openLesson can index
     * it with a row position.
     */
    private List<LayoutConfig> lessons;
    private LessonChildAdapter adapter;
    private ListView listView;
    private InterstitialAdManager interstitialAd;
    /**
     * Stays 0 until onCreate overwrites it, and getIntExtra also yields 0 when the extra is
     * absent.
     */
    private int levelIndex = 0;

    /**
     * Open lesson
     */
    private void openLesson(int position) {
        // The position must be a valid index. It comes from a click on a row built from this same
        // list.
        LayoutConfig lessonData = lessons.get(position);
        Intent intent = new Intent(this, LessonActivity.class);
        intent.putExtra("tag_lesson_category", lessonData.category);
        intent.putExtra("tag_lesson_title", lessonData.title);
        intent.putExtra("tag_lesson_content", lessonData.lessonText);
        // The quiz id goes under "tag_lesson_quizid", while "tag_lesson_id" carries levelOrder
        // rather than id.
        intent.putExtra("tag_lesson_quizid", lessonData.id);
        intent.putExtra("tag_lesson_id", lessonData.levelOrder);
        intent.putExtra("tag_lesson_bookmark", lessonData.bookmark);
        intent.putExtra("tag_lesson_pointx", lessonData.pointX);

        startActivity(intent);
    }

    /**
     * Load the lessons of the level into the list
     */
    private void loadLessons() {
        SQLiteDatabase db = DatabaseHelper.getInstance(this).getWritableDatabase();
        // Looks the lessons up by the level number that came in the intent extra.
        List<LayoutConfig> loaded = LessonDao.getLessonsByLevel(db, levelIndex);
        // On null, the adapter, click listener and lessons from an earlier resume, if any, stay in
        // place.
        if (loaded == null) {
            return;
        }
        this.lessons = loaded;

        // A fresh adapter on each successful load replaces the previous one, so the list is
        // rebuilt from the newly read rows.
        this.adapter = new LessonChildAdapter(this);
        adapter.setLessons(this.lessons);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int pos, long id) {
                // pos is final so the anonymous Runnable can capture it. On the ad path the lesson
                // opens only when showAd runs that Runnable.
                if (AdGate.isAdRemoved()) {
                    openLesson(pos);
                } else {
                    interstitialAd.showAd(new Runnable() {
                        @Override
                        public void run() {
                            openLesson(pos);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lesson_child_layout);
        

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.lessons_by_level);
        }

        Intent intent = getIntent();
        // Must be read before onResume, because loadLessons queries with it and onCreate always
        // runs first.
        levelIndex = intent.getIntExtra("tag_level_index", 0);
        // Also needed before the first loadLessons, which sets the adapter and click listener on
        // this view.
        listView = (ListView)findViewById(R.id.list_lesson);
        
        // Created once here and reused by every click listener that loadLessons sets up on later
        // resumes.
        this.interstitialAd = new InterstitialAdManager(this);
        
        AnalyticsHelper.logViewItem(getApplication(), "Lesson Child Screen");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The action bar's home button closes this screen and returns to the one below it.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate refreshes marks and bookmarks each time the user
        // comes back from a lesson.
        loadLessons();
    }

    /*
     * Adapters
     */
    public class LessonChildAdapter extends BaseAdapter {
        /**
         * Null until setLessons is called. getCount then reports 0 rows, so getView is not asked
         * for any.
         */
        private List<LayoutConfig> lessons;
        private LayoutInflater inflater;
        Context context;
        /**
         * A single holder field shared by all rows. Each getView call reassigns it before use, so
         * it never carries a row from an earlier call.
         */
        private ViewHolder holder;

        public void setLessons(List<LayoutConfig> lessons) {
            this.lessons = lessons;
        }

        public LessonChildAdapter(Context c) {
            inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            context = c;
        }

        @Override
        public int getCount() {
            if (lessons == null) {
                return 0;
            }
            return lessons.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the LayoutConfig. Code that needs the lesson
            // indexes the list itself.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView,
                ViewGroup parent) {
            View v = convertView;
            // A new row is inflated with a new holder. A recycled row reuses the holder stored in
            // its tag.
            if (convertView == null) {
                holder = new ViewHolder();

                v = inflater.inflate(R.layout.lesson_child_adapter, null);	
            } else {
                holder = (ViewHolder) v.getTag();
            }
            // The child views are looked up again on every call, recycled rows included, and the
            // holder is stored back as the row's tag.
            if (holder != null) {	
                holder.idText = (TextView)v.findViewById(R.id.txt_id);
                holder.categoryText = (TextView)v.findViewById(R.id.txt_cat);
                holder.titleText = (TextView)v.findViewById(R.id.txt_title);
                holder.pointBadge = (PointBadgeView)v.findViewById(R.id.pbv_point);

                v.setTag(holder);
            }

            LayoutConfig dataItem = lessons.get(position);

            // A 1-based row number, not the lesson id: position 0 shows "1".
            String id = String.format("%d", position + 1);
            String category = dataItem.category;
            String title = dataItem.title;
            // Math.round rounds the float mark to the nearest whole number, with halves going up:
            // 6.5 shows "7".
            String point = String.valueOf(Math.round(dataItem.mark));
            // A recycled row may still have the badge hidden
            holder.pointBadge.setVisibility(View.VISIBLE);
            // A totalPoint of zero skips the percentage, so the badge stays visible with no
            // background.
            holder.pointBadge.setBackgroundDrawable(null);
            if (dataItem.totalPoint != 0.0f) {
            	// Example: mark 7 of totalPoint 10 gives 70, which picks image 2. Below 60 hides
            	// the badge, 60 to 74 uses 2, 75 to 89 uses 1, and 90 and above uses 0.
            	int pointPercent = Math.round(dataItem.mark * 100.0f / dataItem.totalPoint);
            	if (pointPercent < 60) {
                	holder.pointBadge.setVisibility(View.INVISIBLE);
            	} else if (pointPercent < 75) {
                	holder.pointBadge.setBackgroundImg(2);
            	} else if (pointPercent < 90) {
                	holder.pointBadge.setBackgroundImg(1);
            	} else {
                	holder.pointBadge.setBackgroundImg(0);
            	}
            }

            // The texts are set after the visibility and background resets, so every row, new or
            // recycled, ends with its own values.
            holder.idText.setText(id);
            holder.categoryText.setText(category);
            holder.titleText.setText(title);
            holder.pointBadge.setPoint(point);

            return v;
        }

        public class ViewHolder {
            TextView categoryText;
            TextView idText;
            TextView titleText;
            PointBadgeView pointBadge;
        }
    }
}
