/*
 * Fills one chat list row from a TIM message. bind hides every part of the row, then by
 * conversation type shows a chat bubble for C2C and Group or the centered system line for System;
 * other types leave the row blank. Both paths take their text from buildText, which joins every
 * message element into one string. For chat rows, message.isSelf picks the right side with local
 * account data or the left side with the sender profile.
 */
package app.util;

import android.text.TextUtils;
import android.view.View;

import adapter.ConsultAdapter;
import com.prisavan.App;
import cn.talnono.R;
import com.prisavan.view.EmojiconTextView;
import cn.talnono.main.BaseActivity;
import com.prisavan.view.CircleNetworkImage;

import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMFaceElem;
import com.tencent.TIMGroupSystemElem;
import com.tencent.TIMGroupTipsElem;
import com.tencent.TIMMessage;
import com.tencent.TIMProfileSystemElem;
import com.tencent.TIMTextElem;
import com.tencent.TIMUserProfile;

import java.nio.charset.Charset;

public class MessageItemBinder {
	private Boolean isMine;
	private TIMMessage message;
	private BaseActivity activity;

	public MessageItemBinder(BaseActivity activity, TIMMessage message,
			Boolean isMine) {
		super();
		this.activity = activity;
		this.message = message;
		this.isMine = isMine;
	}

	public void bind(ConsultAdapter.ViewHolder holder) {
		// Resetting visibility first matters because a holder may have shown another kind of
		// message before; without it stale parts would stay visible.
		hideAll(holder);
		switch (message.getConversation().getType()) {
		default:
			break;
		case C2C:
			bindChat(holder);
			break;
		case Group:
			bindChat(holder);
			break;
		case System:
			bindTips(holder);
			break;
		}
	}

	private void bindChat(final ConsultAdapter.ViewHolder holder) {
		// Starts on the left views; only the self branch switches text and icon to the right side.
		EmojiconTextView text = holder.leftText;
		String iconUrl = null;
		String nickname = "";
		CircleNetworkImage circleImage = holder.leftIcon;
		TIMUserProfile sender = message.getSenderProfile();
		String identifier = "";
		if (!message.isSelf()) {
			holder.leftLayout.setVisibility(View.VISIBLE);
			if (sender != null) {
				nickname = sender.getNickName();
				iconUrl = sender.getFaceUrl();
				identifier = sender.getIdentifier();
			}
			// A missing sender or an empty nickname falls back to a fixed guest label.
			if (TextUtils.isEmpty(nickname)) {
				nickname = "游客";
			}
			// A sender whose identifier is in this fixed list is shown with a host label in place
			// of its nickname.
			if (identifier != null && (identifier.equals("A896A3DBB17F42F6")
					|| identifier.equals("014F4E0FB0BA7CB3")
					|| identifier.equals("AAD5DAB6908A11C9")
					|| identifier.equals("01A3DC414A2583B6")
					|| identifier.equals("0FE4C9BFBDB150EB")
					|| identifier.equals("16A7CED5EB64C541")
					|| identifier.equals("91C6F54835DE124E")
					|| identifier.equals("9BD75018B7F03980")
					|| identifier.equals("4D1290D12DE5E11D")
					|| identifier.equals("B0F051FBBA753910")
					|| identifier.equals("E7C4583D78F90064")
					|| identifier.equals("16724682BD964E3A")
					|| identifier.equals("3474A154164B159B"))) {
				nickname = "主持人";
			}
		} else {
			holder.rightLayout.setVisibility(View.VISIBLE);
			// Own messages take name and icon from the local account rather than the message
			// profile; a uid in the same list again gets the host label.
			String uid = App.getAccount(activity).getUid();
			if (uid != null
					&& (uid.equals("A896A3DBB17F42F6")
					|| uid.equals("014F4E0FB0BA7CB3")
					|| uid.equals("AAD5DAB6908A11C9")
					|| uid.equals("01A3DC414A2583B6")
					|| uid.equals("0FE4C9BFBDB150EB")
					|| uid.equals("16A7CED5EB64C541")
					|| uid.equals("91C6F54835DE124E")
					|| uid.equals("9BD75018B7F03980")
					|| uid.equals("4D1290D12DE5E11D")
					|| uid.equals("B0F051FBBA753910")
					|| uid.equals("E7C4583D78F90064")
					|| uid.equals("16724682BD964E3A")
					|| uid.equals("3474A154164B159B"))) {
				circleImage = holder.rightIcon;
				text = holder.rightText;
				iconUrl = App.getAccount(activity).getIcon();
				nickname = "主持人";
			} else {
				nickname = App.getAccount(activity).getNickname();
				circleImage = holder.rightIcon;
				text = holder.rightText;
				iconUrl = App.getAccount(activity).getIcon();
			}
		}
		// Logs the chosen name and icon URL under the activity's name.
		Logger.warn(activity.activityName, nickname + "::Icon::" + iconUrl);
		// Only own messages affect the progress bar; for others it stays hidden from hideAll.
		updateSendStatus(holder);
		// The default head icon covers both the loading state and a failed or null icon URL.
		circleImage.setDefaultImageResId(R.drawable.default_headicon);
		circleImage.setErrorImageResId(R.drawable.default_headicon);
		circleImage.setImageUrl(iconUrl, App.imageLoader);
		text.setText(buildText());
	}

