/*
 * Models a fill-in-the-blank exercise: the sentence is split into tokens, some marked as word
 * positions, and each token gets a Cell that the screens fill in. In word mode, blank tokens are
 * later replaced by the answers passed to setAnswers, and isCorrect compares each token with its
 * cell. In character mode, blanks sit between all pieces, and the joined answers must appear
 * within the joined cell text. Cells are built only by loadIndices, so only the constructors
 * taking indices produce them.
 */
package com.ralvivex.grammar.model;

import android.util.Log;

import java.util.ArrayList;

public class Exercise {
    public static String TAG = "Solver";

    /**
     * Static, so all exercises share it; every rebuildCells overwrites it with that exercise's
     * blank padding.
     */
    public static String SPACE = " ";

    public static String BLANK = "__________";
    String sentence;
    ArrayList<String> tokens;
    ArrayList<String> choices;
    /**
     * Positions in tokens counted as words; maxTokenLength reads only these, and loadIndices can
     * replace them.
     */
    ArrayList<Integer> wordIndices;
    ArrayList<String> answers;
    ArrayList<Cell> cells;

    public boolean characterMode;

    public Exercise() {
        reordered = false;
        order = new int[0];
    }
    public Exercise(String source, String indices, String choices, boolean characterMode) {
        this(source, indices, characterMode);
        this.choices = new ArrayList<String>();
        // Choices with no letter, digit or listed symbol are taken one character each, e.g. "?!"
        // gives ? and !; otherwise they are split on commas and trimmed, with empty entries
        // dropped, so "a, b ," gives a and b.
        if ( ! isPunctuation(choices) ) {
            String[] snippets = choices.split(",");
            for ( int i = 0; i < snippets.length; i++ ) {
                String cleaned = snippets[i].trim();
                if ( cleaned.length() > 0 ) {
                    this.choices.add(cleaned);
                }
            }
        } else {
            for( int first = 0, last = first + 1;
                 last <= choices.length();
                 first++, last = first + 1)
            {
                String cleaned = choices.substring(first, last);
                this.choices.add(cleaned);
            }
        }
        reordered = false;
    }
    private Exercise(String sentence, String indices, boolean characterMode) {
        this(sentence, characterMode);
        loadIndices(indices, characterMode);
    }
    public Exercise(String sentence, boolean characterMode) {
        reordered = false;
        order = new int[0];
        this.characterMode = characterMode;
        this.sentence = sentence;
        String[] snippet = sentence.split(" ");
        tokens = new ArrayList<String>();
        wordIndices = new ArrayList<Integer>();
        // Character mode puts a blank before the first piece and after every piece, so "ab cd"
        // gives blank, ab, blank, cd, blank.
        if ( characterMode ) {
            tokens.add(BLANK);
            for ( int i = 0; i < snippet.length; i++ ) {
                ArrayList<String> smallerTokens = splitTokens(snippet[i]);
                for ( String eachToken : smallerTokens ) {
                    tokens.add(eachToken);
                    tokens.add(BLANK);
                }
            }
        } else {
            for ( int i = 0; i < snippet.length; i++ ) {
                ArrayList<String> smallerTokens = splitTokens(snippet[i]);
                tokens.addAll(smallerTokens);
            }
        }
        for ( int i = 0; i < tokens.size(); i++ ) {
            String token = tokens.get(i);
            // A token counts as a word if it is longer than one character or is a single letter,
            // digit or listed symbol; the ten-character blank marker therefore counts too.
            if ( token.length() > 1 || "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ.:'<>/_()[]".contains(token)) {
                wordIndices.add(i);
            }
        }
    }
    /**
     * Null indices keep the positions found by the constructor; otherwise entries that fail to
     * parse are skipped, e.g. "1, 3" yields only 1 because " 3" has a space. Cells are rebuilt
     * either way.
     */
    private void loadIndices( String indices, boolean characterMode ) {
        if ( indices != null ) {
            if ( wordIndices != null ) {
                wordIndices.clear();
            } else {
                wordIndices = new ArrayList<Integer>();
            }
            String[] snippet = indices.split(",");
            for ( int i = 0; i < snippet.length; i++ ) {
                Integer index;
                try {
                    index = Integer.valueOf(snippet[i]);
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                    continue;
                }
                if ( index == null ) continue;
                wordIndices.add(index);
            }
        }
        rebuildCells(characterMode);
    }
    private void rebuildCells(boolean characterMode) {
        String padding;
        if ( cells == null ) {
            cells = new ArrayList<Cell>();
        }
        cells.clear();
        for ( String eachToken : tokens ) {
            cells.add(new Cell(eachToken, false));
        }
        padding = "";
        // In word mode the padding has as many spaces as the longest word token, e.g. ten when a
        // blank marker is among them; character mode uses no padding.
        int lengthOfBiggest = maxTokenLength();
        if ( ! this.characterMode ) {
            for ( int i = 0; i < lengthOfBiggest; i++ ) {
                padding += " ";
            }
        }
        SPACE = padding;
        for ( int i = 0; i < tokens.size(); i++ ) {
            Cell cell = cells.get(i);
            // Blank markers become completed cells showing only spaces, which is what isFilled
            // looks for until the user fills them.
            if ( tokens.get(i).equals(BLANK) ) {
                cell.setCompleted(true);
                cell.setPaddedText(padding);
            }
            cells.set(i, cell);
        }
    }
    public static boolean isPunctuation(String itemizedChoices) {
        for ( int first = 0, last = first + 1;
              last <= itemizedChoices.length();
              first++, last = first + 1)
        {
            String cleaned = itemizedChoices.substring(first, last);
            if ( "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ.:'<>/_()[]".contains(cleaned) ) return false;
        }
        return true;
    }
    /**
     * Runs of letters, digits and listed symbols stay together; any other character ends the run
     * and becomes a token of its own, so "well,done" gives well, "," and done.
     */
    public static ArrayList<String> splitTokens(String snippet) {
        ArrayList<String> smallerTokens = new ArrayList<String>();
        int base = 0;
        for ( int first = 0, last = first + 1;
              last <= snippet.length();
              first++, last = first + 1 )
        {
            String cleaned = snippet.substring(first, last);
            if ( "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ.:'<>/_()[]".contains(cleaned) ) continue;
            String div = snippet.substring(base, first).trim();
            if ( first > base ) smallerTokens.add(div);
            smallerTokens.add(cleaned.trim());
            base = first + 1;
        }
        String div = snippet.substring(base, snippet.length()).trim();
        if ( div.length() > 0 ) smallerTokens.add(div);
        return smallerTokens;
    }
    /**
     * Reads tokens at the word positions only, so every index there must lie within tokens.
     */
    public int maxTokenLength() {
        int value = 0;
        for ( Integer eachToken : wordIndices ) {
            int i = eachToken;
            String smallerToken = tokens.get(i);
            if ( value < smallerToken.length() ) value = smallerToken.length();
        }
        return value;
    }
    /**
     * In word mode, the exercise is filled when no completed cell is blank after trimming; in
     * character mode, it is filled as soon as any blank position has text.
     */
    public boolean isFilled() {
        if (! characterMode ) {
            for ( Cell eachCell : cells) {
                if ( eachCell.isCompleted() ) {
                    if (eachCell.toString().trim().equals("")) {
                        return false;
                    }
                }
            }
            return true;
        }
        for( int i = 0; i < tokens.size(); i++ ) {
            String token = tokens.get(i).trim().toLowerCase();
            String cellText = cells.get(i).toString().trim().toLowerCase();
            if ( token.equals(BLANK) ) {
                if ( ! cellText.isEmpty() ) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Word mode needs at least as many comma-separated answers as there are blank tokens, since
     * each answer in turn, with all spaces removed, replaces the next blank; after one call no
     * blanks are left. Character mode just splits the answers on spaces.
     */
    public void setAnswers(String answerString) {
        answers = new ArrayList<String>();
        if (! characterMode ) {
            String[] snippet = answerString.split(",");
            for ( int i = 0; i < snippet.length; i++ ) {
                answers.add(snippet[i].replace(" ", ""));
            }
            int answerIndex = 0;
            for ( int i = 0; i < tokens.size(); i++ ) {
                String eachToken = tokens.get(i);
                if ( eachToken.equals(BLANK) ) {
                    tokens.set(i, answers.get(answerIndex));
                    answerIndex += 1;
                }
            }
        } else {
            String[] snippet = answerString.split(" ");
            for ( int i = 0; i < snippet.length; i++ ) {
                answers.add(snippet[i]);
            }
        }
    }
    /**
     * Word mode matches every token with its cell, ignoring case and spaces. Character mode joins
     * the trimmed cell texts, leaving out any with an inner space, and needs the joined answers
     * inside it; e.g. cells "  to  " and "go" with answer "to" give "togo", which passes.
     */
    public boolean isCorrect() {
        if (! characterMode) {
            try {
                for ( int i = 0; i < tokens.size(); i++ ) {
                    String token = tokens.get(i).trim().toLowerCase().replace(" ", "");
                    String cellText = cells.get(i).toString().trim().toLowerCase().replace(" ", "");
                    if ( ! token.equals(cellText) ) {
                        return false;
                    }
                }
            } catch (IndexOutOfBoundsException ex) {
                Log.e(TAG, ex.getMessage() == null ? "Strange, composed's index is different from completed's one." : ex.getLocalizedMessage());
                return false;
            }

        } else {
            String base = "";
            for ( int i = 0; i < cells.size(); i++ ) {
                String cellText = cells.get(i).toString().trim().toLowerCase();
                if ( ! cellText.contains(" ") ) {
                    base += cellText;
                }
            }
            String altered = "";
            for ( int i = 0; i < answers.size(); i++ ) {
                altered += answers.get(i).trim().toLowerCase();
            }
            if ( ! base.contains(altered) ) return false;
        }
        return true;
    }

    boolean reordered;
    /**
     * When reordered is set, getChoices lists the choices in this index order.
     */
    int order[]; // save re-order positions for choices

    /**
     * A reordered result is trimmed and lowercased; otherwise a new list copying the choices is
     * returned, so changes to it do not reach this exercise.
     */
    public ArrayList<String> getChoices() {
        if ( reordered ) {
            ArrayList<String> orderedChoices = new ArrayList<String>();
            for ( int i = 0; i < order.length; i++ ) {
                int eachOrder = order[i];
                orderedChoices.add(choices.get(eachOrder).trim().toLowerCase());
            }
            return orderedChoices;
        }
        return new ArrayList<String>(choices);
    }

    /**
     * An inner class, so padding reads the owning exercise's mode and longest word length.
     */
    public class Cell {
        private String text;
        private boolean completed;

        public Cell(String text) {
            this.text = text;
            this.completed = false;
        }
        public Cell(String text, boolean completed) {
            this(text);
            this.completed = completed;
        }
        /**
         * Word mode centers the text within the longest word's width, adding half the gap on each
         * side, e.g. "go" with width 10 gets four spaces on each side; character mode adds two
         * spaces on each side.
         */
        public void setPaddedText(String text) {
            String base = "";
            if (! characterMode ) {
                int index = maxTokenLength()
                    - text.length();
                base = text;
                for (int i = 0; i < (index / 2); i++) {
                    base = " " + base + " ";
                }
            } else {
                base = text;
                base = "  " + base + "  ";
            }
            this.text = base;
        }
        public void setCompleted( boolean completed ) {
            this.completed = completed;
        }
        public boolean isCompleted() {
            return this.completed;
        }
        @Override
        public String toString() {
            return text;
        }
    }
    /**
     * Returns the list itself, so cells changed through it are what isFilled and isCorrect read;
     * null if cells were never built.
     */
    public ArrayList<Cell> getCells() {
        return cells;
    }
    /**
     * Zero until setAnswers runs.
     */
    public int getAnswerCount() {
        if (answers == null) return 0;
        else return answers.size();
    }
    @Override
    public String toString() {
        return sentence;
    }
}
