/*
 * Builds protobuf bytes by hand with CodedOutputStream and checks that CommonProtoBufResult.rs
 * parses each field back. The map helper encodes key-value pairs as repeated length-delimited
 * entries on field 1, with the key as field 1 and the value as field 2 of each entry. The result
 * holds such maps as fields 1 to 4, and an option group as field 5 (a key in field 1, maps in
 * repeated field 2). Each field is read back through the generated accessors.
 */
package com.taldario.framework.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

/** Bytes written in the backend's wire format read back through CommonProtoBufResult.rs. */
public class CommonProtoBufResultTest {

	/**
	 * kv alternates key and value, so an odd count throws at kv[i + 1]; each pair is written to
	 * its own buffer first so it can be embedded as one length-delimited entry, e.g. map("id",
	 * "7") gives one field-1 entry with key "id" and value "7".
	 */
	private static byte[] map(String... kv) throws Exception {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		CodedOutputStream out = CodedOutputStream.newInstance(bo);
		for (int i = 0; i < kv.length; i += 2) {
			ByteArrayOutputStream item = new ByteArrayOutputStream();
			CodedOutputStream io = CodedOutputStream.newInstance(item);
			io.writeString(1, kv[i]);
			io.writeString(2, kv[i + 1]);
			// CodedOutputStream buffers its writes, so without this flush item.toByteArray() could
			// miss the pair.
			io.flush();
			out.writeBytes(1, ByteString.copyFrom(item.toByteArray()));
		}
		out.flush();
		return bo.toByteArray();
	}

	@Test
	public void parsesEveryField() throws Exception {
		ByteArrayOutputStream opt = new ByteArrayOutputStream();
		CodedOutputStream oo = CodedOutputStream.newInstance(opt);
		// One option group with two maps in repeated field 2, which is why getValueCount is 2 and
		// getValue(1) is the "B" map.
		oo.writeString(1, "区域");
		oo.writeBytes(2, ByteString.copyFrom(map("name", "A")));
		oo.writeBytes(2, ByteString.copyFrom(map("name", "B")));
		oo.flush();

		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		CodedOutputStream out = CodedOutputStream.newInstance(bo);
		// Field 1 becomes the info map; field 2 is written twice, giving two result-list entries.
		out.writeBytes(1, ByteString.copyFrom(map("flag", "1", "reason", "成功", "nextPage", "-1")));
		out.writeBytes(2, ByteString.copyFrom(map("id", "7", "title", "t7")));
		out.writeBytes(2, ByteString.copyFrom(map("id", "8")));
		out.writeBytes(3, ByteString.copyFrom(map("is_top_banner", "1")));
		out.writeBytes(4, ByteString.copyFrom(map("sub_category", "a|b")));
		out.writeBytes(5, ByteString.copyFrom(opt.toByteArray()));
		out.flush();

		CommonProtoBufResult.rs rs = CommonProtoBufResult.rs.parseFrom(bo.toByteArray());
		assertEquals("1", rs.getInfoMap().get("flag"));
		assertEquals("成功", rs.getInfoMap().get("reason"));
		assertEquals("-1", rs.getInfoMap().get("nextPage"));
		// A key never written reads as null rather than throwing.
		assertNull(rs.getInfoMap().get("absent"));
		assertEquals(2, rs.getResultListCount());
		assertEquals("t7", rs.getResultList(0).get("title"));
		assertEquals("8", rs.getResultListList().get(1).get("id"));
		// Entries keep their written order: "id" was the first key given for that map.
		assertEquals("id", rs.getResultList(0).getItems(0).getKey());
		assertEquals("1", rs.getExtTwoRsList(0).get("is_top_banner"));
		assertEquals("a|b", rs.getExtThrRsListList().get(0).get("sub_category"));
		assertEquals(1, rs.getOptResultListCount());
		assertEquals("区域", rs.getOptResultList(0).getKey());
		assertEquals(2, rs.getOptResultList(0).getValueCount());
		assertEquals("B", rs.getOptResultList(0).getValue(1).get("name"));
	}
}
