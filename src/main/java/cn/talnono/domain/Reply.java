/*
 * Serializable holder for one reply to a question comment: the replier's photo and nickname, the
 * reply text and its time. The four-argument constructor fills each field in that order.
 */
package cn.talnono.domain;

import java.io.Serializable;

/**
 * 问题评论对象
 * 
 * 
 */
public class Reply implements Serializable{

	private static final long serialVersionUID = -8688891740198035228L;
	public String reply_userphoto, reply_petname, reply_content, reply_addtime;
	public Reply(){
		
	}
	
	public Reply(String reply_userphoto, String reply_petname, String reply_content,String reply_addtime){
		this.reply_userphoto = reply_userphoto;
		this.reply_petname = reply_petname;
		this.reply_content = reply_content;
		this.reply_addtime = reply_addtime;
	}
}
