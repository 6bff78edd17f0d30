/*
 * Dialog tied to a map number, taken from StageNumber or End elements.
 */
package com.velvalia.dialog;

public class MapDialog extends MyDialog {
    private int mapNumber;

    public int getMapNumber() {
        return mapNumber;
    }

    public void setMapNumber(int mapNumber) {
        this.mapNumber = mapNumber;
    }
}
