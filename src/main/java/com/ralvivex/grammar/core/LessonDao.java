/*
 * Reads and writes the lesson, level, quiz and alllesson tables with raw SQL on a database the
 * caller opens, mapping rows by column position into model objects. Every reader walks its cursor
 * from the first row to the last and closes it. An empty result gives an empty list, or null for
 * the single-lesson lookup. All lesson readers share one column order, 0 through 10, so a schema
 * change must be mirrored in each of them. Updates find lessons by levelorder and quiz rows by
 * lessonid and number.
 */
package com.ralvivex.grammar.core;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvivex.grammar.model.Hint;
import com.ralvivex.grammar.model.LayoutConfig;
import com.ralvivex.grammar.model.QuizItem;
import com.ralvivex.grammar.model.WordState;

import java.util.ArrayList;
import java.util.List;

public class LessonDao {

    /**
     * Column 0 of level is not read; description comes from column 1 and the level number from
     * column 2.
     */
    public static List<Hint> getLevels(SQLiteDatabase db) {
        Cursor c = db.rawQuery("SELECT * FROM level", null);
        List<Hint> list= new ArrayList<Hint>();
        if(c.moveToFirst()){
            do {
                Hint level = new Hint();
                level.description = c.getString (1);
                level.level = c.getInt(2);

                list.add(level);
            } while (c.moveToNext());
        }
        c.close();

        return list;
    }

    /**
     * The level number is concatenated into the SQL, and with no ORDER BY the rows come back in
     * whatever order SQLite returns.
     */
    public static List<LayoutConfig> getLessonsByLevel(SQLiteDatabase db, int level) {
        Cursor c = db.rawQuery("SELECT * FROM lesson WHERE level = " + level, null);

        List<LayoutConfig> list = new ArrayList<LayoutConfig>();
        if (c.moveToFirst()) {
            do {
                LayoutConfig lesson = new LayoutConfig();
                lesson.id = c.getInt(0);
                lesson.level = c.getInt(1);
                lesson.levelOrder = c.getInt(2);
                lesson.pointX = c.getFloat(3);
                lesson.category = c.getString(4);
                lesson.title = c.getString(5);
                lesson.lessonText = c.getString(6);
                lesson.mark = c.getFloat(7);
                lesson.bookmark = c.getInt(8);
                lesson.totalPoint = c.getFloat(9);
                lesson.quiz1Point = c.getFloat(10);

                list.add(lesson);
            } while (c.moveToNext());
        }
        c.close();

        return list;
    }

    /**
     * Matches the category exactly through a bound argument. String.valueOf turns a null category
     * into the text null, not a null binding.
     */
    public static List<LayoutConfig> getLessonsByCategory(SQLiteDatabase db, String category) {
        Cursor c = db.rawQuery("SELECT * FROM lesson WHERE cat = ?", new String[]{String.valueOf(category)});

        List<LayoutConfig> list = new ArrayList<LayoutConfig>();
        if (c.moveToFirst()) {
            do {
                LayoutConfig lesson = new LayoutConfig();
                lesson.id = c.getInt(0);
                lesson.level = c.getInt(1);
                lesson.levelOrder = c.getInt(2);
                lesson.pointX = c.getFloat(3);
                lesson.category = c.getString(4);
                lesson.title = c.getString(5);
                lesson.lessonText = c.getString(6);
                lesson.mark = c.getFloat(7);
                lesson.bookmark = c.getInt(8);
                lesson.totalPoint = c.getFloat(9);
                lesson.quiz1Point = c.getFloat(10);

                list.add(lesson);
            } while (c.moveToNext());
        }
        c.close();

        return list;
    }


    /**
     * The float is written in Java's decimal form, so 0.75f becomes 0.75.
     */
    public static void updateMark(SQLiteDatabase db, int levelOrder, float mark) {
        db.execSQL("UPDATE lesson SET mark = " + mark + " WHERE levelorder = \"" + levelOrder + "\"");
    }

    /**
     * Both scores are set in one statement, so they change together on every lesson row that
     * shares this levelorder.
     */
    public static void updateScores(SQLiteDatabase db, int levelOrder, float totalPoint, float quiz1Point) {
        db.execSQL("UPDATE lesson SET total_point = " + totalPoint + ", quiz1_point = " + quiz1Point + " WHERE levelorder = \"" + levelOrder + "\"");
    }

    public static void updateBookmark(SQLiteDatabase db, int levelOrder, int bookmark) {
        db.execSQL("UPDATE lesson SET bookmark = \"" + bookmark + "\" WHERE levelorder = \"" + levelOrder + "\"");
    }

    /**
     * quizPart 0 writes mark1; any other value writes mark2.
     */
    public static void updateQuizMark(SQLiteDatabase db, int quizPart, int lessonid, int number, float mark) {
        if (quizPart == 0) {
            db.execSQL("UPDATE quiz SET mark1 = " + mark + " WHERE lessonid = \"" + lessonid + "\" AND number = \"" + number + "\"");
        } else {
            db.execSQL("UPDATE quiz SET mark2 = " + mark + " WHERE lessonid = \"" + lessonid + "\" AND number = \"" + number + "\"");
        }
    }

    public static List<WordState> getAllCategories(SQLiteDatabase db) {

        // alllesson supplies the name in column 0 and the icon label in column 2. The lesson
        // count is recomputed with one extra query per category.
        Cursor c = db.rawQuery("SELECT * FROM alllesson", null);
        List<WordState> list = new ArrayList<WordState>();

        if (c.moveToFirst()) {
            do {
                WordState category = new WordState();
                category.text = c.getString(0);
                category.number = countLessons(db, category.text);
                category.label = c.getString(2);

                list.add(category);
            } while (c.moveToNext());
        }
        c.close();

        return list;
    }

