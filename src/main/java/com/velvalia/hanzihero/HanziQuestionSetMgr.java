package com.velvalia.hanzihero;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide holder of question sets, created on first instance() call.
 */
public class HanziQuestionSetMgr {

    private static HanziQuestionSetMgr inctance = null;

    public static HanziQuestionSetMgr instance() {
        if (inctance == null) {
            inctance = new HanziQuestionSetMgr();
        }

        return inctance;
    }

    private List<HanziQuestionSet> questionSetList;

    private HanziQuestionSetMgr() {
        questionSetList = new ArrayList<HanziQuestionSet>();
    }

    public void addSet(HanziQuestionSet set) {
        questionSetList.add(set);
    }

    /**
     * 清除所有
     */
    public void clear() {
        // Empties the list. The sets themselves are not cleared.
        questionSetList.clear();
    }
}
