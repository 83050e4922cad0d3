/*
 * Converts the server's list of works into LocalWorks entries for display. Each entry's RecordBean
 * supplies the time, id, view count, duration, name, first image and ring URL. The race id comes
 * from the enclosing MyWork.
 */
package com.elridex.music.util;

import com.elridex.music.model.ImageBean;
import com.elridex.music.model.LocalWorks;
import com.elridex.music.model.MyWork;
import com.elridex.music.model.MyWorkList;
import com.elridex.music.model.RecordBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 将服务器端查询的RecordBean对象转换为本地的LocalWorks对象
 */

public class OnlineWorksToLocalWorks {

	public static List<LocalWorks> getLocalWorks(MyWorkList workList) {

		if (workList == null) {
			// A null input and an empty list both return null rather than an empty list, so
			// callers must check for null.
			return null;
		}
		List<LocalWorks> lWorkList = new ArrayList<LocalWorks>();

		List<MyWork> workL = workList.getWorkList();

		if (workL == null || workL.size() == 0) {
			return null;
		}

		for (MyWork work : workL) {

			RecordBean rb = work.getWork();

			// Works without a RecordBean are skipped, so the result can be shorter than the input,
			// and even empty.
			if (rb != null) {
				LocalWorks localWorks = new LocalWorks();
				// Every converted entry is marked type "1" and has no recordSong.
				localWorks.setType("1");
				localWorks.setUpLoadTime(rb.getCreatetime());
				localWorks.setWork_id(rb.getWorks_id());
				localWorks.setViewNum(rb.getView_count());
				localWorks.setWork_during(rb.getWorks_seconds());
				localWorks.setRecordSong(null);
				localWorks.setWork_name(rb.getWorks_keyword());
				List<ImageBean> imageList = rb.getImageList();
				// Only the first image is used. Without one, the image URL stays unset.
				if (imageList != null && imageList.size() > 0) {

					localWorks.setImageUrl(imageList.get(0).getUrl());

				}
				localWorks.setRing_Url(rb.getWorks_ring_url());
				localWorks.setPkIds(work.getRace_id());

				lWorkList.add(localWorks);
			}

		}
		return lWorkList;
	}

}
