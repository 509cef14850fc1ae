/*
 * Decodes protobuf wire bytes into an rs tree without generated code: rs.parseFrom opens a
 * CodedInputStream and each read method loops over tags until readTag returns 0 at the end of
 * input. Every nested message is length-delimited, so sub() reads its bytes and opens a fresh
 * stream over them, and the inner loop ends at that message's end rather than the outer stream's.
 * Repeated fields append in wire order; lists are exposed as unmodifiable views and index getters
 * throw for an index out of range. Inside this file Map names the nested class, not java.util.Map.
 */
package com.taldario.framework.entity;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The answer of every protobuf request, read by hand with CodedInputStream:
 * <pre>
 * message rs       { Map infoMap = 1; repeated Map resultList = 2; repeated Map extTwoRsList = 3;
 *                    repeated Map extThrRsList = 4; repeated OptMap optResultList = 5;
 *                    repeated Map extFiveRsList = 6; repeated Map extSixRsList = 7;
 *                    repeated Map extSevenRsList = 8; repeated Map extEightRsList = 9; }
 * message Map      { repeated KeyValue items = 1; }
 * message KeyValue { string key = 1; string value = 2; }
 * message OptMap   { string key = 1; repeated Map value = 2; }
 * </pre>
 * Fields 6 to 9 carry the city configuration lists; unknown fields are skipped.
 */
public final class CommonProtoBufResult {

	private CommonProtoBufResult() {
	}

	private static CodedInputStream sub(CodedInputStream in) throws IOException {
		// readByteArray consumes the length prefix and that many bytes, leaving the outer stream
		// just after the sub-message.
		return CodedInputStream.newInstance(in.readByteArray());
	}

	public static final class KeyValue implements java.io.Serializable {
		/**
		 * Strings start as "" so a field absent from the bytes reads as empty, as in proto3.
		 */
		private String key = "";
		private String value = "";

		static KeyValue read(CodedInputStream in) throws IOException {
			KeyValue kv = new KeyValue();
			int tag;
			while ((tag = in.readTag()) != 0) {
				// A tag is the field number shifted left by three with the wire type in the low
				// bits; tag 18, for example, is field 2 with wire type 2.
				switch (tag >>> 3) {
				case 1:
					kv.key = in.readString();
					break;
				case 2:
					kv.value = in.readString();
					break;
				default:
					// skipField uses the wire type in the tag to step past a field this reader
					// does not know.
					in.skipField(tag);
				}
			}
			return kv;
		}

		public String getKey() {
			return key;
		}

		public String getValue() {
			return value;
		}
	}

	public static final class Map implements java.io.Serializable {
		private final List<KeyValue> items = new ArrayList<KeyValue>();

		static Map read(CodedInputStream in) throws IOException {
			Map m = new Map();
			int tag;
			while ((tag = in.readTag()) != 0) {
				if (tag >>> 3 == 1)
					m.items.add(KeyValue.read(sub(in)));
				else
					in.skipField(tag);
			}
			return m;
		}

		/** The value of the last item with this key; null when no item has it. */
		public String get(String key) {
			String v = null;
			for (KeyValue kv : items) {
				// kv.key starts as "" and is only replaced by readString, so equals is never
				// called on null here; a null key argument matches no item.
				if (kv.key.equals(key))
					v = kv.value;
			}
			return v;
		}

		public List<KeyValue> getItemsList() {
			// A read-only view over the same list, not a copy.
			return Collections.unmodifiableList(items);
		}

		public KeyValue getItems(int index) {
			return items.get(index);
		}

		public int getItemsCount() {
			return items.size();
		}
	}

	public static final class OptMap implements java.io.Serializable {
		private String key = "";
		private final List<Map> value = new ArrayList<Map>();

		static OptMap read(CodedInputStream in) throws IOException {
			OptMap o = new OptMap();
			int tag;
			while ((tag = in.readTag()) != 0) {
				switch (tag >>> 3) {
				case 1:
					// A repeated field 1 keeps the last key read.
					o.key = in.readString();
					break;
				case 2:
					o.value.add(Map.read(sub(in)));
					break;
				default:
					in.skipField(tag);
				}
			}
			return o;
		}

		public String getKey() {
			return key;
		}

		public List<Map> getValueList() {
			return Collections.unmodifiableList(value);
		}

