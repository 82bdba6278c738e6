/*
 * Serializable node of a book's chapter tree that holds an ebook id, a title and a list of child
 * nodes. parse fills only the id and title from a JSONObject with optString, so missing keys give
 * empty strings instead of throwing. The child list stays empty until a caller fills it through
 * setNodeList.
 */
package cn.talnono.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 书刊章节节点
 * 
 */
public class Node implements Serializable {

	private static final long serialVersionUID = 4914748333443340156L;
	private List<Node> nodeList = new ArrayList<Node>();
	private String ebookid;
	private String ebooktitle;

	public List<Node> getNodeList() {
		return nodeList;
	}

	public void setNodeList(List<Node> nodeList) {
		this.nodeList = nodeList;
	}

	public String getEbookid() {
		return ebookid;
	}

	public void setEbookid(String ebookid) {
		this.ebookid = ebookid;
	}

	public String getEbooktitle() {
		return ebooktitle;
	}

	public void setEbooktitle(String ebooktitle) {
		this.ebooktitle = ebooktitle;
	}

	public static Node parse(JSONObject jsObj) {
		Node node = new Node();
		node.setEbookid(jsObj.optString("ebookid"));
		node.setEbooktitle(jsObj.optString("ebooktitle"));
		return node;
	}
}
