/*
 * Mutable record of one recording's metadata with public fields, passed between Android components
 * as a Parcelable. writeToParcel and the Parcel constructor move the same 25 values in the same
 * order, and CREATOR calls that constructor to rebuild an instance. copyFromSong copies a song's
 * identity fields from a Song into this object.
 */
package com.elridex.music.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RecordSong implements Parcelable
{
	private static final long serialVersionUID = 1L;
	public int recordMode;
	public String accompanyId;
	public int samplingRate;
	public int channels;

	public String id;
	public String songId;
	public String songName;
	public String lrcPath;
	public String textPath;
	// 录音文件
	public String filePath;
	// 伴奏 or 伴奏+录音混合
	public String banzhouPath;
	// 背景音乐+伴奏+录音混合
	public String mixedPath;
	public long startTime;
	public long endTime;

	/**
	 * 录制人
	 */
	public String recorder;
	// 演唱者
	public String rsinger;

	// 是不是评委提交的歌曲,0,普通歌曲，1，评委提交的歌曲，2，权首提交的歌曲
	public int type;
	// 权首提交的歌曲的id
	public String pkId;

	// 歌曲的上传状态
	public String pkState;

	public int shareState;

	// 录音的模式：0 标准原版   1 直接点评模式
	public int mode;
	// 歌曲背景的图片的地址
	public String bgPicPath;
	// 歌曲的长度
	public long length;
	
	public int shareId;
	
	/**
	 * record index no in database for some receiver
	 */
	public String index;

	/**
	 * Copies five fields from s: id into songId, the local lrcFilePath into lrcPath, and songName,
	 * pkId and type; every other field keeps its value. It returns this so calls can chain, as in
	 * new RecordSong().copyFromSong(song). A null s throws NullPointerException.
	 */
	public RecordSong copyFromSong(Song s)
	{
		songId = s.id;
		songName = s.songName;
		lrcPath = s.lrcFilePath;
		pkId = s.pkId;
		type = s.type;
		return this;
	}

	/**
	 * 0 sets no content flags, since no field here is a file descriptor.
	 */
	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * This order is the wire format. Adding, removing or moving a field here must be matched at
	 * the same point in the Parcel constructor, or every later read gets the wrong value or type.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeInt(recordMode);
		out.writeString(accompanyId);
		out.writeInt(samplingRate);
		out.writeInt(channels);

		out.writeString(id);
		out.writeString(songId);
		out.writeString(songName);
		out.writeString(lrcPath);
		out.writeString(textPath);
		out.writeString(filePath);
		out.writeString(banzhouPath);
		out.writeString(mixedPath);
		out.writeLong(startTime);
		out.writeLong(endTime);
		out.writeString(recorder);
		out.writeString(rsinger);
		out.writeInt(type);
		out.writeString(pkId);
		out.writeString(pkState);
		out.writeInt(shareState);
		out.writeInt(mode);
		out.writeString(bgPicPath);
		out.writeLong(length);
		
		out.writeInt(shareId);
		out.writeString(index);
	}

	/**
	 * Android finds this field by the name CREATOR when unparceling; newArray returns an array of
	 * nulls.
	 */
	public static final Parcelable.Creator<RecordSong>	CREATOR	= new Parcelable.Creator<RecordSong>()
																{

																	@Override
																	public RecordSong createFromParcel(Parcel source)
																	{
																		return new RecordSong(source);
																	}

																	@Override
																	public RecordSong[] newArray(int size)
																	{
																		return new RecordSong[size];
																	}

																};

	/**
	 * Reads in exactly the order writeToParcel wrote. For example, the fourth read is channels
	 * because channels was the fourth value written.
	 */
	public RecordSong(Parcel in)
	{
		recordMode = in.readInt();
		accompanyId = in.readString();
		samplingRate = in.readInt();
		channels = in.readInt();

		id = in.readString();
		songId = in.readString();
		songName = in.readString();
		lrcPath = in.readString();
		textPath = in.readString();
		filePath = in.readString();
		banzhouPath = in.readString();
		mixedPath = in.readString();
		startTime = in.readLong();
		endTime = in.readLong();
		recorder = in.readString();
		rsinger = in.readString();

		type = in.readInt();
		pkId = in.readString();
		pkState = in.readString();
		shareState = in.readInt();
		mode = in.readInt();
		bgPicPath = in.readString();
		length = in.readLong();
		
		shareId = in.readInt();
		index = in.readString();
	}

	/**
	 * Declaring the Parcel constructor removes Java's implicit default one, so this constructor is
	 * what makes new RecordSong() compile.
	 */
	public RecordSong()
	{
	}
}
