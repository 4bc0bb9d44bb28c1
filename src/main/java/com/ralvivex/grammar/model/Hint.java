package com.ralvivex.grammar.model;

/**
 * Holder whose counters start at zero and text empty.
 */
public class Hint {

    public int score = 0;
    public String hintText = "";
    public int hintsUsed = 0;
    public int maxHints = 0;

}
