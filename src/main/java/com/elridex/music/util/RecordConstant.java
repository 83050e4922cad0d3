/*
 * Maps a singing score to a finishing comment, a volume comment or a category code "0" to "4". All
 * three methods use the same score bands, so for one score they pick the same position in their
 * arrays.
 */
package com.elridex.music.util;

public class RecordConstant {
	
	
	public static final String[] SING_VOLUME = {"亲、您的狮吼功很果真很厉害哦！！",
												"亲、您的千里传音功力深厚哦！！",
												"亲、您的声音霸气深沉哦！！",
												"亲、您的声音底气不足哦！！",
												"亲、大点声！您的声音艰苦难耐哦！！"};
	
	public static final String[] SING_FINISH = {"OMG！您的声音不错！i see u",
												"亲、小露锋芒啦，不要骄傲！满分不是梦！",
												"亲、你的歌声唱酥了我！再接再厉！！",
												"亲、我敢断定你是潜力股！再练练吧！",
												"亲、您唱的能不能在~~ok些呢？"};
	
	/**
	 * The format string has two %s placeholders meant for String.format. Both take strings, in
	 * order.
	 */
	public static final String SING_TIP = "你的歌声获得了%s分贝！！击败了全国%s位歌手！！";
	/**
	 * @param score
	 * @return  根据分数返回评价
	 */
	public static  String  commentValue(int score){
		
		String commentVal = null;
		// The bands are 80–99 → 0, 70–79 → 1, 60–69 → 2 and 50–59 → 3. Every other score goes to
		// index 4, including 35–49, anything below 35, 100 and above, and negatives. So a score of
		// 100 gets SING_FINISH[4].
		if (score>=80&&score<=99) {
			
			commentVal = SING_FINISH[0];
		}else if (score >=70&&score<80) {
			
			commentVal = SING_FINISH[1];
		}else if (score>=60&&score<70) {
			
			commentVal = SING_FINISH[2];
		}else if (score >=50&&score<60) {
			
			commentVal = SING_FINISH[3];
		}else if (score >=35&&score<50) {
			
			commentVal = SING_FINISH[4];
		}else {
			commentVal = SING_FINISH[4];
		}
		return commentVal;
	}
	/**
	 * @param score
	 * @return  根据分数返回评价类型
	 */
	public static String getScoreType(int score){
		
		// The returned code matches the index commentValue uses for the same score. For example,
		// 72 gives "1" here and SING_FINISH[1] there.
		String commentVal = null;
		if (score>=80&&score<=99) {
			
			commentVal = "0";
		}else if (score >=70&&score<80) {
			
			commentVal = "1";
		}else if (score>=60&&score<70) {
			
			commentVal = "2";
		}else if (score >=50&&score<60) {
			
			commentVal = "3";
		}else if (score >=35&&score<50) {
			
			commentVal = "4";
		}else {
			commentVal = "4";
		}
		return commentVal;
	}
	
	
	/**
	 * @param score
	 * @return 根据分数返回唱歌声音大小的评价
	 */
	public static String volumeValue(int score){
		String commentVal = null;
		// The same bands select from SING_VOLUME, so a score of 65 gives SING_VOLUME[2].
		if (score>=80&&score<=99) {
			
			commentVal = SING_VOLUME[0];
		}else if (score >=70&&score<80) {
			
			commentVal = SING_VOLUME[1];
		}else if (score>=60&&score<70) {
			
			commentVal = SING_VOLUME[2];
		}else if (score >=50&&score<60) {
			
			commentVal = SING_VOLUME[3];
		}else if (score >=35&&score<50) {
			
			commentVal = SING_VOLUME[4];
		}else {
			commentVal = SING_VOLUME[4];
		}
		
		
		return commentVal;
	}
}
