/*
 * Holds a text, a number and a label, starting empty and zero.
 */
package com.ralvivex.grammar.model;

public class WordState {

    public String text = "";
    public int number = 0;
    public String label = "";

}
