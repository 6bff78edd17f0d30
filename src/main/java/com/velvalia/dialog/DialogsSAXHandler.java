/*
 * Parses dialog XML into three lists: stage dialogs opened by Level, map-begin dialogs opened by
 * StageNumber and map-end dialogs opened by End. Each element's text is buffered between
 * startElement and endElement and handled when the element closes. The opening elements create a
 * dialog and record their kind in curParsing. Later Image, We and You elements then fill the most
 * recently created dialog of that kind.
 */
package com.velvalia.dialog;

import android.text.TextUtils;

import com.velvalia.Utils.Tools;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DialogsSAXHandler extends DefaultHandler {
    private final String TAG_LEVEL = "Level";
    private final String TAG_MAP_BEGIN = "StageNumber";
    private final String TAG_MAP_END = "End";
    private final String TAG_IMAGE = "Image";
    private final String TAG_ME = "We";
    private final String TAG_YOU = "You";
    
    private ArrayList<StageDialog> stageDialogs;
    private ArrayList<MapDialog> mapBeginDialogs;
    private ArrayList<MapDialog> mapEndDialogs;
    private String curTag;
    /**
     * Which list the latest opening element added to, so that content elements know which dialog
     * to fill.
     */
    private String curParsing;
    /**
     * The parser may hand one element's text over in several characters() calls; it is gathered
     * here and read whole at the element's end.
     */
    private StringBuilder curText = new StringBuilder();
    
    public DialogsSAXHandler() {
        
    }

    public ArrayList<StageDialog> getStageDialogs() {
        return stageDialogs;
    }

    public ArrayList<MapDialog> getMapBeginDialogs() {
        return mapBeginDialogs;
    }

    public ArrayList<MapDialog> getMapEndDialogs() {
        return mapEndDialogs;
    }
    
    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        
        stageDialogs = new ArrayList<StageDialog>();
        mapBeginDialogs = new ArrayList<MapDialog>();
        mapEndDialogs = new ArrayList<MapDialog>();
    }
    
    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }
    
    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        
        // qName can be empty depending on the parser's namespace settings, so localName is the
        // fallback.
        curTag = !TextUtils.isEmpty(qName)? qName : localName;
        // Clearing the buffer keeps text from an earlier element, or whitespace between elements,
        // out of this one.
        curText.setLength(0);
    }
    
    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);
        
        // endElement sets curTag to null, so an enclosing element that closes right after its
        // child is skipped rather than handled a second time.
        if (curTag != null) {
            String content = curText.toString();
            // trim SAXParser symbol
            content = Tools.trimEnterSymbol(content);
            content = Tools.trimSpaceSymbol(content);
            content = Tools.trimTabSymbol(content);
            
            // Whitespace-only text is dropped, so wrapper elements with only indentation add
            // nothing.
            if (!TextUtils.isEmpty(content)) {
                if (TAG_LEVEL.equals(curTag)) {
                    StageDialog sd = new StageDialog();
                    // The element text must be an integer; otherwise parseInt throws
                    // NumberFormatException and the parse stops.
                    sd.setStageNumber(Integer.parseInt(content));
                    stageDialogs.add(sd);
                    curParsing = TAG_LEVEL;
                } else if (TAG_MAP_BEGIN.equals(curTag)) {
                    MapDialog md = new MapDialog();
                    md.setMapNumber(Integer.parseInt(content));
                    mapBeginDialogs.add(md);
                    curParsing = TAG_MAP_BEGIN;
                } else if (TAG_MAP_END.equals(curTag)) {
                    MapDialog md = new MapDialog();
                    md.setMapNumber(Integer.parseInt(content));
                    mapEndDialogs.add(md);
                    curParsing = TAG_MAP_END;
                } else {
                    // content belongs to the most recently opened dialog
                    MyDialog myDialog = null;
                    // curParsing is set only by the three opening elements, so Image, We or You
                    // text must come after one of them.
                    if (curParsing.equals(TAG_LEVEL)) {
                        myDialog = stageDialogs.get(stageDialogs.size() - 1);
                    } else if (curParsing.equals(TAG_MAP_BEGIN)) {
                        myDialog = mapBeginDialogs.get(mapBeginDialogs.size() - 1);
                    } else if (curParsing.equals(TAG_MAP_END)) {
                        myDialog = mapEndDialogs.get(mapEndDialogs.size() - 1);
                    } else {
                        return;
                    }
                    
                    // Tags other than Image, We and You are passed over without changing the
                    // dialog.
                    if (TAG_IMAGE.equals(curTag)) {
                        myDialog.setImageName(content);
                    } else if (TAG_ME.equals(curTag)) {
                        // Text and owner are always added as a pair, so index i in both lists
                        // describes the same line; We maps to DIALOG_OWNER_ME (0) and You maps to
                        // DIALOG_OWNER_YOU (1).
                        myDialog.addDialogText(content);
                        myDialog.addDialogOwner(MyDialog.DIALOG_OWNER_ME);
                    } else if (TAG_YOU.equals(curTag)) {
                        myDialog.addDialogText(content);
                        myDialog.addDialogOwner(MyDialog.DIALOG_OWNER_YOU);
                    }
                }
            }
        }
        
        curTag = null;
    }
    
    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        super.characters(ch, start, length);
        
        if (curTag != null) {
            // Text is kept only while an element is open, and it is joined across split calls.
            curText.append(ch, start, length);
        }
    }
}
