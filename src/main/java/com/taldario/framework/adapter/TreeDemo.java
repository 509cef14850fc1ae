/*
 * An activity that, on creation, builds a fixed three-level tree of TreeNode objects and shows it
 * in a dialog through DialogView.treeList. The activity never sets a content view of its own; the
 * dialog is what it displays. getTreeNode links every node both ways: setParent on the child and
 * add on the parent. Clicking any item in the dialog only cancels the dialog. showCoupon builds
 * the same tree and passes 2 instead of 1 as the third argument.
 */
package com.taldario.framework.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.taldario.framework.view.DialogView;

public class TreeDemo extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.showAllCoupon(this);
	}

	private void showAllCoupon(Activity activity)
	{
		TreeNode root = getTreeNode();
		// The callback does nothing with the clicked node; any item click just cancels the dialog.
		DialogView.treeList(activity, root, 1, new DialogView.ITreeCallBack()
		{
			@Override
			public void onItemClick(TreeNode nodes, Dialog dialog)
			{
				dialog.cancel();
			}

		});
	}

	private void showCoupon(Activity activity, String areaName)
	{
		TreeNode root = getTreeNode();
		DialogView.treeList(activity, root, 2, new DialogView.ITreeCallBack()
		{
			@Override
			public void onItemClick(TreeNode nodes, Dialog dialog)
			{
				dialog.cancel();
			}

		});
	}

	/**
	 * Builds a root with three first-level nodes, each with children, and n33 with three children
	 * of its own. The second constructor value repeats across leaves, e.g. n11, n12, n21 and n22
	 * all share one value, so it cannot serve as a unique key.
	 */
	private TreeNode getTreeNode()
	{
		//**************根节点
		TreeNode root = new TreeNode("全部分类", "000000");
		//**************一级节点
		TreeNode n1 = new TreeNode("子分类1", "1");
		n1.setParent(root);
		TreeNode n11 = new TreeNode("子分类1-1", "13800000001");
		n11.setParent(n1);
		TreeNode n12 = new TreeNode("子分类1-2", "13800000001");
		n12.setParent(n1);
		n1.add(n11);
		n1.add(n12);
		//**************一级节点
		TreeNode n2 = new TreeNode("子分类2", "2");
		n2.setParent(root);
		TreeNode n21 = new TreeNode("子分类2-1", "13800000001");
		n21.setParent(n2);
		TreeNode n22 = new TreeNode("子分类2-2", "13800000001");
		n22.setParent(n2);
		TreeNode n23 = new TreeNode("子分类2-3", "13800000002");
		n23.setParent(n2);
		n2.add(n21);
		n2.add(n22);
		n2.add(n23);
		//**************一级节点
		TreeNode n3 = new TreeNode("子分类3", "3");
		n3.setParent(root);
		TreeNode n31 = new TreeNode("子分类3-1", "13800000003");
		n31.setParent(n3);
		TreeNode n32 = new TreeNode("子分类3-2", "13800000004");
		n32.setParent(n3);
		TreeNode n33 = new TreeNode("子分类3-3", "31");
		n33.setParent(n3);
		//**************一级节点的子节点
		TreeNode n331 = new TreeNode("子分类3-3-1", "13800000005");
		n331.setParent(n33);
		TreeNode n332 = new TreeNode("子分类3-3-1", "13800000005");
		n332.setParent(n33);
		TreeNode n333 = new TreeNode("子分类3-3-1", "13800000005");
		n333.setParent(n33);
		n33.add(n331);
		n33.add(n332);
		n33.add(n333);
		//构造树
		n3.add(n31);
		n3.add(n32);
		n3.add(n33);
		// The root's children are added in the order n3, n1, n2, which differs from their
		// numbering.
		root.add(n3);
		root.add(n1);
		root.add(n2);
		return root;
	}
}
