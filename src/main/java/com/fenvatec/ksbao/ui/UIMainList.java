/*
 * Launch screen that clears a local data folder on external storage, derives a device identifier
 * and a password from it, then signs the device up and in against remote services before the user
 * picks one of two product buttons. onCreate computes the MD5-based id and the password field cc,
 * then submits postTwoList. A 200 reply to that account-creation POST submits login, and a
 * successful login submits mTheActivation and mProducts, which store activation flags and prices
 * in DemoApplication. The Runnables read cc and theAgentNumber, so both are set before getTwoList
 * is called, and server error messages reach the screen through mMessage on the UI thread.
 */
package com.fenvatec.ksbao.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.fb.k;
import com.umeng.update.c;
import com.fenvatec.android_ywjx.R;
import com.fenvatec.ksbao.common.DemoApplication;
import com.fenvatec.ksbao.common.MyApplication;
import com.fenvatec.ksbao.util.ApiUtils;
import com.fenvatec.ksbao.util.ReqBakColation;
import com.fenvatec.ksbao.util.TaskUtil;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UIMainList extends Activity {
	
	/**
	 * One instance is shared by the login, activation and product tasks for their GET requests.
	 */
	private ReqBakColation reqBakColation = new ReqBakColation();
	
	private Button btnYongYou;//用友按钮
	private Button btnJinDie;//金蝶按钮
	private TextView tvTitle;//标题栏
	private ImageView ivMore;//右上角菜单按钮	
	private String theAgentNumber;
	/**
	 * Password derived in onCreate from the device id; it stays empty if that step throws, and is
	 * then sent empty to the server.
	 */
	private String cc = "";
	private LinearLayout lltTitlebar;
	private static String SD_PATH;
	
	/**
	 * Times of the last three title clicks, oldest first; they are zero until three clicks have
	 * happened.
	 */
	long[] mHits = new long[3];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because requestWindowFeature throws once content has
		// been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ui_main_list);

        /** 启动时清除本地数据目录 */
        File sdDir = Environment.getExternalStorageDirectory(); // 获取根目录
        // The folder is cleared on every launch, so nothing cached there survives a restart.
        SD_PATH = sdDir.getPath() + "/ks_data/kjdsh/";
        try {
            delFile(SD_PATH);
        } catch (IOException e) {
            e.printStackTrace();
        }
		initView();
		initTitleBar("会计电算化视频版");
		
		// Read before getTwoList, whose task sends it as AgentCode.
		theAgentNumber = getResources().getString(R.string.the_agent_number);
		
		MyApplication.getInstance().addActivity(this);
		
		// Any exception in this block, such as one from reading the identifier, skips the rest of
		// it and shows a restart prompt; cc then stays empty and no username is stored.
		try {
			System.out.println("sssss"+getuniqueId());
		char[] mm = getuniqueId().toCharArray();
		// 取第2、3、5、8位字符的编码拼接成密码
		for(int i =0;i<mm.length ;i++){
			// A non-null id has 32 hex characters, so these indexes exist; each character is
			// appended as its decimal code, e.g. 'a', '3', 'f', '0' give 97, 51, 102 and 48, so cc
			// is "975110248".
			if(i == 2 || i ==3 || i == 5 || i == 8){
				cc = cc + (int) mm[i];
			}
			
		}
		// Stores the same id under the key username in DemoApplication.
		DemoApplication.put("username", getuniqueId());
		} catch (Exception e) {
			new AlertDialog.Builder(UIMainList.this)
			.setMessage("获取不到本地数据，请您重新启动软件")
			.setPositiveButton("确定", null)
			.show();
		}
		getTwoList();
	}
	/** 递归删除 */
	private void delFile(String path) throws IOException {
		// Does nothing if the path is missing or is a plain file; otherwise subfolders are emptied
		// recursively and each entry, then the folder itself, is deleted.
		File f = new File(path);
		if (f.exists() && f.isDirectory()) {
			// An empty folder is deleted here and again at the end of the method, where the second
			// delete just returns false.
			if (f.listFiles().length == 0) {
				f.delete();
			} else {
				File delFile[] = f.listFiles();
				int i = delFile.length;
				for (int j = 0; j < i; j++) {
					if (delFile[j].isDirectory()) {
						delFile(delFile[j].getAbsolutePath());
					}
					// Runs for files, and for subfolders after the recursive call has emptied
					// them, since File.delete cannot remove a non-empty directory.
					delFile[j].delete();
				}
			}
			f.delete();
		}
	}
	
	private void initUmeng() {
		k agent1 = new k(this);
		agent1.c();
		c.c(this);
		c.b(false);
	}
	
	private void getTwoList(){
		//创建账号
		TaskUtil.submit(new postTwoList());
		
	}
	
	private void getLogin(){
		TaskUtil.submit(new login());
	}
	
	/**
	 * Reads n from standard input, prints term 6 by both methods, then the sum of terms 1 to n;
	 * for n = 4 that is 1+1+2+3 = 7.
	 */
	public void main(String[] args){   
	    Scanner in = new Scanner(System.in);   
	    System.out.println("Please input this fibonacci n:");   
	    int n = in.nextInt();   
	    System.out.println(UIMainList.fibonacci(6)+":"+UIMainList.fibonacciNormal(6));   
	    int sum = 0;   
	    for(int i = 1;i<=n;i++)   
	       sum+=fibonacci(i);   
	    System.out.println(sum);   
	}  

	public static int fibonacci(int n){   
	     // Any n <= 2, including zero and negatives, gives 1; each call makes two more, so the
	     // cost grows exponentially with n.
	     return (n<=2)?1:fibonacci(n-1)+fibonacci(n-2);   
	}   
	      
	  
	public static int fibonacciNormal(int n){   
	     // i and j hold the last two terms and the loop runs n-2 times; for n = 5, k becomes 2, 3,
	     // 5. The int result overflows past term 46.
	     int i=1,j=1;   
	     int k = 0;   
	  
	     if(n<=2)   
	       return 1;   
	  
	     else   
	     {   
	       for(int m = 0;m<n-2;m++)   
	       {   
	           k=i+j;   
	           i=j;   
	           j=k;   
	       }   
	     }    
	     return k;   
	}
	
	/**
	 * Builds a UUID from the hash of the secure Android ID as the high 64 bits and the telephony
	 * device id hash in the upper half of the low 64 bits, then returns the MD5 of its string form
	 * as 32 lowercase hex characters. A null device id is replaced by an empty string, while a
	 * null Android ID makes hashCode throw. The same device values give the same result on each
	 * call, so the id can serve as both account name and password source.
	 */
	final String getuniqueId(){
	     String tmDevice, androidId; 
	     tmDevice = ((TelephonyManager)this.getSystemService(this.TELEPHONY_SERVICE)).getDeviceId(); 
	     if(tmDevice == null )tmDevice = "";
	     androidId = 
	     android.provider.Settings.Secure.getString(getContentResolver(),android.provider.Settings.Secure.ANDROID_ID); 

	      // The cast to long comes before the shift because an int shifted by 32 is unchanged,
	      // since int shift distances are taken mod 32.
	      UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | "".hashCode()); 
	      String uniqueId = deviceUuid.toString(); 
	      
	      String endId = MD5(uniqueId);
	      return endId;
	 }
	
	/**
	 * Hashes the string's bytes in the platform default charset and turns the 16-byte digest into
	 * 32 lowercase hex digits; returns null if the digest cannot be made.
	 */
	public final String MD5(String s) {
        char hexDigits[]={'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};       
        try {
            byte[] btInput = s.getBytes();
            // 获得MD5摘要算法的 MessageDigest 对象
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            mdInst.update(btInput);
            // 获得摘要
            byte[] md = mdInst.digest();
            // 把摘要转换成十六进制的字符串形式
            int j = md.length;
            char str[] = new char[j*2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // Shifting with >>> and masking with 0xf gives the high nibble even for negative
                // bytes: -1 widens to 0xFFFFFFFF, shifts to 0x0FFFFFFF and masks to 15, giving
                // 'f'. The next line takes the low nibble.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
	
	private void initView() {
		
		// Both buttons open UITwoList and differ only in the name extra they pass.
		btnYongYou = (Button) findViewById(R.id.btnYongYou);
		btnYongYou.setOnClickListener(new View.OnClickListener(){


			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
				intent.setClass(UIMainList.this, UITwoList.class);
				intent.putExtra("name", "yongyou");
				startActivity(intent);
				
			}
			
		});
		
		btnJinDie = (Button) findViewById(R.id.btnJinDie);
		btnJinDie.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
				intent.setClass(UIMainList.this, UITwoList.class);
				intent.putExtra("name", "jindie");
				startActivity(intent);
				
			}
			
		});
		
	}
	
	// 初始化标题栏
		private void initTitleBar(String title) {

			tvTitle = (TextView) findViewById(R.id.custom_titile);
			tvTitle.setText(title);
			tvTitle.setGravity(Gravity.CENTER);
			tvTitle.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					
					// 一秒内连续点击三次显示设备码
					System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
					mHits[mHits.length - 1] = SystemClock.uptimeMillis();
					// The shift drops the oldest time and the new one goes last, so mHits[0] is
					// the click two before this one. Clicks at 0, 400 and 900 ms pass because 0 >=
					// 900 - 1000, and a fourth click at 1000 ms passes again because the window
					// slides.
					if (mHits[0] >= (SystemClock.uptimeMillis() - 1000)) {
						new AlertDialog.Builder(UIMainList.this)
						.setMessage(getuniqueId())
						.setPositiveButton("确定", null)
						.setNegativeButton("复制", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
								cmb.setText(getuniqueId()); 
							}
						})
						.show();
					}
				}
				
			});

			ivMore = (ImageView) findViewById(R.id.header_ivMore);
			ivMore.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(UIMainList.this, DialogMenuMain.class);
					startActivity(intent);
					
				}
				
			});
			
		}
	//退出应用确认提示框    
		protected void dialog() {    
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);    
		    builder.setMessage("确定要退出软件吗?");    
		    builder.setTitle("提示");    
		    // Confirming closes only this activity with finish, while cancelling just dismisses
		    // the dialog.
		    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {    
		        public void onClick(DialogInterface dialog, int which) {    
		            dialog.dismiss();    
		           UIMainList.this.finish();
		        }    
		    });    
		    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {    
		        public void onClick(DialogInterface dialog, int which) {    
		            dialog.dismiss();    
		    
		       }    
		    });    
		    builder.create().show();    
		  } 
		
		/**
		 * Account-creation POST run off the UI thread. Only an HTTP 200 reply leads on to login;
		 * any other status or exception ends the chain without a message.
		 */
		class postTwoList implements Runnable{

			@Override
			public void run() {
				
				//实例化提交实体
				StringEntity stringEntity = null;
				
				//设置提交参数
				try {
					// If building the JSON fails, stringEntity stays null and the POST goes out
					// without that body.
					JSONObject sb = new JSONObject();
					sb.put("Account",getuniqueId());
					sb.put("PassWord",cc);
					sb.put("AgentCode",theAgentNumber);
					
					stringEntity = new StringEntity(sb.toString(),"UTF-8");
					} catch (Exception e) {
						e.printStackTrace();
					}
				
				HttpParams httpParameters = new BasicHttpParams();
					// Set the timeout in milliseconds until a connection is established.
					int timeoutConnection = 10000;
					// The client waits up to 10 s to connect and 60 s for data.
					HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
					// Set the default socket timeout (SO_TIMEOUT) 
					// in milliseconds which is the timeout for waiting for data.
					int timeoutSocket = 60000;
					HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
				// Zero retries, so a failed request is not sent again.
				httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
				// The interceptor runs on each request, removing one header and forcing the
				// user-agent over whatever the request carried.
				httpClient.addRequestInterceptor(new HttpRequestInterceptor() {
					public void process(final HttpRequest request, final HttpContext context) {
						request.removeHeaders("gyoarazujo");
						request.setHeader("user-agent", "android-examapp_vendor");}});
				
				//httppost提交
				HttpPost httpPost = new HttpPost(getString(R.string.create_account_url));
				httpPost.addHeader("Cache-Control", "no-cache");
				httpPost.addHeader("Pragma", "no-cache");
				httpPost.addHeader("Content-Type", "text/json");
				httpPost.addHeader("Client-Type", "android");
				httpPost.addHeader("SystemVersion", "SDK:" + android.os.Build.VERSION.SDK + ", SystemVersion:" + android.os.Build.VERSION.RELEASE);
				httpPost.addHeader("Phone", android.os.Build.MANUFACTURER + android.os.Build.MODEL);
				httpPost.setHeader("user-agent", "android-examapp_vendor");
				httpPost.setEntity(stringEntity);
				
				//httppost提交后获取返回值
				try {
					HttpResponse httpResponse = httpClient.execute(httpPost);
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						
						// The reply body is read only to be printed; login runs whatever the reply
						// contains.
						String strResult = EntityUtils.toString(httpResponse.getEntity());
						
						getLogin();
						System.out.println(strResult);
					
					} 
					
				} catch (Exception e) {
				}
				// Reached after both success and failure, since the exceptions above are caught,
				// and releases this client's connections.
				httpClient.getConnectionManager().shutdown();
				
			}
			
			/**
			 * Builds the same Account and PassWord pair as the POST body but without AgentCode;
			 * returns an empty string if building it fails.
			 */
			private String getJson()
			{
				String j = "";
				try {
				JSONObject sb = new JSONObject();
				sb.put("Account",getuniqueId());
				sb.put("PassWord",cc);
				j = sb.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
				return j;
			}

		}
		
		/**
		 * Signs in with the id and cc through a GET whose URL is built from the get_login
		 * resource. State "0" starts the activation and product tasks, and any other State shows
		 * the server's Message.
		 */
		class login implements Runnable{

			public void run() {
				
				String url_login = ApiUtils.noBaseformatUrl(UIMainList.this, R.string.get_login,
						getuniqueId(),
						cc);
				String response=reqBakColation.readContentFromGet(url_login, UIMainList.this);
				
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getString("State").equals("0")) {
						//获取用友的产品信息
						TaskUtil.submit(new mTheActivation());
						//获取产品的金额
						TaskUtil.submit(new mProducts());
					
					}else {
						
						// Dialogs must be built on the UI thread, so the message is handed to
						// mMessage through runOnUiThread.
						runOnUiThread(new mMessage(jsonObject.getString("Message")));
						
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}
		
		/**
		 * Fetches the activation list and records in DemoApplication which product codes are
		 * active.
		 */
		class mTheActivation implements Runnable{

			@Override
			public void run() {
				
				String url_activation = ApiUtils.noBaseformatUrl(UIMainList.this, R.string.get_activation);
				String response=reqBakColation.readContentFromGet(url_activation, UIMainList.this);
				
				try {
					JSONObject jsonObject = new JSONObject(response);
					// Body is read before State is checked, so a reply without a Body array throws
					// into the catch and no message is shown.
					JSONArray jarr = new JSONObject(response).getJSONArray("Body");
					if (new StringBuilder().append(jsonObject.getString("State").toString()).toString().equals("0")) {
						
						// Entries are applied in order: one product code sets its flag key to 1,
						// the other code sets the second flag key to 1, and any other code sets
						// both keys to the reply's Message, overwriting earlier values.
						for(int i =0;i<jarr.length();i++){
							
							if (new StringBuilder().append(jarr.getJSONObject(i).get("Product").toString()).toString().equals("CJ_KJCY_DSHYY")) {
								
								DemoApplication.put("yongyou", 1);
								
								
							}else if(new StringBuilder().append(jarr.getJSONObject(i).get("Product").toString()).toString().equals("CJ_KJCY_JD")){
								
								DemoApplication.put("jindie", 1);
								
							}else{
								DemoApplication.put("yongyou", jsonObject.getString("Message").toString());
								DemoApplication.put("jindie", jsonObject.getString("Message").toString());
							}
						}
					
					}else {
						
						runOnUiThread(new mMessage(jsonObject.getString("Message")));
						
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}
		
		/** 在界面线程中提示服务器返回的信息 */
		class mMessage implements Runnable{

			private final String message;

			mMessage(String message){
				this.message = message;
			}

			@Override
			public void run() {
				new AlertDialog.Builder(UIMainList.this)
				.setMessage(message)
				.setPositiveButton("确定", null)
				.show();
			}
		}
		
		/**
		 * Fetches product prices. Each Body entry's Price goes under the first product's price key
		 * if its Name matches that product code, and under the other key otherwise, so among
		 * several non-matching entries the last one wins.
		 */
		class  mProducts implements Runnable{

			@Override
			public void run() {
				
				String url_products = ApiUtils.noBaseformatUrl(UIMainList.this, R.string.get_products);
				String response=reqBakColation.readContentFromGet(url_products, UIMainList.this);
				
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getString("State").equals("0")) {
						// A malformed Body is ignored without a message, and prices already stored
						// stay as they were.
						try {
							JSONObject object = new JSONObject(response);
							JSONArray jsonArray = object.getJSONArray("Body");
							Map<String, String> map = new HashMap<String, String>();
							for (int i = 0; i < jsonArray.length(); i++) {
								String mony = jsonArray.getJSONObject(i).getString("Price");
								if(jsonArray.getJSONObject(i).getString("Name").equals("CJ_KJCY_DSHYY")){
									DemoApplication.put("yongyoumony", mony);
								}else{
									DemoApplication.put("jindiemony", mony);
								}
							}
							
						} catch (JSONException e) {
						} 
					
					}else {
						
						runOnUiThread(new mMessage(jsonObject.getString("Message")));
						
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				} 
				
				
				
			
			}
		}

		
		
}
