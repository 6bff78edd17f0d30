/*
 * A plain mutable holder for an OCR or layout-analysis result: the whole recognized text as one
 * string plus the list of recognition nodes, stored and returned through paired accessors without
 * checks.
 */
package com.velvalia.hcicloudsdk.common.ocr;

import java.util.ArrayList;

/*
 * OCR识别、版面分析结果对象
 */
public class OcrRecogResult {
	/**
	 * OCR识别结果所有结果拼接成的字符串
	 */
	private String resultText;
	/**
	 * OCR识别结果列表
	 */
	private ArrayList<OcrRecogNode> nodeList;

	public String getResultText() {
		return resultText;
	}

	public void setResultText(String resultText) {
		this.resultText = resultText;
	}

	public ArrayList<OcrRecogNode> getNodeList() {
		return nodeList;
	}

	public void setNodeList(ArrayList<OcrRecogNode> nodeList) {
		this.nodeList = nodeList;
	}

}
