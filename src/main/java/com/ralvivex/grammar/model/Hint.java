package com.ralvivex.grammar.model;

/**
 * One level: its number and description from the level table, and the score and maximum score
 * the screens sum from its lessons. Counters start at zero and the text empty.
 */
public class Hint {

    public int score = 0;
    public String description = "";
    public int level = 0;
    public int maxScore = 0;

}
