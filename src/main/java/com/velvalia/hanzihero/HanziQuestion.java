/*
 * A question with display text and an expected answer that tracks its progress on two separate
 * tracks. The isMatch flag passed to show and commit chooses which track changes: stateInLive when
 * true, state when false. Substitute text set by changeToFakeInfo replaces both the shown info and
 * the answer used for checking until clearFakeInfo. A separate waiting flag marks a question as
 * awaiting a selection.
 */
package com.velvalia.hanzihero;

import android.text.TextUtils;

public class HanziQuestion {
    
    public static final int STATE_UNUSED = 0;
    public static final int STATE_SHOWING = 1;
    public static final int STATE_WRONG_ANWSER = 2;
    public static final int STATE_CORRECT_ANWSER = 3;

    private int id;
    private String info;
    private String anwser;
    private int state = STATE_UNUSED;
    private int stateInLive =STATE_UNUSED;
    
    private String infoInstead = null;  // 代替原来info的显示
    private String answerInstead = null;  // 代替原来答案用于判断有无正确
    
    private boolean waittingFlag;

    public HanziQuestion() {
    }

    public HanziQuestion(int id, String name, String value) {
        this.id = id;
        info = name;
        anwser = value;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getInfo() {
        return info;
    }

    /**
     * 优先获取替代info
     */
    public String getPriorityInfo() {
        // An empty substitute also falls back to info, because the check is isEmpty rather than
        // only null.
        return TextUtils.isEmpty(infoInstead) ? info : infoInstead;
    }

    public void setInfo(String name) {
        info = name;
    }

    public String getAnwser() {
        return anwser;
    }

    public void setAnwser(String value) {
        anwser = value;
    }

    public void reset() {
        // Only the state track is reset; stateInLive keeps its value until setStateInLive or
        // another isMatch=true call changes it.
        state = STATE_UNUSED;
    }

    public void show(boolean isMatch) {
        if (isMatch) {
            stateInLive = STATE_SHOWING;
        } else {
            state = STATE_SHOWING;
        }
    }

    private void wrongAnwser(boolean isMatch) {
        if (isMatch) {
            stateInLive = STATE_WRONG_ANWSER;
        } else {
            state = STATE_WRONG_ANWSER;
        }
    }

    private void correctAnwser(boolean isMatch) {
        if (isMatch) {
            stateInLive = STATE_CORRECT_ANWSER;
        } else {
            state = STATE_CORRECT_ANWSER;
        }
    }

    public void clearWaittingFlag() {
        waittingFlag = false;
    }

    public void waittingForSelection() {
        waittingFlag = true;
    }

    public boolean isWaittingFlag() {
        return waittingFlag;
    }

    public int getState() {
        return state;
    }
    
    public int getStateInLive() {
        return stateInLive;
    }

    public void setStateInLive(int stateInLive) {
        this.stateInLive = stateInLive;
    }

    public int commitAnwserAndReturnResult(String anwser, boolean isMatch) {
        // The substitute answer is chosen whenever it is non-null, even if it is empty, which is
        // unlike getPriorityInfo.
        if (answerInstead != null) {
            if (answerInstead.equals(anwser)) {
                correctAnwser(isMatch);
            } else {
                wrongAnwser(isMatch);
            }
        } else {
            // The match is exact and case-sensitive; with anwser "山", committing "山" with isMatch
            // false sets state to STATE_CORRECT_ANWSER and returns 3.
            if (this.anwser.equals(anwser)) {
                correctAnwser(isMatch);
            } else {
                wrongAnwser(isMatch);
            }
        }

        // The result comes from the track that was just updated.
        return isMatch ? stateInLive : state;
    }

    /**
     * 问题/选项切换为替代内容
     */
    public void changeToFakeInfo(String showText, String keyText) {
        infoInstead = showText;
        answerInstead = keyText;
    }

    /**
     * 清除原来替换的info
     */
    public void clearFakeInfo() {
        infoInstead = null;
        answerInstead = null;
    }

    /**
     * Copies id, texts and both state tracks; the substitute texts and the waiting flag are not
     * copied and keep their current values in the target.
     */
    public void clone(HanziQuestion from) {
        this.id = from.id;
        this.info = from.info;
        this.anwser = from.anwser;
        this.state = from.state;
        this.stateInLive = from.stateInLive;
    }
}
