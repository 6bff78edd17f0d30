/*
 * Holds one process-wide list of question sets behind a lazily created singleton; addSet appends
 * and clear empties it, and the same list lasts as long as the instance.
 */
package com.velvalia.hanzihero;

import java.util.ArrayList;
import java.util.List;

public class HanziQuestionSetMgr {

    private static HanziQuestionSetMgr instance = null;

    public static HanziQuestionSetMgr instance() {
        if (instance == null) {
            instance = new HanziQuestionSetMgr();
        }

        return instance;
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
        questionSetList.clear();
    }
}