	/**
	 * Appends every element in order with no separator; a text "hi" followed by a face element
	 * yields "hi" plus the face data decoded as UTF-8. Types not listed add nothing.
	 */
	private String buildText() {
		StringBuilder status = new StringBuilder();
		for (int i = 0; i < message.getElementCount(); ++i) {
			TIMElem elem = message.getElement(i);

			// 获取当前元素的类型
			TIMElemType elemType = elem.getType();
			switch (elemType) {
			case Text:
				// 处理文本消息
				TIMTextElem textElem = (TIMTextElem) elem;
				status.append(textElem.getText());
				break;
			case Face:
				// 处理表情消息
				TIMFaceElem faceElem = (TIMFaceElem) elem;

				byte[] data = faceElem.getData();
				if (data != null) {
					status.append(new String(data, Charset.forName("UTF-8")));
				}
				break;
			case GroupSystem:
				TIMGroupSystemElem groupSystemElem = (TIMGroupSystemElem) elem;
				TIMUserProfile profile1 = groupSystemElem.getOpUserInfo();
				String id = groupSystemElem.getOpUser();
				// The operator's profile nickname, when present, replaces the raw operator id.
				if (profile1 != null) {
					id = profile1.getNickName();
				}
				switch (groupSystemElem.getSubtype()) {
				// Being invited and being accepted share the same join text.
				case TIM_GROUP_SYSTEM_INVITED_TO_GROUP_TYPE:
				case TIM_GROUP_SYSTEM_ADD_GROUP_ACCEPT_TYPE:
					status.append(id);
					status.append("加入聊天室");
					break;
				case TIM_GROUP_SYSTEM_KICK_OFF_FROM_GROUP_TYPE:
					status.append(id);
					status.append("被踢出聊天室");
					break;
				case TIM_GROUP_SYSTEM_QUIT_GROUP_TYPE:
					status.append(id);
					status.append("退出聊天室");
					break;
				}
				break;
			case ProfileTips:
				TIMProfileSystemElem profileSystemElem = (TIMProfileSystemElem) elem;
				// The nickname is appended for every subtype; only a friend profile change adds a
				// space and the constant's name.
				status.append(profileSystemElem.getNickName());
				switch (profileSystemElem.getSubType()) {
				case TIM_PROFILE_SYSTEM_FRIEND_PROFILE_CHANGE:
					status.append(" ");
					status.append("TIM_PROFILE_SYSTEM_FRIEND_PROFILE_CHANGE");
					break;
				}
				// 处理资料关系链更新通知
				break;
			case GroupTips:
				TIMGroupTipsElem groupTipsElem = (TIMGroupTipsElem) elem;
				TIMUserProfile profile2 = groupTipsElem.getOpUserInfo();
				String id2 = groupTipsElem.getOpUser();
				if (profile2 != null) {
					id2 = profile2.getNickName();
				}
				// Join, Kick and Quit reuse the group-system texts; other tip types append
				// nothing.
				switch (groupTipsElem.getTipsType()) {
				case Join:
					status.append(id2);
					status.append("加入聊天室");
					break;
				case Kick:
					status.append(id2);
					status.append("被踢出聊天室");
					break;
				case Quit:
					status.append(id2);
					status.append("退出聊天室");
					break;
				}
				// 处理群提示消息

			default:
				break;
			}
		}
		return status.toString();
	}

	private void bindTips(ConsultAdapter.ViewHolder holder) {
		holder.systemText.setVisibility(View.VISIBLE);
		holder.systemText.setText(buildText());
	}

	private void updateSendStatus(ConsultAdapter.ViewHolder holder) {
		if (!message.isSelf())
			return;
		// Sending shows the spinner; success and failure both hide it, so they look the same.
		switch (message.status()) {
		case Sending:
			holder.progressBar.setVisibility(View.VISIBLE);
			break;
		case SendSucc:
			holder.progressBar.setVisibility(View.GONE);
			break;
		case SendFail:
			holder.progressBar.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Also hides loadMoreText and the progress bar so no part of the row survives from before.
	 */
	private void hideAll(ConsultAdapter.ViewHolder holder) {
		holder.systemText.setVisibility(View.GONE);
		holder.leftLayout.setVisibility(View.GONE);
		holder.rightLayout.setVisibility(View.GONE);
		holder.progressBar.setVisibility(View.GONE);
		holder.loadMoreText.setVisibility(View.GONE);
	}
}
