/*
 * Audio output contract: open with a header, write bytes, start, drain, close.
 */
package com.elridex.music.decode;

public interface IAudio
{
	public boolean open(Header header, String name);

	public int write(byte[] buf, int length);

	public void start(boolean isRepeat);

	public void drain();

	public void close();

	public void refreshMessage(String msg);
}
