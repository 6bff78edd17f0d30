/*
 * Base dialog with an optional image name and two parallel lists, where line i's text is in
 * dialogTexts and its speaker code in dialogOwners. Callers must add text and owner together to
 * keep the indexes aligned.
 */
package com.velvalia.dialog;

import java.util.ArrayList;

public class MyDialog {
    public static final int DIALOG_OWNER_ME = 0;
    public static final int DIALOG_OWNER_YOU = 1;
    
    private String imageName;
    private ArrayList<String> dialogTexts = new ArrayList<String>();
    private ArrayList<Integer> dialogOwners = new ArrayList<Integer>();
    
    public String getImageName() {
        return imageName;
    }
    public void setImageName(String imageName) {
        this.imageName = imageName;
    }
    /**
     * Returns the live list, so changes made by callers change this dialog.
     */
    public ArrayList<String> getDialogTexts() {
        return dialogTexts;
    }
    public void addDialogText(String dialogText) {
        this.dialogTexts.add(dialogText);
    }
    public ArrayList<Integer> getDialogOwners() {
        return dialogOwners;
    }
    public void addDialogOwner(int dialogOwner) {
        this.dialogOwners.add(Integer.valueOf(dialogOwner));
    }
}
