package com.elridex.music.view.lrcview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 自定义歌词视图
 */
public class LrcView extends View {
	
	/**
	 * Static, so it is shared by every LrcView; it moves all lines down by that many line
	 * spacings.
	 */
	public static int changeLineNum = 1; // 视图的歌词从那一行开始显示
	public static boolean isLrcInvalidated = false; // 在歌词文本切换的最后一刻，才重新自绘视图

	int totleline = 0; // 歌词的总行数
	int hightLightLine = 0; // 高亮的行
	
	public int lrcColor = 0xff989c9c;      //普通歌词颜色
    public int hightColor = 0xffb739ff;    //高亮显示歌词颜色

	boolean isFlag = true; //判断是否是滚动后高亮显示

	int needScrollTime = 5; //执行歌词文本滚动的次数，默认为第一次滚动
	int hasScrollTime = 0; //已经滚动的次数

	Lrc mLrc = null; //封装歌词
	List<String> lrcText = null; // 歌词集合
	List<Integer> startTimeList = null; // 每一行的开始时间
	List<Integer> endTimeList = null; // 每一行的结束时间
	List<int[]> charTimeList = null; // 每一个字的变化时间

	int[] charTime = null; // 每一个字的变化时间
	int charLength = 0; // 每一行字符串的长度
	int curChar = 0; // 表示当前正在显示的字

	float[] charsWidth = null; // 存储每一个字符的宽度

	String hightLightLrc = null; // 存储当前正在唱的歌词
	public int width;     //视图宽度
	public int height;     //视图高度
    
	Paint mPaint = new Paint(); // 画笔
	public int textSize;                //文本字体的大小
	
	float startPaintPosition = 0; // 开始绘制的位置

	boolean isScrollLrcText = false; //Y坐标平移的flag 
	boolean isPlayOneLine = false;
	
	int centerX, centerY; //屏幕的中心坐标
	int textNum; // 一行拳展示字符的数目
	
	float distance; // 相邻文字之间的距离
	float updistance; // 平移x的距离
	float startClip = 0, endClip = 0; // 可视 歌词之间的间距

	float textMoveDistance; // 需要平移的距离
	
	float clip_heght; // 需要截取歌词行的高度
	float clip_width; // 根据播放进度截取歌词字符所占的宽度
	float clip_x, clip_y; // 伸缩框的坐标

	long startTimeCurLine;  //当前行歌词的开始时间
	long endTimeCurLine;    //当前行歌词的结束时间

	int invalidate_left, invalidata_right, invalidata_top, invalidata_bottom;
	float dip = 20;
	
	boolean isScrolling = false;
	boolean isScroll5 = true;
	/**
	 * Layout comes from the given size. Text size is a sixteenth of the height, lines are two text
	 * sizes apart, a line holds width / textSize - 2 characters, and a one-line scroll takes five
	 * steps. A 480 by 480 view gives 30, 60, 14 and 12 pixels per step.
	 */
	public LrcView(Context context, int Width, int mainHieght) {
		super(context);
		
		totleline = 10;
		width = Width;
		height = mainHieght - 12;
		textSize = mainHieght/16;
		mPaint.setTextSize(textSize);
		needScrollTime = 5; //滚动的次数

		centerX = Width >> 1; // 屏幕的中点的坐标值
		centerY = mainHieght >> 1;

		distance = textSize * 2;
		
		textNum = width / textSize - 2;
		startPaintPosition = 0;

		updistance = distance / needScrollTime;
		
		startClip = 0;
		endClip = mainHieght;
		
	}

