package com.ralvivex.grammar.model;

/**
 * Holder of public fields; no value here is set or checked.
 */
public class LayoutConfig {

    public int columns;
    public float letterSpacing;
    public float lineSpacing;
    public float scale;
    public float weight;
    public int maxLines;
    public String title;
    public String caption;
    public String subtitle;
    public int spacing;
    public int rows;

}
