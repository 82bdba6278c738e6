/*
 * Serializable holder for one question comment: its ids, title, text and time, the author's photo
 * and nickname, and the replies listed under it.
 */
package cn.talnono.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取问题评论列表
 * 
 * 
 */
public class Comment implements Serializable{

	private static final long serialVersionUID = -1689431233223099559L;
	public String qustionid, commentid, title, content, addtime;
	public String  userphoto,petname;
	public List<Reply> reply = new ArrayList<Reply>();
	
}