	/*
	 * 根据播放歌曲的时刻，判断起相对应的歌词所在的行 歌词时间分为两种情况：歌词只出现在一行的时间点
	 * 歌词存在于二行的时间点
	 */
	private int getLineByTime(long time) {

		// Returns -1 before the first line. A time within a line's start and end returns that line
		// with isPlayOneLine true. A time in the gap after line i returns i + 1 with isPlayOneLine
		// false, so that line shows without a wipe.
		if (time < startTimeList.get(0)) {
			isPlayOneLine = false;
			return -1;
		} else {
			int value = 0;
			int lineNum = 0;
			boolean isFlag = false;
			while (lineNum < totleline) {
				if (time >= startTimeList.get(lineNum) && time <= endTimeList.get(lineNum)) {
					isFlag = false;
					isPlayOneLine = true;
					value = lineNum;
					break;
				}
				isFlag = true;
				lineNum++;
			}

			if (isFlag) {
				for (int i = 0; i < totleline; i++) {
					// get(i + 1) fails past the last line, but setSpecifiedPosition passes only
					// times before the last end, which, with lines in time order, fall in an
					// earlier gap.
					if (time > endTimeList.get(i) && time < startTimeList.get(i + 1)) {
						value = i + 1;
						isPlayOneLine = false;
						break;
					}
				}
			}
			return value;
		}
	}

