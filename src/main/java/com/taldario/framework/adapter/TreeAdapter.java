/*
 * Flattens the TreeNode tree into visible, a depth-first list of the root and every node whose
 * ancestors are all expanded, and serves rows from it. The list is rebuilt on construction, by
 * setExpandLevel and by notifyDataSetChanged; an icon tap flips the node's expanded flag and calls
 * notifyDataSetChanged, so the rows follow. Callers that change nodes directly must call
 * notifyDataSetChanged as well.
 */
package com.taldario.framework.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a TreeNode and its expanded descendants as an indented list. A node with children has an
 * icon; tapping the icon expands or collapses it. The item itself is left to the list's click
 * listener.
 */
public class TreeAdapter extends BaseAdapter {
	private Activity context;
	private TreeNode root;
	private List<TreeNode> visible = new ArrayList<TreeNode>();
	private int expandedIcon = -1;
	private int collapsedIcon = -1;

	public TreeAdapter(Activity context, TreeNode root) {
		this.context = context;
		this.root = root;
		refresh();
	}

	/**
	 * Nodes above the given level are expanded, the others collapsed. Level 1 shows the root and its
	 * children.
	 */
	public void setExpandLevel(int level) {
		setExpandLevel(root, level);
		refresh();
	}

	private void setExpandLevel(TreeNode node, int level) {
		// The recursion reaches every node, so a level also resets flags deep inside collapsed
		// branches.
		node.setExpanded(node.getLevel() < level);
		for (TreeNode child : node.getChildren()) {
			setExpandLevel(child, level);
		}
	}

	public void setExpandedCollapsedIcon(int expandedIcon, int collapsedIcon) {
		this.expandedIcon = expandedIcon;
		this.collapsedIcon = collapsedIcon;
	}

	private void refresh() {
		// Cleared first so a rebuild does not append a second copy of the rows.
		visible.clear();
		addVisible(root);
	}

	private void addVisible(TreeNode node) {
		visible.add(node);
		// A collapsed node hides its whole subtree, even children whose own flag is expanded.
		if (node.isExpanded()) {
			for (TreeNode child : node.getChildren()) {
				addVisible(child);
			}
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// Rebuilt before super so the list reads the new count and rows.
		refresh();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return visible.size();
	}

	@Override
	public Object getItem(int position) {
		return visible.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row index, so a node's id changes when rows above it expand or collapse.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TreeNode node = visible.get(position);
		float dp = context.getResources().getDisplayMetrics().density;
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER_VERTICAL);
		// The indent grows by 20dp per level; at density 2 a level-2 node gets 24 + 80 = 104 px of
		// left padding.
		row.setPadding((int) (12 * dp + node.getLevel() * 20 * dp), (int) (12 * dp), (int) (12 * dp), (int) (12 * dp));
		TextView text = new TextView(context);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		text.setText(node.getText());
		row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		if (!node.isLeaf()) {
			ImageView icon = new ImageView(context);
			int res = node.isExpanded() ? expandedIcon : collapsedIcon;
			// -1 means no icon was set, so the ImageView stays empty but still takes taps.
			if (res != -1) {
				icon.setImageResource(res);
			}
			// Only the icon toggles; node is final so the listener acts on this row's node.
			icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					node.setExpanded(!node.isExpanded());
					notifyDataSetChanged();
				}
			});
			row.addView(icon, new LinearLayout.LayoutParams((int) (32 * dp), (int) (32 * dp)));
		}
		return row;
	}
}
