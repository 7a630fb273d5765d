/*
 * Screens a user with five fixed questions before a credit request goes further. init builds the
 * question list and a table of answer rules. The continue command runs
 * validateAndGoToPersonalDetails, which first requires every question to be answered and then
 * checks the rules. Only if all rules pass does it start the after-scoring screen, with the
 * answers joined into one string and the received creditList passed on unchanged.
 */
package net.zenvevik.android.solleno.activity;

import android.util.Pair;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.quaterio.solleno.R;

import java.util.Arrays;
import java.util.List;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.model.ScoringQuestion;
import net.zenvevik.android.bindings.annotations.attach.AttachList;
import net.zenvevik.android.components.Command;
import net.zenvevik.android.utils.DialogUtils;
import net.zenvevik.android.widget.lists.ObservableList;

@EActivity(R.layout._calculator_financiar_scoring)
public class CalculatorFinanciar_PreScoringActivity extends ActivityBaseWhite{

    /**
     * Hands the question list to the list view binding; the field is null until init has run.
     */
    @AttachList(R.id.lstQuestions)
    public ObservableList<ScoringQuestion> getScoringQuestions(){
        return questions;
    }

    /**
     * Received from the starting intent and only forwarded; this class never reads it otherwise.
     */
    @Extra
    String creditList;

    private ObservableList<ScoringQuestion> questions;
    /**
     * Each pair holds a list of question indexes and the answer value that at least one of them
     * must have.
     */
    private List<Pair<List<Integer>,Integer>> expectedAnswerQuestions;


    @AfterViews
    protected void init()
    {
        // initialize questions
        questions = new ObservableList<ScoringQuestion>(
                new ScoringQuestion().setQuestion(getResources().getString(R.string.CalculatorFinanciarSocring_Question1)),
                new ScoringQuestion().setQuestion(getResources().getString(R.string.CalculatorFinanciarSocring_Question2)),
                new ScoringQuestion().setQuestion(getResources().getString(R.string.CalculatorFinanciarSocring_Question3)),
                new ScoringQuestion().setQuestion(getResources().getString(R.string.CalculatorFinanciarSocring_Question4)),
                new ScoringQuestion().setQuestion(getResources().getString(R.string.CalculatorFinanciarSocring_Question5))
                );

        // Rules in order: question 0 must be 1, question 2 must be 1, question 4 must be 0, and at
        // least one of questions 1 or 3 must be 1. For answers 1,0,1,1,0 the last rule passes
        // through question 3, even though question 1 is 0.
        expectedAnswerQuestions = Arrays.asList(
                new Pair<List<Integer>, Integer>(Arrays.asList(0), 1),
                new Pair<List<Integer>, Integer>(Arrays.asList(2), 1),
                new Pair<List<Integer>, Integer>(Arrays.asList(4), 0),
                new Pair<List<Integer>, Integer>(Arrays.asList(1,3), 1)
                );

        attachData();
    }

    private void validateAndGoToPersonalDetails()
    {
        // mandatory questions -> expected predefined answers to proceed further
        int answeredQuestions = 0;
        // An answer of -1 counts as unanswered, so only answers other than -1 are counted.
        for (int i = 0; i < questions.size(); i++)
        {
            if (questions.get(i).getAnswer() != -1)
                answeredQuestions++;
        }

        // Any unanswered question stops here with a prompt, and the rules are not checked at all.
        if (answeredQuestions < questions.size())
        {
            DialogUtils.showYesDialog(this, getResources().getString(R.string.CalculatorFinanciarSocring_PleaseAnswerAll), getResources().getString(R.string.Generic_OK), null);
            return;
        }

        boolean logicPassed = true;
        for (Pair<List<Integer>,Integer> eaq : expectedAnswerQuestions)
        {
            boolean isCorrectAnswer = false;
            // Within one rule the listed questions are alternatives, so one match is enough.
            for(Integer qi : eaq.first){
                if (questions.get(qi).getAnswer() == eaq.second.intValue()) {
                    isCorrectAnswer = true;
                }
            }
            // Across rules it is all-or-nothing: the first failed rule ends the loop and rejects
            // the user.
            if (!isCorrectAnswer)
            {
                logicPassed = false;
                break;
            }
        }

        if (logicPassed == false)
        {
            DialogUtils.showYesDialog(this, getResources().getString(R.string.CalculatorFinanciarSocring_NotApproved), getResources().getString(R.string.Generic_OK), null);
        }
        else
        {
            // Answers are sent in question order separated by "|", for example "1|0|1|1|0", with
            // no separator before the first value.
            StringBuilder toSendForwardBuilder = new StringBuilder();
            for (int i = 0; i < questions.size(); i++){
                if(toSendForwardBuilder.length() > 0)
                    toSendForwardBuilder.append("|");
                toSendForwardBuilder.append(questions.get(i).getAnswer());
            }

            final  String toSendForward = toSendForwardBuilder.toString();
            CalculatorFinanciar_AfterScoring_.intent(this).answers(toSendForward).creditList(creditList).start();
        }

    }

    @Override
    public int getActinobarRightLayoutID()
    {
        return R.layout._actionbar_continue_button;
    }

    @Override
    public void commandDispatched(Command command) {
        // Only the right action-bar button is handled here; it logs the tap and then validates.
        // Every other command goes to the base class.
        if (command.checkName("ACTIONBAR_RIGHT_BUTTON"))
        {
            analyticsUtils.trackUiAction("servicii_financiare_continua");
            validateAndGoToPersonalDetails();
        }
        else super.commandDispatched(command);
    }
}