    /**
     * Only rows whose bookmark equals exactly 1 count as bookmarked; other nonzero values are left
     * out.
     */
    public static List<LayoutConfig> getBookmarkedLessons(SQLiteDatabase db, String category) {
        Cursor c = db.rawQuery("SELECT * FROM lesson WHERE cat = ? AND bookmark = 1", new String[]{String.valueOf(category)});

        List<LayoutConfig> list = new ArrayList<LayoutConfig>();
        if (c.moveToFirst()) {
            do {
                LayoutConfig lesson = new LayoutConfig();
                lesson.id = c.getInt(0);
                lesson.level = c.getInt(1);
                lesson.levelOrder = c.getInt(2);
                lesson.pointX = c.getFloat(3);
                lesson.category = c.getString(4);
                lesson.title = c.getString(5);
                lesson.lessonText = c.getString(6);
                lesson.mark = c.getFloat(7);
                lesson.bookmark = c.getInt(8);
                lesson.totalPoint = c.getFloat(9);
                lesson.quiz1Point = c.getFloat(10);

                list.add(lesson);
            } while (c.moveToNext());
        }
        c.close();

        return list;
    }

    /**
     * When several rows share the levelorder, each pass replaces lesson, so the last row wins; no
     * match returns null.
     */
    public  static LayoutConfig getLessonByOrder(SQLiteDatabase db, int levelOrder) {

        LayoutConfig lesson = null;
        Cursor c = db.rawQuery("SELECT * FROM lesson WHERE levelorder = " + levelOrder, null);
        if (c.moveToFirst()) {
            do {
                lesson = new LayoutConfig();

                lesson.id = c.getInt(0);
                lesson.level = c.getInt(1);
                lesson.levelOrder = c.getInt(2);
                lesson.pointX = c.getFloat(3);
                lesson.category = c.getString(4);
                lesson.title = c.getString(5);
                lesson.lessonText = c.getString(6);
                lesson.mark = c.getFloat(7);
                lesson.bookmark = c.getInt(8);
                lesson.totalPoint = c.getFloat(9);
                lesson.quiz1Point = c.getFloat(10);
            } while (c.moveToNext());
        }
        c.close();

        return lesson;
    }

    /**
     * The keyword is wrapped in percent signs and bound three times, so % or _ inside it act as
     * wildcards. SQLite's LIKE ignores case for ASCII letters by default, and an empty keyword
     * matches every row where cat, title or lessontext is not null.
     */
    public static List<LayoutConfig> searchLessons(SQLiteDatabase db, String keyword) {
        String pattern = "%" + keyword + "%";
        Cursor c = db.rawQuery("SELECT * FROM lesson WHERE cat LIKE ? OR title LIKE ? OR lessontext LIKE ?", new String[]{pattern, pattern, pattern});

        List<LayoutConfig> list = new ArrayList<LayoutConfig>();
        if (c.moveToFirst()) {
            do {
                LayoutConfig lesson = new LayoutConfig();
                lesson.id = c.getInt(0);
                lesson.level = c.getInt(1);
                lesson.levelOrder = c.getInt(2);
                lesson.pointX = c.getFloat(3);
                lesson.category = c.getString(4);
                lesson.title = c.getString(5);
                lesson.lessonText = c.getString(6);
                lesson.mark = c.getFloat(7);
                lesson.bookmark = c.getInt(8);
                lesson.totalPoint = c.getFloat(9);
                lesson.quiz1Point = c.getFloat(10);

                list.add(lesson);
            } while (c.moveToNext());
        }
        c.close();

        return list;
    }

    /**
     * Column 0 of quiz is not read. Columns 1 to 14 hold the lesson id, the number, two quiz parts
     * of five fields each (type, instruction, question, choices, answer) and the two marks.
     */
    public static  List<QuizItem> getQuizzes(SQLiteDatabase db, int lessonid) {
        Cursor c = db.rawQuery("SELECT * FROM quiz WHERE lessonid = " + lessonid, null);

        List<QuizItem> list = new ArrayList<QuizItem>();
        if (c.moveToFirst()) {
            do {
                QuizItem quiz = new QuizItem();

                quiz.lessonId = c.getInt(1);
                quiz.number = c.getInt(2);
                quiz.firstQuizType = c.getInt(3);
                quiz.firstInstruction = c.getString(4);
                quiz.firstQuestion = c.getString(5);
                quiz.firstChoices = c.getString(6);
                quiz.firstAnswer = c.getString(7);
                quiz.secondQuizType = c.getInt(8);
                quiz.secondInstruction = c.getString(9);
                quiz.secondQuestion = c.getString(10);
                quiz.secondChoices = c.getString(11);
                quiz.secondAnswer = c.getString(12);
                quiz.mark1 = c.getFloat(13);
                quiz.mark2 = c.getFloat(14);

                list.add(quiz);
            } while (c.moveToNext());
        }
        c.close();

        return list;
    }

    /**
     * Counts by stepping the cursor over every matching row; a category with no lessons gives 0.
     */
    public static int countLessons(SQLiteDatabase db, String cat) {
        int itemcount = 0;
        Cursor c = db.rawQuery("SELECT * FROM lesson WHERE cat = ?", new String[]{String.valueOf(cat)});
        if(c.moveToFirst()){
            do {
                itemcount++;
            } while (c.moveToNext());
        }
        c.close();

        return itemcount;
    }
}
