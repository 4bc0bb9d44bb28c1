/*
 * Lists every level with its summed points, and offers a search box. A tapped level opens
 * LessonChildActivity and a search opens SearchResultActivity. On each resume, loadLevels reads
 * the levels, reads each level's lessons to total mark and totalPoint into the level's score and
 * maxScore, and hands the list to a new adapter. The search box reacts only to the keyboard's
 * search action. It sends the typed text as an extra and then clears itself.
 */
package com.ralvivex.grammar;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvivex.grammar.model.Hint;
import com.ralvivex.grammar.model.LayoutConfig;
import com.ralvivex.grammar.core.AnalyticsHelper;
import com.ralvivex.grammar.core.DatabaseHelper;
import com.ralvivex.grammar.core.LessonDao;

import java.util.List;

public class LessonMainActivity extends ShareBaseActivity {
    /**
     * Filled by loadLevels on each resume. Its Hint objects carry the score and maxScore the
     * adapter displays.
     */
    private List<Hint> levels;
    private LevelAdapter adapter;
    private ListView levelList;
    private EditText searchEdit;

    /**
     * Open search
     */
    private void openSearch(String text) {
        Intent intent = new Intent(this, SearchResultActivity.class);
        intent.putExtra("tag_search_text", text);
        startActivity(intent);
    }

    /**
     * Load the levels with their points into the list
     */
    private void loadLevels() {
        SQLiteDatabase db = DatabaseHelper.getInstance(this).getWritableDatabase();
        // The adapter is created before the null check. When getLevels returns null, this adapter
        // is dropped and the list keeps whatever adapter it had before.
        this.adapter = new LevelAdapter(this);
        this.levels = LessonDao.getLevels(db);
        if (levels == null) {
            return;
        }

        // Sum up the points and maximum points of each level
        for (int i = 0; i < levels.size(); ++i) {
            Hint level = levels.get(i);
            List<LayoutConfig> lessons = LessonDao.getLessonsByLevel(db, level.level);
            // The marks are summed as floats and rounded only once at the end: 2.4 and 3.3 give
            // 5.7, which shows as 6.
            float score = 0.0f;
            double mScore = 0.0;
            for (int j = 0; j < lessons.size(); ++j)
            {
                LayoutConfig lesson = lessons.get(j);
                score += lesson.mark;
                mScore += lesson.totalPoint;
            }
            level.score = Math.round(score);
            // Math.round on a double returns a long, hence the cast to int. A totalPoint sum of
            // 9.6 becomes 10.
            level.maxScore = (int)Math.round(mScore);
        }

        // The adapter reads these Hint objects directly, so the totals must be written before it
        // is attached.
        adapter.setLevels(this.levels);
        levelList.setAdapter(adapter);
        levelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                Intent intent = new Intent(LessonMainActivity.this, LessonChildActivity.class);
                // Sends pos + 1 rather than level.level, so level N must sit at row N-1 of the list
                // from getLevels.
                intent.putExtra("tag_level_index", pos + 1);
                startActivity(intent);
            }
        });
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lesson_main_layout);
        

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            Resources res = getResources();
            Bitmap bm = BitmapFactory.decodeResource(res, R.mipmap.back_title);
            actionBar.setBackgroundDrawable(new BitmapDrawable(res, bm));
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(R.string.lessons_by_level);
        }

        levelList = (ListView)findViewById(R.id.list_lesson);
        searchEdit = (EditText)findViewById(R.id.edit_search);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action is consumed. Returning false for any other action leaves
				// it to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		            String text = searchEdit.getText().toString();
		            openSearch(text);
		            // The box is cleared after the search screen is started, so it is empty when
		            // the user returns.
		            searchEdit.setText("");
		            return true;
				}
		        return false;
			}
        });
        
        AnalyticsHelper.logViewItem(getApplication(), "Lesson Main Screen");
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up button in the action bar closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The totals are recomputed every time the screen comes back, so marks earned in a lesson
        // show up here.
        loadLevels();
    }

    /*
     * Adapters
     */
    public class LevelAdapter extends BaseAdapter {
        private List<Hint> levels;
        private LayoutInflater inflater;
        Context context;
        /**
         * A single shared holder, reassigned at the start of each getView call.
         */
        private ViewHolder holder;

        public void setLevels(List<Hint> levels) {
            this.levels = levels;
        }

        public LevelAdapter(Context c) {
            inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            context = c;
        }

        @Override
        public int getCount() {
            if (levels == null) {
                return 0;
            }
            return levels.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the Hint. Click handling uses the position alone.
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
            if (convertView == null) {
                holder = new ViewHolder();

                v = inflater.inflate(R.layout.lesson_main_adapter, null);	
            } else {
                holder = (ViewHolder) v.getTag();
            }
            // Child views are looked up on every call and the holder is stored back as the row's
            // tag.
            if (holder != null) {	
                holder.numberText = (TextView)v.findViewById(R.id.txt_id);
                holder.levelText = (TextView)v.findViewById(R.id.txt_level);
                holder.descriptionText = (TextView)v.findViewById(R.id.txt_description);
                holder.statusText = (TextView)v.findViewById(R.id.txt_status);

                v.setTag(holder);
            }

            Hint dataItem = levels.get(position);
            // %02d pads to two digits: position 0 shows "01" and position 11 shows "12".
            String number = String.format("%02d", position + 1);
            String level = "LEVEL " + dataItem.level;
            String description = dataItem.description;
            // Shows something like "6/10", from the score and maxScore set in loadLevels.
            String status = dataItem.score + "/" + dataItem.maxScore;

            holder.numberText.setText(number);
            holder.levelText.setText(level);
            // description must be non-null, because toLowerCase is called on it directly.
            holder.descriptionText.setText(description.toLowerCase());
            holder.statusText.setText(status);

            return v;
        }

        public class ViewHolder {
            TextView numberText;
            TextView levelText;
            TextView descriptionText;
            TextView statusText;
        }
    }
}
