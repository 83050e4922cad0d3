package com.elridex.music.model;

/**
 * One rank type of the user and works charts, from rank_type_list.
 */
public class HotType extends BaseType {
	private static final long serialVersionUID = 1L;
}
