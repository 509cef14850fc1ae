/*
 * Receives a payment result through its data URI and finishes at once without showing a layout.
 * Status "100" counts as success: it fires and clears any pending OrderDetailAct.act_url request,
 * and sets DDService.isalipaySuccess. It also shows statusMemo as a tip and reports serialNumber
 * to the server. Any other status clears the flag.
 */
package com.taldario.android.privilege;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.taldario.android.privilege.activity.OrderDetailAct;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.OnGetBinListener;

public class BlankAct extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent it=getIntent();
		  if(it.getData().getQueryParameter("status")!=null&&"100".equals(it.getData().getQueryParameter("status"))){
			  if(OrderDetailAct.act_url!=null){
				  DdUtil.getBin(this, OrderDetailAct.act_url, DdUtil.LoadingType.NOLOADING, false, false, null);
				  // Cleared so the pending order request is sent only once.
				  OrderDetailAct.act_url=null;
			  }
		   	  DDService.isalipaySuccess = true;
		   	  String statusMemo=it.getData().getQueryParameter("statusMemo");
		   	  if(statusMemo!=null){
		   		DdUtil.showTip(this, statusMemo);
		   	  }
		   	  String serialNumber=it.getData().getQueryParameter("serialNumber");
		   	  if(serialNumber!=null){
		   		try {
		   		 // Fire-and-forget report of the serial number; every listener callback is empty.
		   		 DdUtil.getBin(this, DdUtil.getUrl(this, R.string.add_success_by_client)+"?serialno="+serialNumber, DdUtil.LoadingType.NOLOADING, new OnGetBinListener() {
		   				
					@Override
					public void onGetFinish(CommonProtoBufResult.rs returnBin, byte[] rsBystr) {						
						
					}
					
					@Override
					public void onGetBinError(String errInfo) {						
										
					}

					@Override
					public void onGet(int percent) {					
					}
					
				  });
				} catch (Exception e) {
					e.printStackTrace();
				}
		   	  }
         }else{
		   	   DDService.isalipaySuccess = false;
		  }
		
		 finish();
	}
	
}
