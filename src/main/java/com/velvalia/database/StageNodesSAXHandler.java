/*
 * Parses stage XML into a list of StageNode question and answer records through SAX callbacks.
 * startDocument creates a new list. startElement records the open tag. characters adds trimmed
 * text to the question, the answer or the current stage number. endElement turns each closed
 * Answer into a node. A stage number stays in force for every later pair until the next
 * StageNumber element.
 */
package com.velvalia.database;

import android.text.TextUtils;

import com.velvalia.Utils.Tools;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class StageNodesSAXHandler extends DefaultHandler {
    private final String TAG_STAGE_NUMBER = "StageNumber";
    private final String TAG_QUESTION = "Question";
    private final String TAG_ANSWER = "Answer";
    
    private ArrayList<StageNode> stageNodes;
    private String curTag;
    private String question;
    private String answer;
    private int curStageSetNumber;
    
    public StageNodesSAXHandler() {
        
    }

    public ArrayList<StageNode> getStageNodes() {
        return stageNodes;
    }
    
    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        
        stageNodes = new ArrayList<StageNode>();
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
    }
    
    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);
        
        // A node is built only when an Answer closes, so it takes whatever question text came
        // before it; with no Question text the node's question is null.
        if (TAG_ANSWER.equals(curTag)) {
            StageNode node = new StageNode();
            node.setStageSetNumber(curStageSetNumber);
            node.setQuestion(question);
            node.setAnswer(answer);
            // Ids are 1-based positions in the list; the third node added gets id 3.
            node.set_id(stageNodes.size() + 1);
            stageNodes.add(node);
            
            // Clearing question and answer lets the next pair start fresh, while curStageSetNumber
            // deliberately carries over.
            question = null;
            answer = null;
        }
        
        // With no open tag, whitespace or text between elements is ignored by characters().
        curTag = null;
    }
    
    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        super.characters(ch, start, length);
        
        if (curTag != null) {
            String content = new String(ch, start, length);
            // trim SAXParser symbol
            content = Tools.trimEnterSymbol(content);
            content = Tools.trimSpaceSymbol(content);
            content = Tools.trimTabSymbol(content);
            
            if (!TextUtils.isEmpty(content)) {
                if (TAG_STAGE_NUMBER.equals(curTag)) {
                    // Non-numeric stage text makes parseInt throw NumberFormatException, which
                    // ends the parse.
                    curStageSetNumber = Integer.parseInt(content);
                } else if (TAG_QUESTION.equals(curTag)) {
                    // Chunks are joined so text split by the parser becomes one string, for
                    // example "ab" then "cd" gives "abcd".
                    if (question == null) {
                        question = content;
                    } else {
                        question += content;
                    }
                } else if (TAG_ANSWER.equals(curTag)) {
                    if (answer == null) {
                        answer = content;
                    } else {
                        answer += content;
                    }
                }
            }
        }
    }
}
