/*
 * Wraps a list of CommentBean items. The setter accepts only an ArrayList, while the getter
 * exposes it as a List.
 */
package com.taldario.android.privilege.entity;

import java.util.ArrayList;
import java.util.List;

public class CommentListBean  {
	private List<CommentBean> commentList;

	public List<CommentBean> getCommentList() {
		return commentList;
	}

	public void setCommentList(ArrayList<CommentBean> commentList) {
		this.commentList = commentList;
	}
}
