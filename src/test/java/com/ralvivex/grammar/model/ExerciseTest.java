/*
 * Pins down how Exercise splits a sentence into tokens and cells and how it judges answers. In
 * word mode a run of underscores is one BLANK. In character mode a BLANK sits before, between and
 * after the words. Cells are filled through setPaddedText, setAnswers gives the comma-separated
 * key, and isCorrect compares the cells with it by position. Plain JUnit, with no Android runtime.
 */
package com.ralvivex.grammar.model;

import static com.ralvivex.grammar.model.Exercise.BLANK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

/** Exercise's tokens, cells, filling and judging in word mode and in character mode. */
public class ExerciseTest {

    /**
     * Two runs of ten underscores, each one blank. The comma and question mark are split off as
     * tokens, while "don't" stays one word.
     */
    private static final String SENTENCE = "Three __________ play with two __________, don't they?";

    private static String cell(Exercise e, int i) {
        return e.getCells().get(i).toString();
    }

    @Test
    public void wordModeTokensCellsAndJudging() {
        // Spaces around the items are trimmed and the empty item between the two commas is
        // dropped, which leaves three choices.
        Exercise e = new Exercise(SENTENCE, null, "children, dogs,,childs", false);
        assertEquals(Arrays.asList("Three", BLANK, "play", "with", "two", BLANK, ",", "don't", "they", "?"), e.tokens);
        assertEquals(Arrays.asList("children", "dogs", "childs"), e.getChoices());
        // Blanks are completed cells padded to the longest word (the blank itself); words keep their text.
        assertTrue(e.getCells().get(1).isCompleted());
        assertEquals("          ", cell(e, 1));
        assertFalse(e.getCells().get(0).isCompleted());
        assertEquals("Three", cell(e, 0));
        assertFalse(e.isFilled());

        e.getCells().get(1).setPaddedText("Children");
        // "Children" has 8 letters in a cell 10 wide, so one space goes on each side: 1 + 8 + 1.
        assertEquals(" Children ", cell(e, 1));
        // One of two blanks filled is not enough for isFilled.
        assertFalse(e.isFilled());
        e.getCells().get(5).setPaddedText("dogs");
        assertTrue(e.isFilled());
        e.setAnswers("children, dogs");
        // "Children" in the cell still matches "children" in the key, so the comparison ignores
        // case.
        assertEquals(2, e.getAnswerCount());
        assertTrue(e.isCorrect());

        // The right words in the wrong blanks fail, because answers are matched by position.
        Exercise swapped = new Exercise(SENTENCE, null, "children,dogs", false);
        swapped.getCells().get(1).setPaddedText("dogs");
        swapped.getCells().get(5).setPaddedText("children");
        swapped.setAnswers("children,dogs");
        assertFalse(swapped.isCorrect());

        // A blank left empty is judged wrong; fewer answers than blanks cannot be set.
        Exercise missing = new Exercise(SENTENCE, null, "children,dogs", false);
        missing.getCells().get(1).setPaddedText("children");
        missing.setAnswers("children,dogs");
        assertFalse(missing.isCorrect());
        try {
            new Exercise(SENTENCE, null, "children,dogs", false).setAnswers("children");
            fail();
        } catch (IndexOutOfBoundsException expected) {
        }

        // An empty choice string gives no choices.
        assertEquals(Collections.emptyList(), new Exercise("One m__ came.", null, "", false).getChoices());
    }

    @Test
    public void characterModeTokensCellsAndJudging() {
        Exercise e = new Exercise("Yes I have a pen.", null, ",?!", true);
        // In character mode "pen." keeps its period as part of the word.
        assertEquals(Arrays.asList(BLANK, "Yes", BLANK, "I", BLANK, "have", BLANK, "a", BLANK, "pen.", BLANK), e.tokens);
        assertEquals(Arrays.asList(",", "?", "!"), e.getChoices());
        assertTrue(e.getCells().get(0).isCompleted());
        // Four spaces, the length of the longest tokens here, "have" and "pen.".
        assertEquals("    ", cell(e, 0));
        assertFalse(e.isFilled());

        e.getCells().get(2).setPaddedText(",");
        // A comma in a width of 4 leaves 3 spaces to share, and each side gets two, so the padded
        // text is 5 long.
        assertEquals("  ,  ", cell(e, 2));
        // In character mode one filled cell is enough for isFilled, unlike word mode, where every
        // blank needed a word.
        assertTrue(e.isFilled());
        e.setAnswers("Yes, I have a pen.");
        // 5 answers come from a key of five words, while the sentence has six blanks.
        assertEquals(5, e.getAnswerCount());
        assertTrue(e.isCorrect());

        Exercise misplaced = new Exercise("Yes I have a pen.", null, ",?!", true);
        misplaced.getCells().get(4).setPaddedText(",");
        misplaced.setAnswers("Yes, I have a pen.");
        // A comma after "I" instead of after "Yes" is wrong: where the punctuation goes is judged,
        // not only that it is there.
        assertFalse(misplaced.isCorrect());

        // A one-letter word before punctuation stays a token of its own.
        assertEquals(Arrays.asList(BLANK, "I", BLANK, ",", BLANK), new Exercise("I,", null, ",?!", true).tokens);
    }
}
