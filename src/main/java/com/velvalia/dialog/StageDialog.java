/*
 * Dialog tied to a stage number, taken from a Level element.
 */
package com.velvalia.dialog;

public class StageDialog extends MyDialog {
    private int stageNumber;

    public int getStageNumber() {
        return stageNumber;
    }

    public void setStageNumber(int stageNumber) {
        this.stageNumber = stageNumber;
    }
}