	/**
	 * 计算截取区域的宽
	 * 目的就是通过歌曲播放时间，计算的到动态增长的区域
	 */
	private void increaseClipZone(long millisecond) {
		long value = 0;
		if (isPlayOneLine) {
			value = millisecond - startTimeCurLine;
			if (value > 0) {
				int charTimes = 0;
				// Walks the cumulative character times to the unit being sung. For example, times
				// {200, 300}, widths {20, 30} and 350 ms into the line give curChar 1, charTimes
				// 200 and clip_width 20 + 150 / 300 * 30 = 35.
				for (int i = 0; i < charTime.length; i++) {
					charTimes += charTime[i];
					if (value <= charTimes) {
						curChar = i;
						charTimes -= charTime[curChar];
						break;
					}
				}
				clip_width = 0;
				try {
					for (int i = 0; i < curChar; i++) {
						clip_width += charsWidth[i];
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				float relaValue = (float) (value - charTimes);
				clip_width += (relaValue / charTime[curChar]) * charsWidth[curChar];
			}
		}
	}

	/**
	 * 定位首字坐标，这是好感效果的起始歌词位置
	 */
	private void initPlayDataOfCurLine(int lineNum) {
		List<String> stringList = new ArrayList<String>();

		if (lineNum < totleline) {
			mPaint.setTextSize(textSize);
			startTimeCurLine = startTimeList.get(lineNum);
			endTimeCurLine = endTimeList.get(lineNum);
			charTime = charTimeList.get(lineNum);
			hightLightLrc = lrcText.get(lineNum);
			
			charLength = hightLightLrc.length();
			charsWidth = new float[charLength];
			
			StringBuffer keywordBuffer = new StringBuffer();
			// Latin-1 characters are grouped into words ending at a space, before a character that
			// is a unit of its own or at line end, while characters from 0x0391 to 0xFFE5 are one
			// unit each. Other characters produce no unit.
			for (int i = 0; i < hightLightLrc.length(); i++) {
				char keyword = hightLightLrc.charAt(i);
				if (keyword >= 0x0000 && keyword <= 0x00FF) {
					keywordBuffer.append(keyword);
					if (keyword == ' ' || (i < hightLightLrc.length() - 1 && hightLightLrc.charAt(i + 1) >= 0x0391 && hightLightLrc.charAt(i + 1) <= 0xFFE5)) {
						stringList.add(keywordBuffer.toString());
						keywordBuffer.delete(0, keywordBuffer.length());
					}
					if (i == hightLightLrc.length() - 1) {
						stringList.add(keywordBuffer.toString());
						keywordBuffer.delete(0, keywordBuffer.length());
					}
				}
				if (keyword >= 0x0391 && keyword <= 0xFFE5) {
					stringList.add(String.valueOf(keyword));
				}
			}
			try {
				// One width is stored per unit, not per character. With fewer units than
				// characters, the loop stops at the first missing unit, the empty catch swallows
				// the error, and the later widths stay 0.
				for (int i = 0; i < charLength; i++) {
					charsWidth[i] = mPaint.measureText(stringList.get(i));
				}
			} catch (Exception e) {
			}

			// The text is drawn centered, so its left edge, where the wipe starts, is centerX
			// minus half its width: a centerX of 240 and a 200-pixel line give 140.
			clip_x = centerX - mPaint.measureText(hightLightLrc) / 2;
			clip_width = 0;
		}
	}

	/**
	 * YF坐标的平移，滚屏的效果
	 */
	private void scrollLrcText() {
		if (isScrollLrcText) {
			hasScrollTime++;
			// If a scroll is pending with isScrolling false and an earlier step has already run,
			// the rest is done in one move of 5 * updistance, a full line distance, and the scroll
			// ends.
			if(isScrollLrcText && (!isScrolling) && (!isScroll5)) {
				startPaintPosition -= 5 * updistance;
				hasScrollTime = needScrollTime;
			}else {
				startPaintPosition -= updistance;
			}

			// Five steps of distance / 5 move the text up exactly one line.
			if (hasScrollTime >= needScrollTime) {
				hasScrollTime = 0;
				isScrollLrcText = false;
				isScroll5 = true;
			}else {
				isScroll5 = false;
			}
		}
	}

	/**
	 * 初始化视图变量，标志之一就是画布开始自绘图形
	 */
	private void startDisplayLrc() {
		initPlayDataOfCurLine(0);
		isFlag = true;
	}

	/**
	 * 开始平移歌词文本，之前已经初始化
	 */
	private void startScrollText() {
		if (hightLightLine <= totleline - 1)
			isScrollLrcText = true;
	}

	/**
	 * Re-applies time 0 and then empties the highlight clip, so no highlighted text shows until a
	 * later update widens clip_width.
	 */
	public void DefineSet() {
		setSpecifiedPosition(0);
		clip_x = 0;
		clip_width = 0;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.drawColor(Color.TRANSPARENT);

		//添加歌词显示系列
		mPaint.setColor(Color.parseColor("#FFFFFF"));
		mPaint.setAntiAlias(true);
		mPaint.setTextAlign(Paint.Align.CENTER);

		Paint linePaint = new Paint();
		linePaint.setColor(Color.parseColor("#FFFFFF"));
		linePaint.setAntiAlias(true);
		linePaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setTextSize(mPaint.getTextSize());
		linePaint.setAlpha(100);

		canvas.save();
		canvas.clipRect(0, startClip, width, endClip);
		if (lrcText != null) {
			for (int i = 0; i < totleline; i++) {
				canvas.drawText(lrcText.get(i), centerX,
						(startPaintPosition + distance * (i + 1 + changeLineNum)), mPaint);
			}
		}
		canvas.restore();

		if (hightLightLrc != null) {
			mPaint.setColor(Color.parseColor("#D2691E"));
			canvas.save();
			// Only the sung part of the highlighted copy, drawn over its plain line, falls inside
			// this clip.
			canvas.clipRect(0, 0, clip_x + clip_width, height);
			if (hightLightLrc != null) {
				linePaint.setColor(Color.parseColor("#FFFFFF"));
				canvas.drawText(hightLightLrc, centerX,
						(startPaintPosition + distance * (hightLightLine + 1 + changeLineNum)), mPaint);
			}
			canvas.restore();
		}
		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	public void setLrcfilePath(String strPath) {

		LrcFactory factory = new LrcFactory();
		mLrc = factory.readLrcFiles(strPath);
		// These are the Lrc's own lists, so the splits and replacements below also change mLrc.
		lrcText = mLrc.getLrcText();
		
		totleline = lrcText.size();
		startTimeList = mLrc.getStartTimeList();
		endTimeList = mLrc.getEndTimelist();
		charTimeList = mLrc.getCharTimeList();
		
		for (int i = 0; i < lrcText.size(); i++) {

			String lrcContent = lrcText.get(i);
			int num = 0;
			for (int j = 0; j < lrcContent.length(); j++) {
				String mark = String.valueOf(lrcContent.charAt(j));
				if (mark.equals("□")) {
					num++;
				}
			}
			textNum = width / textSize - 2;
			// A line with more than four □ is cut after four characters, since each □ later grows
			// into a whole word.
			if (num > 4) {
				textNum = 4;
			}
			// An over-long line keeps its first textNum characters, and the remainder is inserted
			// after it, where the next pass may cut it again. The remainder starts when the head's
			// character times run out: a start of 1000 and head times summing to 2800 give the
			// head 1000 to 3800 and the remainder 3800 to the old end.
			if (lrcContent.length() > textNum) {
				this.lrcText.set(i, lrcContent.substring(0, textNum));
				this.lrcText.add(i + 1, lrcContent.substring(textNum, lrcContent.length()));
				totleline++;
				
				int[] time = charTimeList.get(i);
				int lineTime = 0;
				for (int j = 0; j < textNum; j++) {
					lineTime += time[j];
				}
				
				startTimeList.add(i + 1, startTimeList.get(i) + lineTime);
				endTimeList.add(i + 1, endTimeList.get(i));
				endTimeList.set(i, startTimeList.get(i) + lineTime);
				int[] time1 = new int[textNum];
				int[] time2 = new int[lrcContent.length() - textNum];
				for (int j = 0; j < time1.length; j++) {
					time1[j] = time[j];
				}
				for (int j = 0; j < time2.length; j++) {
					time2[j] = time[textNum + j];
				}
				charTimeList.set(i, time1);
				charTimeList.add(i + 1, time2);
			}
		}

		// k runs across all lines, so the n-th □ in the lyrics receives the n-th bracketed text.
		int k = 0;
		for (int i = 0; i < lrcText.size(); i++) {
			String lrcContent = lrcText.get(i);
			Pattern pattern = Pattern.compile("□");
			Matcher matcher = pattern.matcher(lrcContent);
			while (matcher.find()) {
				lrcContent = lrcContent.replaceFirst("□", mLrc.englistTextList.get(k));
				k++;
			}
			lrcText.set(i, lrcContent);
		}

		startDisplayLrc();
	}
	
	/**
	 * 根据播放进度,设置歌词自绘图形的所有数据
	 */
	public void setSpecifiedPosition(long start) {
		try {
			// Times at or after the last line's end change nothing. Before setLrcfilePath or after
			// stop the lists are null, and the NullPointerException is caught and printed below.
			if (start < endTimeList.get(totleline - 1)) {
				int lineValue = getLineByTime(start);
				if (lineValue == -1) {
					isLrcInvalidated = false;
					startPaintPosition = textSize;
				} else if (hightLightLine < lineValue) {
					isLrcInvalidated = true;
					boolean isClickPoint = false;
					// A move of exactly one line forward is animated; a bigger jump, or one made
					// while a scroll is pending, sets the offset directly.
					if (lineValue - hightLightLine > 1) {
						isClickPoint = false;
					} else {
						isClickPoint = true;
					}
					hightLightLine = lineValue;
					initPlayDataOfCurLine(hightLightLine);
					if (isClickPoint && (!isScrollLrcText)) {
						startScrollText();
						isScrolling = true;
					} else {
						isScrolling = false;
						// textSize - distance * line keeps the highlighted line at y = textSize +
						// distance * (1 + changeLineNum); for example, textSize 30 and
						// changeLineNum 1 put it at 150.
						startPaintPosition = (textSize - distance * hightLightLine);
					}
				} else if (hightLightLine > lineValue) {
					hightLightLine = lineValue;
					initPlayDataOfCurLine(hightLightLine);
					startPaintPosition = (textSize - distance * hightLightLine);
				}
				// These run on every in-range call, so the wipe and any pending scroll step
				// advance even when the line is unchanged.
				increaseClipZone(start);
				scrollLrcText();
				invalidate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置歌词的颜色
	 */
	public void setTextColor(int lrc,int light) {
		this.lrcColor=lrc;
        this.hightColor=light;
	}

	public void stop() {
		// hightLightLrc and the layout fields are kept, so onDraw still draws the last highlighted
		// line.
		lrcText = null;
		startTimeList = null;
		endTimeList = null;
		charTimeList = null;
		charsWidth = null;
		charTime = null;
		System.gc();
	}

}
