/*
 * Checks ModelParser.getObjectfromJson: a JSON reply fills HotMusicData including its nested rank
 * list, and a body that is not JSON, such as an HTML error page, throws KmusicException.
 */
package com.elridex.music.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.elridex.music.exception.KmusicException;
import com.elridex.music.model.HotMusicData;
import org.junit.Test;

public class ModelParserTest {

	@Test
	public void replyBecomesItsModelWithNestedList() throws Exception {
		HotMusicData data = ModelParser.getObjectfromJson("{\"code\":0,\"error_msg\":\"\",\"rank_type_id\":\"2\","
				+ "\"rank_type_list\":[{\"type_id\":\"1\",\"type_name\":\"新歌\"},{\"type_id\":\"2\",\"type_name\":\"热歌\"}]}",
				HotMusicData.class);
		// The JSON number 0 is read back as the string "0".
		assertEquals("0", data.getCode());
		assertEquals("2", data.getTypeId());
		assertEquals(2, data.getHotType().size());
		assertEquals("2", data.getHotType().get(1).getType_id());
		assertEquals("热歌", data.getHotType().get(1).getType_name());
	}

	@Test
	public void replyThatIsNotJsonIsRefused() {
		assertThrows(KmusicException.class, () -> ModelParser.getObjectfromJson("<html>502</html>", HotMusicData.class));
	}
}
