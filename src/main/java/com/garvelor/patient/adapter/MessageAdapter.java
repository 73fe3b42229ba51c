/*
 * Shows chat conversations in rows of the mass_item layout and pairs each one with a doctor
 * record, looked up through DbUtil by the conversation's target id. A row shows either the unread
 * count or the consultation status, plus the received time, the latest message text, and the
 * doctor's name and avatar. When no doctor is found, the row falls back to the conversation title.
 * The list is set with setConversationList, and bitmapUtils must be set before rows are drawn.
 */
package com.garvelor.patient.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvelor.patient.R;
import com.garvelor.patient.bean.DoctorBean;
import com.garvelor.patient.config.DbUtil;
import com.garvelor.patient.util.ImageManage;
import com.garvelor.patient.view.RoundImageView;
import com.lidroid.xutils.a.util.StringUtil;
import com.lidroid.xutils.a.util.TimeUtil;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageAdapter extends BaseAdapter {
	private Context mContext;
	LayoutInflater inflater;
	public ItemCallBack itemCallBack;
	private List<Conversation> conversationList = new ArrayList<Conversation>();
	ImageManage bitmapUtils;
	public MessageAdapter(Context context) {
		super();
		this.mContext = context;
		inflater = LayoutInflater.from(context);
	}
	
	public List<Conversation> getConversationList() {
		return conversationList;
	}

	public void setConversationList(List<Conversation> conversationList) {
		this.conversationList = conversationList;
	}

	public ImageManage getBitmapUtils() {
		return bitmapUtils;
	}

	public void setBitmapUtils(ImageManage bitmapUtils) {
		this.bitmapUtils = bitmapUtils;
	}

	public ItemCallBack getItemCallBack() {
		return itemCallBack;
	}
	
	public interface ItemCallBack{
		public void callBack(int type,int position);
	}

	public void setItemCallBack(ItemCallBack itemCallBack) {
		this.itemCallBack = itemCallBack;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows instead of throwing.
		return conversationList == null?0:conversationList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not a Conversation.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mass_item, null, false);
			holder = new Holder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.info = (TextView) convertView.findViewById(R.id.info);
			holder.head = (RoundImageView) convertView.findViewById(R.id.head);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.t_dot = (TextView)convertView.findViewById(R.id.t_dot);
			holder.t_isclose = (TextView)convertView.findViewById(R.id.t_isclose);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		Conversation conversation = conversationList.get(position);
		DoctorBean bean = DbUtil.getIns().findByDisId(mContext, conversation.getTargetId());
		// With no unread messages, the count dot hides and the status label shows. With 3 unread
		// messages, for example, the dot shows "3" and the status label hides.
		if (conversation.getUnreadMessageCount() <= 0) {
			holder.t_dot.setVisibility(View.GONE);
			holder.t_isclose.setVisibility(View.VISIBLE);
		}else{
			holder.t_dot.setVisibility(View.VISIBLE);
			holder.t_isclose.setVisibility(View.GONE);
			holder.t_dot.setText(conversation.getUnreadMessageCount()+"");
		}
		
		holder.time.setText(TimeUtil.getInstance().formatTimeToLong(conversation.getReceivedTime(), 
				new SimpleDateFormat("yyyy-MM-dd HH:mm")));
		MessageContent content = conversation.getLatestMessage();
		 
		if (content == null) {
			holder.info.setText("");
		}else{
			try {
				// The latest message is encoded to bytes, read back as UTF-8 JSON, and its
				// "content" field is shown; optString gives an empty string when that field is
				// absent. On an encoding or JSON error, the stack trace is printed and the info
				// text is left unchanged.
				JSONObject jsonObject = new JSONObject(new String(content.encode(),"UTF-8"));
				holder.info.setText(jsonObject.optString("content"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (bean != null) {
			// Only isclosed equal to "1" shows "已结束" in black; any other value, including empty or
			// null, shows "咨询中" in bg_red_unselect.
			if (!StringUtil.isStringEmpty(bean.getIsclosed()) && bean.getIsclosed().equals("1")) {
				holder.t_isclose.setText("已结束");
				holder.t_isclose.setTextColor(Color.BLACK);
			}else{
				holder.t_isclose.setText("咨询中");
				holder.t_isclose.setTextColor(mContext.getResources().getColor(R.color.bg_red_unselect));
			}
			
			holder.name.setText(bean.getFullname());
			// The avatar is requested once without a placeholder and then again with one. An empty
			// gender or "0" uses mdoctor120, and any other value uses wdoctor120.
			bitmapUtils.displaySmall(holder.head, bean.getHeadPortrait());
			if (StringUtil.isStringEmpty(bean.getGender())) {
				bitmapUtils.displaySmall(holder.head, bean.getHeadPortrait(),R.drawable.mdoctor120);
			}else{
				if (bean.getGender().equals("0")) {
					bitmapUtils.displaySmall(holder.head, bean.getHeadPortrait(),R.drawable.mdoctor120);
				}else{
					bitmapUtils.displaySmall(holder.head, bean.getHeadPortrait(),R.drawable.wdoctor120);
				}
			}
		}else{
			// With no matching doctor, the row uses the conversation title, the mdoctor120
			// placeholder with no image address, and an empty status label.
			holder.name.setText(conversation.getConversationTitle());
			bitmapUtils.displaySmall(holder.head, null,R.drawable.mdoctor120);
			holder.t_isclose.setText("");
		}
		
		return convertView;
	}
	

	class Holder{
		TextView name,info,time,t_dot,t_isclose;
		RoundImageView head;
	}

}