		public Map getValue(int index) {
			return value.get(index);
		}

		public int getValueCount() {
			return value.size();
		}
	}

	public static final class rs implements java.io.Serializable {
		private Map infoMap = new Map();
		private final List<Map> resultList = new ArrayList<Map>();
		private final List<Map> extTwoRsList = new ArrayList<Map>();
		private final List<Map> extThrRsList = new ArrayList<Map>();
		private final List<OptMap> optResultList = new ArrayList<OptMap>();
		private final List<Map> extFiveRsList = new ArrayList<Map>();
		private final List<Map> extSixRsList = new ArrayList<Map>();
		private final List<Map> extSevenRsList = new ArrayList<Map>();
		private final List<Map> extEightRsList = new ArrayList<Map>();

		public static rs parseFrom(byte[] data) throws InvalidProtocolBufferException {
			// InvalidProtocolBufferException is a subclass of IOException, so it is caught first
			// and rethrown as is; any other IOException from the stream is wrapped so callers see
			// one exception type.
			try {
				return read(CodedInputStream.newInstance(data));
			} catch (InvalidProtocolBufferException e) {
				throw e;
			} catch (IOException e) {
				throw new InvalidProtocolBufferException(e);
			}
		}

		static rs read(CodedInputStream in) throws IOException {
			rs r = new rs();
			int tag;
			while ((tag = in.readTag()) != 0) {
				switch (tag >>> 3) {
				case 1:
					// A second field 1 replaces the earlier info map instead of merging its items.
					r.infoMap = Map.read(sub(in));
					break;
				case 2:
					r.resultList.add(Map.read(sub(in)));
					break;
				case 3:
					r.extTwoRsList.add(Map.read(sub(in)));
					break;
				case 4:
					r.extThrRsList.add(Map.read(sub(in)));
					break;
				case 5:
					r.optResultList.add(OptMap.read(sub(in)));
					break;
				case 6:
					r.extFiveRsList.add(Map.read(sub(in)));
					break;
				case 7:
					r.extSixRsList.add(Map.read(sub(in)));
					break;
				case 8:
					r.extSevenRsList.add(Map.read(sub(in)));
					break;
				case 9:
					r.extEightRsList.add(Map.read(sub(in)));
					break;
				default:
					in.skipField(tag);
				}
			}
			return r;
		}

		/** 0 unless the info map's flag reports a failure ("0"). */
		public int getResultCode() {
			// Flag "0" gives 1; flag "1" gives 0, and a missing flag makes get return null, so
			// equals is false and the result is also 0.
			return "0".equals(infoMap.get("flag")) ? 1 : 0;
		}

		public Map getInfoMap() {
			return infoMap;
		}

		public List<Map> getResultListList() {
			return Collections.unmodifiableList(resultList);
		}

		public Map getResultList(int index) {
			return resultList.get(index);
		}

		public int getResultListCount() {
			return resultList.size();
		}

		public List<Map> getExtTwoRsListList() {
			return Collections.unmodifiableList(extTwoRsList);
		}

		public Map getExtTwoRsList(int index) {
			return extTwoRsList.get(index);
		}

		public int getExtTwoRsListCount() {
			return extTwoRsList.size();
		}

		public List<Map> getExtThrRsListList() {
			return Collections.unmodifiableList(extThrRsList);
		}

		public Map getExtThrRsList(int index) {
			return extThrRsList.get(index);
		}

		public int getExtThrRsListCount() {
			return extThrRsList.size();
		}

		public List<OptMap> getOptResultListList() {
			return Collections.unmodifiableList(optResultList);
		}

		public OptMap getOptResultList(int index) {
			return optResultList.get(index);
		}

		public int getOptResultListCount() {
			return optResultList.size();
		}

		/**
		 * Fields 6 to 9 are exposed only as whole lists, without index or count getters.
		 */
		public List<Map> getExtFiveRsListList() {
			return Collections.unmodifiableList(extFiveRsList);
		}

		public List<Map> getExtSixRsListList() {
			return Collections.unmodifiableList(extSixRsList);
		}

		public List<Map> getExtSevenRsListList() {
			return Collections.unmodifiableList(extSevenRsList);
		}

		public List<Map> getExtEightRsListList() {
			return Collections.unmodifiableList(extEightRsList);
		}
	}
}
