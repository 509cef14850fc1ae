/*
 * Builds a two-level channel tree from the coupon configuration for the current city and shows it
 * in a tree-list dialog, where tapping a node shows that node's value as a tip. onCreate sets the
 * layout and then calls showAllCoupon. showDistrict builds a similar one-branch tree from area
 * data, using a second dialog mode.
 */
package com.taldario.android.privilege.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.taldario.android.cofig.DateConfigure;
import com.taldario.android.privilege.R;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.adapter.TreeNode;
import com.taldario.framework.view.DialogView;

import java.util.ArrayList;
import java.util.HashMap;

public class Test extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.code_teach);
		showAllCoupon(this);
	}
	
	/**
	 * 显示全部优惠券频道列表
	 */
	private void showAllCoupon(final Activity mthis){
		// The root's text and key are both "全部频道". Any configuration entry with that same name is
		// skipped below, so the root never reappears as its own child.
		TreeNode root = new TreeNode("全部频道","全部频道");
		String showName,keyName;
		ArrayList<String> district = DateConfigure.getCouponDateTitle(mthis, DdUtil.getCurrentCityId(mthis));
		for (int i = 0; i < district.size(); i++)
		{
			showName = district.get(i);
			keyName = showName;
			// An entry of the form "show,key" is split so that the part before the comma is
			// displayed and the part after it becomes the key: "Food,12" gives show "Food" and key
			// "12". Because the test is > 0, a comma at index 0 leaves the entry unsplit.
			if(showName.indexOf(",")>0){
				keyName = showName.split(",")[1];
				showName = showName.split(",")[0];
			}
			if(!showName.equals("全部频道")){
				TreeNode n1 = new TreeNode(showName,keyName);
				n1.setParent(root);
				/*two select*/
				ArrayList<String> twoDate = DateConfigure.getCouponDateFowType(mthis,DdUtil.getCurrentCityId(mthis), showName);
				String showName2,keyName2;
				for (int j = 0; j < twoDate.size(); j++)
				{
						showName2 = twoDate.get(j);
						keyName2 = showName2;
						if(showName2.indexOf(",")>0){
							keyName2 = showName2.split(",")[1];
							showName2 = showName2.split(",")[0];
						}
						// Second-level "全部" entries are dropped, so only concrete sub-channels
						// become leaves.
						if(!showName2.equals("全部")){
							TreeNode n11 = new TreeNode(showName2,keyName2);
							n11.setParent(n1);
							n1.add(n11);	
						}
				}
				root.add(n1);
			}
		}
		DialogView.treeList(mthis,root, 1,new DialogView.ITreeCallBack()
		{
			public void onItemClick(TreeNode nodes, Dialog dialog)
			{
				DdUtil.showTip(mthis, nodes.getValue());
			}
		});
	}
	
	private void showDistrict(final Activity mthis,String showName){
		TreeNode root = new TreeNode("全部频道","全部频道");
		String keyName;
		keyName = showName;
		TreeNode n1 = new TreeNode(showName,keyName);
		n1.setParent(root);
		/*two select*/
		ArrayList<HashMap<String, String>> twoDate = DateConfigure.getArea("21",showName, mthis);
		String showName2,keyName2;
		for (int j = 0; j < twoDate.size(); j++)
		{
				// Each area map supplies its label under "showName". It is then split on a comma
				// the same way as the channel entries.
				showName2 = twoDate.get(j).get("showName");
				keyName2 = showName2;
				if(showName2.indexOf(",")>0){
					keyName2 = showName2.split(",")[1];
					showName2 = showName2.split(",")[0];
				}
				if(!showName2.equals("全部")){
					TreeNode n11 = new TreeNode(showName2,keyName2);
					n11.setParent(n1);
					n1.add(n11);	
				}
		}
		root.add(n1);
		
		DialogView.treeList(mthis,root, 2,new DialogView.ITreeCallBack()
		{
			public void onItemClick(TreeNode nodes, Dialog dialog)
			{
				DdUtil.showTip(mthis, nodes.getValue());
				// Only a tap on the root-labelled node closes the dialog; any other tap just shows
				// its value.
				if(nodes.getText().equals("全部频道")){
					dialog.cancel();
				}
			}
		});
	}
	
}
