/*
 * Singer record read from JSON by Gson that is also Serializable; ids, names, description, debut
 * and times are kept as strings. It holds one BaseType under the key type, plus lists of BaseType
 * categories and ImageBean images. Java serialization follows these references, so any BaseType or
 * ImageBean present must be Serializable, or writing a Singer throws NotSerializableException.
 */
package com.elridex.music.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Singer implements Serializable
{
	/**
	 * Fixing the version at 1L lets streams written earlier still read after compatible field
	 * changes.
	 */
	private static final long	serialVersionUID	= 1L;

	private String				singer_id;

	private String				singer_name;

	/**
	 * singer_type is a plain string, separate from the BaseType in type and the list under
	 * arr_singer_cat_obj; nothing here keeps them consistent.
	 */
	private String				singer_type;

	private String				singer_py;

	private String				singer_py_abbr;

	private String				singer_desc;

	/**
	 * COMMENT: YYYY-MM-DD HH24:MI
	 */
	private String				singer_debut;

	private String				status;

    /**
     * logoPath is public and unannotated, yet Gson still binds it under the key logoPath along
     * with the private fields.
     */
    public String logoPath;
	private String				createtime;

	private BaseType			type;

	@SerializedName("arr_singer_cat_obj")
	private List<BaseType>		singerTypeList;

	@SerializedName("arr_singer_img_obj")
	private List<ImageBean>		imageBeanList; // 歌手图片

	public Singer()
	{
	}

	public String getSinger_id()
	{
		return singer_id;
	}

	public void setSinger_id(String singer_id)
	{
		this.singer_id = singer_id;
	}

	public String getSinger_name()
	{
		return singer_name;
	}

	public void setSinger_name(String singer_name)
	{
		this.singer_name = singer_name;
	}

	public String getSinger_type()
	{
		return singer_type;
	}

	public void setSinger_type(String singer_type)
	{
		this.singer_type = singer_type;
	}

	public String getSinger_py()
	{
		return singer_py;
	}

	public void setSinger_py(String singer_py)
	{
		this.singer_py = singer_py;
	}

	public String getSinger_py_abbr()
	{
		return singer_py_abbr;
	}

	public void setSinger_py_abbr(String singer_py_abbr)
	{
		this.singer_py_abbr = singer_py_abbr;
	}

	public String getSinger_desc()
	{
		return singer_desc;
	}

	public void setSinger_desc(String singer_desc)
	{
		this.singer_desc = singer_desc;
	}

	public String getSinger_debut()
	{
		return singer_debut;
	}

	public void setSinger_debut(String singer_debut)
	{
		this.singer_debut = singer_debut;
	}

	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public String getCreatetime()
	{
		return createtime;
	}

	public void setCreatetime(String createtime)
	{
		this.createtime = createtime;
	}

	public BaseType getType()
	{
		return type;
	}

	public void setType(BaseType type)
	{
		this.type = type;
	}

	public List<BaseType> getSingerTypeList()
	{
		return singerTypeList;
	}

	public void setSingerTypeList(List<BaseType> singerTypeList)
	{
		this.singerTypeList = singerTypeList;
	}

	public List<ImageBean> getImageBeanList()
	{
		return imageBeanList;
	}

	public void setImageBeanList(List<ImageBean> imageBeanList)
	{
		this.imageBeanList = imageBeanList;
	}
}
