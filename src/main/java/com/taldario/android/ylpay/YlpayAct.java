/*
 * Runs one UnionPay payment through the UPOMP plugin for an order passed in by intent. onCreate
 * reads the order fields, fetches the order's XML from the server and starts the plugin with it.
 * onResume reads the plugin's result, flattens it with parseXml and acts on respCode. Code "9001"
 * closes this screen. Code "0000" sends a pay-status update and opens SuccesOrderAct. The flag
 * field keeps the first onResume, which follows onCreate before any payment has run, from acting
 * on a result.
 */
package com.taldario.android.ylpay;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.BaseActivity;
import com.taldario.android.privilege.activity.SuccesOrderAct;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.OnGetBinListener;
import com.unionpay.upomp.bypay.util.UPOMP;
import com.unionpay.upomp.bypay.util.Utils;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class YlpayAct extends BaseActivity
{

	String body;
	String price;
	String orderid;
	String notifyurl;
	private String coupon_count;
	private String cid;

	/**
	 * Starts true and is cleared at the end of the first onResume, so a result is only handled on
	 * a later resume, such as when the plugin activity returns.
	 */
	boolean flag = true;
	private Button btn;
	private HashMap<String, String> tjmap = new HashMap<String, String>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Intent it = getIntent();
		body = it.getStringExtra("body");
		price = it.getStringExtra("price");
		orderid = it.getStringExtra("orderid");
		notifyurl = it.getStringExtra("notifyurl");
		coupon_count=it.getStringExtra("coupon_count");
		cid=it.getStringExtra("cid");
		// The extra may be absent; in that case an empty map is used so the addTj call below
		// always gets a map.
		tjmap = (HashMap<String, String>) getIntent().getSerializableExtra("tjmap");
		if (tjmap == null)
		{
			tjmap = new HashMap<String, String>();
		}
		Log.i("upomp", "upompdemo2Activity onCreate");
		super.onCreate(savedInstanceState);
		String url = DdUtil.getUrl(mthis, R.string.get_orderinfo_xml) + "?orderSn="
				+ orderid;
		// Fetches the order info with the system loading indicator. The plugin is only started
		// from onGetFinish, and the error and progress callbacks do nothing.
		DdUtil.getBin(mthis, DDService.addTj(url, tjmap), DdUtil.LoadingType.SYSTEMLOADING, new OnGetBinListener()
		{

			@Override
			public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt)
			{
				// The "order_info" value is handed unchanged to the plugin under the "xml" key.
				String str = bin.getInfoMap().get("order_info");
				Utils.setPackageName("com.taldario.android.privilege");
				// The package name is set and the plugin initialised before its activity is
				// started.
				UPOMP.init();
				Intent intent = new Intent(
						"taldario_301310048990011_1_1");
				Bundle mBundle = new Bundle();
				mBundle.putString("xml", str);
				intent.putExtras(mBundle);
				startActivity(intent);

			}

			@Override
			public void onGetBinError(String msg)
			{

			}

			@Override
			public void onGet(int percent)
			{

			}
		});
	}

	/**
	 * 重写onResume方法，获取支付结果数据
	 */
	@Override
	protected void onResume()
	{
		
		super.onResume();
		// Null means the plugin has no result to report, and nothing is handled.
		String result = UPOMP.getPayResult();
		if (result != null)
		{
			HashMap<String, String> hs = (HashMap<String, String>)parseXml(result);
			// Skipped on the first resume because flag is still true there.
			if (flag != true)
			{
				if (hs != null && hs.get("respCode") != null
						&& hs.get("respCode").equals("9001"))
				{
					finish();
				}
				else if (hs != null && hs.get("respCode") != null
						&& hs.get("respCode").equals("0000"))
				{
					String u= DdUtil.getUrl(mthis, R.string.update_order_paystatus);
					String url=u 
							+ "?orderSn=" + orderid + "&dynamic_pwd=" + DdUtil.getDynamicid(mthis) + "&user_id="
							+ DdUtil.getUserId(mthis);
					// Posts the pay-status update without a loading indicator. Its reply is only
					// printed, and SuccesOrderAct is started straight after, without waiting for
					// it.
					DdUtil.getBin(mthis, url, DdUtil.LoadingType.NOLOADING, true, false, new OnGetBinListener()
					{
						
						@Override
						public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt)
						{
							System.out.println("bin:"+bin);
						}
						
						@Override
						public void onGetBinError(String msg)
						{
						}

						@Override
						public void onGet(int percent)
						{

						}
					});
					Intent it=new Intent(mthis,SuccesOrderAct.class);
					it.putExtra("body", body);
					it.putExtra("coupon_count", coupon_count);
					it.putExtra("cid", cid);
					it.putExtra("orderid", orderid); 
					startActivity(it);
					finish();
				}
			}
		}
		if (flag == true)
		{
			flag = false;
		}
	}

	/**
	 * Returns the root element's direct element children as name to text pairs. For example,
	 * "<r><respCode>0000</respCode></r>" gives {respCode=0000}. Text and other non-element nodes
	 * are skipped, and a repeated name keeps its last value. Any parse failure returns null, which
	 * is why onResume checks hs for null.
	 */
	public static Map<String, String> parseXml(String xml)
	{
		StringReader re = null;
		//用于存储返回的数据
		Map<String, String> returnDataMp = new HashMap<String, String>();
		try
		{
			//创建解析工厂
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// 禁止DOCTYPE，防止外部实体注入
			try
			{
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException pce)
			{
				// 解析器不支持该特性时不展开实体引用
				factory.setExpandEntityReferences(false);
			}

			//DocumentBuilder对象
			DocumentBuilder dombuilder = factory.newDocumentBuilder();
			re = new StringReader(xml);

			InputSource is = new InputSource(re);
			Document doc = dombuilder.parse(is);
			Element root = doc.getDocumentElement();
			NodeList nodes = root.getChildNodes();
			if (nodes != null)
			{
				for (int i = 0; i < nodes.getLength(); i++)
				{
					Node node = nodes.item(i);
					if (node.getNodeType() == Node.ELEMENT_NODE)
					{
						// getTextContent joins all nested text, so a child with its own
						// sub-elements yields their combined text.
						returnDataMp.put(node.getNodeName(), node.getTextContent());
					}
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			return null;
		} finally
		{
			if (re != null)
			{
				// Closed in finally so the reader is released on both the success and the failure
				// path.
				re.close();
			}
		}
		return returnDataMp;
	}
}
