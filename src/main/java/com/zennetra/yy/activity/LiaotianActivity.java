/*
 * Shows a one-to-one chat with the party whose uid, name and picture arrive in the launching
 * Intent's extras, with the first stored local account as the own side. onCreate reads the
 * account, and init wires the views, shows the stored history and starts a MsgTask to fetch new
 * messages; the send button starts another MsgTask carrying the typed text. Each MsgTask does an
 * HTTP GET in the background, and on a successful reply writes rows through DbDataOperation and
 * calls showMsg. showMsg reloads the Msg list that MsgAdapter renders, and the adapter reads Reg
 * and the party fields shared with the activity.
 */
package com.zennetra.yy.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zennetra.yy.R;
import com.zennetra.yy.bean.Msg;
import com.zennetra.yy.bean.Reg;
import com.zennetra.yy.sqlite.DbDataOperation;
import com.zennetra.yy.util.PhotoAsyncBitmapLoader;
import com.zennetra.yy.util.TimeUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天页面
 */
public class LiaotianActivity extends Activity implements View.OnClickListener {

	private ContentResolver resolver;
	/**
	 * Replaced in onCreate; its first entry is the own account, which supplies myuid, the own name
	 * and the own photo shown in the list.
	 */
	private ArrayList<Reg> Reg = new ArrayList<Reg>();
	/**
	 * Replaced as a whole by showMsg; the adapter reads it by position, so it must be assigned
	 * before notifyDataSetChanged is called.
	 */
	private ArrayList<Msg> Msg = new ArrayList<Msg>();
	private String partyuid, partyname, partypic, myuid;
	private Button backButton, sendButton;
	private EditText sendMessageET;
	private ListView listView;
	private MsgAdapter adapter = new MsgAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.liaotian);
		resolver = getContentResolver();
		Reg = DbDataOperation.getReg(resolver);
		// The extras are read and the views set up only when an account is stored; otherwise the
		// screen shows only a toast and its buttons get no listeners.
		if (Reg.size() > 0) {
			Bundle extras = getIntent().getExtras();
			partyuid = extras.getString("partyuid");
			partyname = extras.getString("partyname");
			partypic = extras.getString("partypic");
			myuid = Reg.get(0).getRuserid();
			init();
		} else {
			Toast.makeText(this, "请先登陆！", Toast.LENGTH_LONG).show();
		}
	}

	public void init() {
		((TextView) findViewById(R.id.tv_name)).setText(partyname);
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		sendButton = (Button) findViewById(R.id.btn_send);
		sendButton.setOnClickListener(this);
		sendMessageET = (EditText) findViewById(R.id.et_sendmessage);
		listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(adapter);
		// Stored history is shown before the fetch starts, so the list is filled while the request
		// runs; the null second argument makes MsgTask treat the reply as a fetch of new messages.
		showMsg();
		new MsgTask().execute(getString(R.string.str_gethttp_url)
				+ "7.php?ac=getMsg&uid=" + myuid + "&touid=" + partyuid, null);
	}

	/**
	 * 从本地数据库读出与对方的聊天记录
	 */
	private void showMsg() {
		Msg = DbDataOperation.getMsg(resolver, myuid, partyuid);
		adapter.notifyDataSetChanged();
		listView.setSelection(Msg.size() - 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_send:
			// Because of trim, input made only of spaces counts as empty and is refused.
			String message = sendMessageET.getText().toString().trim();
			if (message.length() == 0) {
				Toast.makeText(this, "不能发送空消息！", Toast.LENGTH_LONG).show();
				break;
			}
			// The text is Uri-encoded only inside the URL; the raw text goes as the second
			// argument, so the local copy keeps what the user typed.
			new MsgTask().execute(getString(R.string.str_gethttp_url)
					+ "7.php?ac=sendMsg&uid=" + myuid + "&touid=" + partyuid
					+ "&message=" + Uri.encode(message), message);
			break;
		}
	}

	/**
	 * 发送消息（第二个参数为消息内容）或获取新消息（第二个参数为null）
	 */
	class MsgTask extends AsyncTask<Object, Object, Object> {
		/**
		 * Set from params[1] in doInBackground and read in onPostExecute: non-null means this task
		 * sent that text, null means it fetched messages.
		 */
		private String message;

		@Override
		protected Object doInBackground(Object... params) {
			message = (String) params[1];
			// This default is returned on a non-200 status or a ClientProtocolException; it is not
			// JSON, so onPostExecute lands in the JSONException branch and shows the parse-error
			// toast. Only an IOException yields null and the network toast.
			String strResult = "加载数据出错！";
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(new HttpGet(params[0].toString()));
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				}
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
				e.printStackTrace();
				strResult = null;
			}
			return strResult;
		}

		@Override
		public void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (result == null) {
				Toast.makeText(LiaotianActivity.this, "网络异常，请检查网络设置！", Toast.LENGTH_LONG).show();
				return;
			}
			try {
				JSONObject json = new JSONObject(result.toString());
				// The reply is expected to carry IsSuccess, ExecMessage when it fails and, for a
				// fetch, a DataList array.
				if (!json.getBoolean("IsSuccess")) {
					new AlertDialog.Builder(LiaotianActivity.this).setTitle("提示")
							.setMessage(json.getString("ExecMessage"))
							.setPositiveButton("确定", null).show();
					return;
				}
				if (message != null) {
					// The sent text is stored with flag 0 and the device's current time, and the
					// input is cleared, only after the server reports success, so a failed send
					// leaves the text in the box.
					DbDataOperation.insertMsg(resolver, myuid, partyuid, 0,
							TimeUtil.getCurrentTime(), message, 0, 0, null, 0);
					sendMessageET.setText("");
				} else {
					JSONArray list = json.getJSONArray("DataList");
					// Each fetched entry is stored with flag 1 and the server's dateline; an empty
					// DataList stores nothing, but the list is still reloaded below.
					for (int i = 0; i < list.length(); i++) {
						JSONObject m = list.getJSONObject(i);
						DbDataOperation.insertMsg(resolver, m.getString("msgfromid"),
								m.getString("msgtoid"), 1, m.getString("dateline"),
								m.getString("message"), 0, 0, null, 0);
					}
				}
				// Reached after either branch, so the list always reflects the rows just written.
				showMsg();
			} catch (JSONException e) {
				Toast.makeText(LiaotianActivity.this, "解析聊天数据出错！", Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}
	}

	/**
	 * Renders Msg with two view types, so rows from the party and own rows each recycle views of
	 * their own layout.
	 */
	class MsgAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return Msg.size();
		}

		@Override
		public Object getItem(int position) {
			return Msg.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Example: with partyuid "5", a message whose sender is "5" is type 0 (left layout); a
			// message from myuid is type 1 (right layout).
			return partyuid.equals(Msg.get(position).getmsgfromid()) ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Msg msg = Msg.get(position);
			boolean fromParty = getItemViewType(position) == 0;
			// A recycled view already has the layout of its type, so only the texts, the avatar
			// and the listener are set on each call.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(fromParty ? R.layout.chatting_item_msg_text_left
						: R.layout.chatting_item_msg_text_right, null);
			}
			((TextView) convertView.findViewById(R.id.tv_sendtime)).setText(msg.getdateline());
			((TextView) convertView.findViewById(R.id.tv_username)).setText(fromParty ? partyname
					: Reg.get(0).getRusername());
			((TextView) convertView.findViewById(R.id.tv_chatcontent)).setText(msg.getmessage());
			ImageView head = (ImageView) convertView.findViewById(R.id.iv_userhead);
			// loadBitmap returns a cached bitmap at once, or returns null and later passes the
			// downloaded one to the callback with this same ImageView, so both paths set the
			// image.
			Bitmap bitmap = PhotoAsyncBitmapLoader.loadBitmap(head, fromParty ? partypic
					: Reg.get(0).getRuserphoto(), "", new PhotoAsyncBitmapLoader.ImageCallBack() {
				@Override
				public void imageLoad(ImageView imageView, Bitmap bitmap) {
					if (bitmap != null) {
						imageView.setImageBitmap(bitmap);
					}
				}
			});
			if (bitmap != null) {
				head.setImageBitmap(bitmap);
			}
			// Only the party's avatar opens ShowLiaotianpicActivity with partypic; right-side
			// views never get this listener, and left-side views are recycled only into left rows.
			if (fromParty) {
				head.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(LiaotianActivity.this, ShowLiaotianpicActivity.class);
						intent.putExtra("url", partypic);
						intent.putExtra("MsgType", true);
						startActivity(intent);
					}
				});
			}
			return convertView;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// StatService is paired with onPause below, so each visible period is reported.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
