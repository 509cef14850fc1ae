/*
 * Shows a list inside a Dialog built with R.style.dialog and passes row clicks, together with the
 * dialog, to a caller callback so it can act on the choice and dismiss the dialog. simpleList
 * shows flat rows from maps, while treeList shows a TreeNode hierarchy through TreeAdapter. Both
 * inflate g_dialog_list and show the dialog before filling its ListView.
 */
package com.taldario.framework.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.taldario.android.privilege.R;
import com.taldario.framework.adapter.TreeAdapter;
import com.taldario.framework.adapter.TreeNode;

import java.util.ArrayList;
import java.util.HashMap;

public class DialogView {
	public interface ISimpleCallBack{
		/**
		 * Receives the raw ListView click plus the open dialog; closing the dialog is left to the
		 * implementer.
		 */
		public void onItemClick(AdapterView<?> parent, View view,int position, long id,Dialog dialog); 
	}
	public interface ITreeCallBack{
		public void onItemClick(TreeNode node,Dialog dialog); 
	}
	public static void simpleList(final Activity mthis,final ArrayList<HashMap<String, String>> dlist,final ISimpleCallBack iSCallBack){
		View dialogView =LayoutInflater.from(mthis).inflate(R.layout.g_dialog_list, null);
		final Dialog dialog = new Dialog(mthis,R.style.dialog); 
		dialog.setContentView(dialogView); 
		dialog.show();
		ListView list=(ListView)dialogView.findViewById(R.id.dialog_list);
		// Only each map's "text" value is shown, in dialog_item_tv; other keys are ignored.
		SimpleAdapter mAdapter=new SimpleAdapter(mthis,dlist,R.layout.g_dialog_item,new String[] { "text" }, new int[] { R.id.dialog_item_tv });
		list.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// With a null callback the rows still show, but clicks do nothing.
		if(iSCallBack!=null){
			list.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					iSCallBack.onItemClick(parent, view, position, id, dialog);
				}
			});
		}
	}
	
	public static void treeList(final Activity mthis,final TreeNode node,final int level,final ITreeCallBack iTCallBack){
		View dialogView =LayoutInflater.from(mthis).inflate(R.layout.g_dialog_list, null);
		final Dialog dialog = new Dialog(mthis,R.style.dialog); 
		dialog.setContentView(dialogView); 
		dialog.show(); 
		ListView list=(ListView)dialogView.findViewById(R.id.dialog_list);
		TreeAdapter tAdapter = new TreeAdapter(mthis,node);
		tAdapter.setExpandLevel(level);
		tAdapter.setExpandedCollapsedIcon(R.drawable.treelist_item_up,R.drawable.treelist_item_down);
		list.setAdapter(tAdapter);
		tAdapter.notifyDataSetChanged();
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		if(iTCallBack!=null){
			list.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The adapter's item at the clicked position is cast to TreeNode, so
					// TreeAdapter must hand out TreeNode items.
					TreeNode nodes = (TreeNode) ((Adapter) parent.getAdapter()).getItem(position);
					iTCallBack.onItemClick(nodes,dialog);
				}
			});
		}
	}
}
