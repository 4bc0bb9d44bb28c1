/*
 * Holds one quiz row as plain public fields with no behaviour: the first* fields serve the first
 * pass and the second* fields the second. QuizBaseActivity sums mark1, or mark1 plus mark2, over a
 * lesson's items to get the lesson's mark.
 */
package com.ralvivex.grammar.model;

/**
 * One quiz row: the lesson it belongs to, its 1-based number, and a question for each of the two
 * passes, with the marks earned in each.
 */
public class QuizItem {

    public int lessonId;
    public int number;
    public int firstQuizType;
    public String firstInstruction;
    public String firstQuestion;
    public String firstChoices;
    public String firstAnswer;
    public int secondQuizType;
    public String secondInstruction;
    public String secondQuestion;
    public String secondChoices;
    public String secondAnswer;
    public float mark1;
    public float mark2;

}
