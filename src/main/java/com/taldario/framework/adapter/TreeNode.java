package com.taldario.framework.adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the category tree shown by TreeAdapter: a text, a value and its children. Callers set
 * both links, setParent on the child and add on the parent.
 */
public class TreeNode {
	private String text;
	private String value;
	private TreeNode parent;
	private List<TreeNode> children = new ArrayList<TreeNode>();
	private boolean expanded;

	public TreeNode(String text, String value) {
		this.text = text;
		this.value = value;
	}

	public void setParent(TreeNode parent) {
		this.parent = parent;
	}

	public TreeNode getParent() {
		return parent;
	}

	public void add(TreeNode child) {
		children.add(child);
	}

	public List<TreeNode> getChildren() {
		return children;
	}

	public boolean isLeaf() {
		return children.isEmpty();
	}

	/** The root is level 0. */
	public int getLevel() {
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public String getText() {
		return text;
	}

	public String getValue() {
		return value;
	}
}
