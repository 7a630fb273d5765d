/*
 * Robolectric tests of CalculatorFinanciarScoringList, a view given an ObservableList of
 * ScoringQuestion objects and drawn as one child row per question. The setup attaches two
 * questions and lays the list out at a fixed size so its rows exist as children. Tests then click
 * a row's yes or no area and read the answer back from the ScoringQuestion objects: -1 for
 * unanswered, 1 for yes, 0 for no.
 */
package net.zenvevik.android.solleno.usercontrols;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.quaterio.solleno.R;

import net.zenvevik.android.solleno.model.ScoringQuestion;
import net.zenvevik.android.widget.lists.ObservableList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The pre-scoring questions of the financial calculator: tapping Da / Nu on a row records the
 * answer (1 / 0) and marks the chosen label.
 */
@RunWith(RobolectricTestRunner.class)
public class CalculatorFinanciarScoringListTest {

    private CalculatorFinanciarScoringList list;
    /**
     * Kept so answers can be read straight from the model objects the list was given.
     */
    private ScoringQuestion first, second;

    @Before
    public void showQuestions() {
        Context context = RuntimeEnvironment.getApplication();
        list = new CalculatorFinanciarScoringList(context, null);
        first = new ScoringQuestion().setQuestion("Ai varsta intre 18 si 65 de ani?");
        second = new ScoringQuestion().setQuestion("Ai domiciliul in Romania?");
        list.attachData(new ObservableList<ScoringQuestion>(first, second));
        layOut();
    }

    /**
     * Rows become children only after a measure and layout pass; exact specs of 480 × 1600 make
     * the size fixed and leave room for both rows.
     */
    private void layOut() {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
    }

    private View row(int position) {
        // Child index equals the question's position because every row fits on screen.
        return list.getChildAt(position);
    }

    @Test
    public void rowsAreNumberedAndUnanswered() {
        assertEquals(2, list.getChildCount());
        // Numbering starts at 1, so the second row shows "2".
        assertEquals("2", ((TextView) row(1).findViewById(R.id.scoring_item_number_tv)).getText().toString());
        assertEquals("Ai domiciliul in Romania?", ((TextView) row(1).findViewById(R.id.scoring_item_question_tv)).getText().toString());
        assertEquals(-1, first.getAnswer());
    }

    @Test
    public void tappingYesOrNoRecordsTheAnswerAndMarksTheLabel() {
        row(0).findViewById(R.id.scoring_item_yes_ll).performClick();
        row(1).findViewById(R.id.scoring_item_no_ll).performClick();
        // Laying out again lets the rows redraw with the new label colours before they are read.
        layOut();

        assertEquals(1, first.getAnswer());
        assertEquals(0, second.getAnswer());
        TextView firstYes = (TextView) list.getChildAt(0).findViewById(R.id.scoring_item_yes_tv);
        TextView firstNo = (TextView) list.getChildAt(0).findViewById(R.id.scoring_item_no_tv);
        // The chosen label takes the dark green colour, the other the grey.
        assertEquals(Color.parseColor("#24532e"), firstYes.getCurrentTextColor());
        assertEquals(Color.parseColor("#a3a3a3"), firstNo.getCurrentTextColor());

        // Answering again replaces the earlier answer instead of keeping the first.
        list.getChildAt(0).findViewById(R.id.scoring_item_no_ll).performClick();
        assertEquals(0, first.getAnswer());
    }
}
