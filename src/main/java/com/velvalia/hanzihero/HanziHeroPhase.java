/*
 * Groups question sets under a phase id and offers lookup by set id.
 */
package com.velvalia.hanzihero;

import java.util.ArrayList;
import java.util.List;

public class HanziHeroPhase {

    private int id;
    private List<HanziQuestionSet> questionSetList = new ArrayList<HanziQuestionSet>();

    public void addQuestionSet(HanziQuestionSet set) {
        questionSetList.add(set);
    }

    public void clear() {
        questionSetList.clear();
    }

    /**
     * 通过ID找Set
     */
    public HanziQuestionSet getSetByID(int id) {
        // Linear search returning the first set whose id matches, or null when none does.
        for (HanziQuestionSet set : questionSetList) {
            if (set.getId() == id) {
                return set;
            }
        }

        return null;
    }

    public int getCount() {
        // The list is created at construction and never replaced, so this is its size; an empty
        // phase gives 0.
        return questionSetList == null ? 0 : questionSetList.size();
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

}
