package com.ralvivex.grammar.model;

/**
 * One lesson row, with fields in the lesson table's column order; LessonDao fills them all.
 */
public class LayoutConfig {

    public int id;
    public int level;
    public int levelOrder;
    public float pointX;
    public String category;
    public String title;
    public String lessonText;
    public float mark;
    public int bookmark;
    public float totalPoint;
    public float quiz1Point;

}
