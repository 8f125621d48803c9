/*
 * Builds the server's endpoint URLs as strings. Each method formats one endpoint name, sometimes
 * followed by a query string, into the shared _SERVER pattern, so every URL has the same host and
 * the /app/proxy/ prefix. Methods that take values append them as query parameters in a fixed
 * order; the rest return the bare endpoint.
 */
package com.weldanor.chiesi.utils;

public class ApiHelper {
	

	/**
	 * The base URL is read once at class load from the chiesi.server system property, with a
	 * built-in default; %1$s is replaced by the endpoint path, so format(_SERVER, "login") gives
	 * <server>/app/proxy/login.
	 */
	private static final String _SERVER=System.getProperty("chiesi.server","http://app.server.example:8082")+"/app/proxy/%1$s";
	

	//用户模块
	
	public static String  getRegUrl(){
		return String.format(_SERVER, "register");
	}

	public static String getLoginUrl(){
		return String.format(_SERVER, "login");
	}

	//会议模块
	
	public static String  getSendTopicUrl() {
		return String.format(_SERVER, "sendTopic");
	}

	public static String  createCons() {
		return String.format(_SERVER,"createCons");
	}

	public static String  sendVote() {
		return String .format(_SERVER,"sendVote");
	}

	//讨论有的模块
	
	public static String getPostAskQuestionUrl() {
		return String.format(_SERVER, "createDiscuss");
	}
	public static String getCreateAnswerUrl(){
		return String.format(_SERVER,"createAnswer");
	}
	
	public static final String getDiscussListUrl(){
		return String.format(_SERVER,"getDiscussList");
	}
	public static final String getAnswerList(){
		return String.format(_SERVER,"getAnswerList");
	}
	
	public static final String getSearchUrl(){
		return String.format(_SERVER,"getDiscussListBySearch");
	}
	
		public static String  getReportUrl(int pageIndex, int row) {
			// Query values are joined by concatenation and passed as the format argument rather
			// than the pattern, so a % in them is never read as a format code; nothing is
			// URL-encoded. Example: getReportUrl(2, 10) gives
			// <server>/app/proxy/getReport?pageIndex=2&row=10.
			return String.format(_SERVER, "getReport?pageIndex="+pageIndex+"&row="+row);
		}
	
		public static String  getForeignDocUrl(int pageIndex, int row) {
			return String.format(_SERVER, "getForeignDoc?pageIndex="+pageIndex+"&row="+row);
		}
		
		public static String  getDocUrl(int pageIndex, int row,int random) {
			return String.format(_SERVER, "getDoc?pageIndex="+pageIndex+"&row="+row+"&random="+random);
		}
		
	//投票数据模块
	
	public static String  getTopicUrl(int topicId, int pageIndex, int row,String random) {
		// Here random is a String inserted as is, so characters such as & or spaces in it change
		// the query.
		return String.format(_SERVER, "getTopic?topicId="+topicId+"&pageIndex="+pageIndex+"&row="+row+"&random="+random);
	}
	
	public static String  getConsUrl(int pageIndex, int row) {
		return String.format(_SERVER, "getCons?pageIndex="+pageIndex+"&row="+row);
	}

	public static String  getSelected(int pageIndex, int row) {
		return String.format(_SERVER,"getSelected?pageIndex="+pageIndex+"&row="+row);
	}

	public static String  getSchool() {
		return String.format(_SERVER, "getSchool");
	}

	public static String  getActivity() {
		return String.format(_SERVER,"getActivity");
	}

	public static String  getReview(int pageIndex, int row) {
		return String .format(_SERVER,"getReview?pageIndex="+pageIndex+"&row="+row);
	}

	public static String  getVote() {
		return String .format(_SERVER, "getVote");
	}

	
	//个人中心模块
	public static String  getMyCons(int userId, int pageIndex, int row) {
		// User-scoped lists put userId ahead of the paging pair, e.g. getMyCons(7, 1, 10) gives
		// getConsByUserId?userId=7&pageIndex=1&row=10.
		return String.format(_SERVER, "getConsByUserId?userId="+userId+"&pageIndex="+pageIndex+"&row="+row);
	}
	
	public static String  getMyReport(int userId, int pageIndex, int row) {
		return String.format(_SERVER, "getReportByUserId?userId="+userId+"&pageIndex="+pageIndex+"&row="+row);
	}
	
	public static String  getMyForeignDoc(int userId, int pageIndex, int row) {
		return String.format(_SERVER, "getForeignDocByUserId?userId="+userId+"&pageIndex="+pageIndex+"&row="+row);
	}
	public static String  getMyDoc(int userId, int pageIndex, int row) {
		return String.format(_SERVER, "getDocByUserId?userId="+userId+"&pageIndex="+pageIndex+"&row="+row);
	}

	public static final String  getMeetingShareUrl(int id) {
		// Share URLs point at single-item endpoints keyed by id; getUserShareUrl sends selectedId
		// as the id parameter.
		return String.format(_SERVER, "getConsById?id="+id);
	}

	public static final String  getDocumentShareUrl(int id) {
		return String.format(_SERVER, "getDocumentById?id="+id);
	}

	public static final String  getUserShareUrl(int selectedId) {
		return String.format(_SERVER, "getSelectById?id="+selectedId);
	}
	
	public static final String getloginByCode(){
		
		return String .format(_SERVER,"loginByCode");
	}

	
	//会客室模块
	public static String getChatroomList(int pageIndex,int row) {
		// activityId is fixed at 1; the overload with no arguments below returns the bare endpoint
		// with no query.
		return String.format(_SERVER,"getChatroomList?activityId="+1+"&pageIndex="+pageIndex+"&row="+row);
	}

	public static String getChatroomList() {
		return String.format(_SERVER,"getChatroomList");
	}
	
	public static final String getCreateChatroom(){
		return String.format(_SERVER,"createChatroom");
	}
	
	//新鲜事模块
	public static final String getNewthingList(int pageIndex,int row){
		// Uses the same fixed activityId=1 as getChatroomList.
		return String.format(_SERVER, "getNewthingList?activityId="+1+"&pageIndex="+pageIndex+"&row="+row);
	}
	
	public static final String uploadImg(){
		return String.format(_SERVER, "uploadImg");
	}
	public static final String createNewthing(){
		return String.format(_SERVER,"createNewthing");
	}
	
	//版本更新接口
	public static final String checkNewVersion(){
		return String.format(_SERVER, "checkNewVersion");
	}
	
	//V2版接口
	
	public static final String getDocV2(){
		// The V2 endpoints return bare URLs with no query string.
		return String.format(_SERVER, "getDocV2");
	}
	
	public static final String getActivityList(){
		return String.format(_SERVER, "getActivityList");
	}
	
	public static final String getSchoolV2(){
		return String.format(_SERVER, "getSchoolV2");
	}
	
	public static final String getSelectedV2(){
		return String.format(_SERVER, "getSelectedV2");
	}
	
	public static final String getReviewV2(){
		return String.format(_SERVER, "getReviewV2");
	}
	
	public static final String getConsV2(){
		return String.format(_SERVER, "getConsV2");
	}
	
	public static final String getUserCons(){
		return String.format(_SERVER, "getUserCons");
	}
	
	public static final String registerMeeting(){
		return String.format(_SERVER, "registerMeeting");
	}
	
	public static final String getVoteV2(){
		return String.format(_SERVER, "getVoteV2");
	}
	

}
