/*
 * Converts a JSON string into an instance of the given class with one shared Gson.
 */
package com.elridex.music.parser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.elridex.music.exception.KmusicException;

/**
 * 用于解析返回的json数据
 *
 */
public class ModelParser
{
	private static GsonBuilder builder = new GsonBuilder();
	private static Gson gson = builder.create();

	public ModelParser()
	{
	}

	public static <T> T getObjectfromJson(String content, Class<T> classOfT)
			throws JsonSyntaxException, KmusicException
	{
		T data = null;
		// Only text that starts with a brace followed by a quote passes, that is an object with a
		// first key and no leading whitespace; arrays, "{}" or " {" raise KmusicException, and
		// null content throws NullPointerException.
		if (!content.startsWith("{\""))
		{
			throw new KmusicException("数据解析异常");
		}
		data = gson.fromJson(content, classOfT);
		return data;
	}
}
