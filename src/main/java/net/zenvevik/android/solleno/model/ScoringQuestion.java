package net.zenvevik.android.solleno.model;

import net.zenvevik.android.components.NotifyPropertyChange;
import net.zenvevik.android.components.PropertyChangeListener;
import net.zenvevik.android.helpers.components.PropertyChangedHelper;

/**
 * A yes/no question of the financing pre-scoring. The answer is 1 for yes, 0 for no and -1 while
 * unanswered; a new answer is reported as the "answer" property change, so its row rebinds.
 */
public class ScoringQuestion implements NotifyPropertyChange {

    private final PropertyChangedHelper propertyChangedHelper = new PropertyChangedHelper(this);

    private String question;
    private int answer = -1;

    public String getQuestion() {
        return question;
    }

    public ScoringQuestion setQuestion(String question) {
        this.question = question;
        return this;
    }

    public int getAnswer() {
        return answer;
    }

    public void setAnswer(int answer) {
        int oldAnswer = this.answer;
        this.answer = answer;
        propertyChangedHelper.firePropertyChanged("answer", oldAnswer, answer);
    }

    @Override
    public void addListener(PropertyChangeListener listener) {
        propertyChangedHelper.addListener(listener);
    }

    @Override
    public void removeListener(PropertyChangeListener listener) {
        propertyChangedHelper.removeListener(listener);
    }
}
