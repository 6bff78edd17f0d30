/*
 * An ordered list of HanziQuestion under a set id, with lookup by question id, a bulk reset of
 * each question's state track and a deep copy.
 */
package com.velvalia.hanzihero;

import java.util.ArrayList;
import java.util.List;

public class HanziQuestionSet {
    public static final int QUESTION_COUNT_PER_SET = 13;

    private int id;
    private List<HanziQuestion> questionList = new ArrayList<HanziQuestion>();

    public void addQuestion(HanziQuestion question) {
        questionList.add(question);
    }

    /**
     * 清除所有数据
     */
    public void clear() {
        questionList.clear();
    }

    /**
     * 通过ID找Question
     */
    public HanziQuestion getQuestionByID(int id) {
        // Linear search returning the first question with a matching id, or null when none does.
        for (HanziQuestion question : questionList) {
            if (question.getId() == id) {
                return question;
            }
        }

        return null;
    }

    /**
     * 重置所有Question
     */
    public void reset() {
        for (HanziQuestion question : questionList) {
            question.reset();
        }
    }

    public int getCount() {
        return questionList == null ? 0 : questionList.size();
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * 从from复制一份一样的值
     */
    public void clone(HanziQuestionSet from) {
        // The target's own questions are dropped first, so the copy replaces them rather than
        // adding to them.
        questionList.clear();
        id = from.id;
        for (int i = 0; i < from.getCount(); i++) {
            // Looks up ids 0 to count-1, so the source's question ids must be exactly that range;
            // with 13 questions it needs ids 0 to 12, since a missing id gives null and the clone
            // call then throws.
            HanziQuestion srcQue = from.getQuestionByID(i);
            // Each question is a new object, so later state changes on the copy leave the source
            // unchanged.
            HanziQuestion thisQue = new HanziQuestion();
            thisQue.clone(srcQue);
            questionList.add(thisQue);
        }
    }
}
