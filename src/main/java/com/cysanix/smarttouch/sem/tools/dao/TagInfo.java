package com.cysanix.smarttouch.sem.tools.dao;

import kr.co.cymetor.utils.BinaryUtil;

/**
 * One BER-TLV item as AbstractSEM.getTagInfo reads it: the tag (one or two bytes), whether it is
 * constructed, whether a length prefix byte (81) was skipped, the length and the value.
 */
public class TagInfo extends AbstractDao {

	private static final long serialVersionUID = 1L;

	private boolean hasTag = false;					// constructed tag (value holds tags)
	private byte[] tag = null;						// 1 or 2 tag bytes
	private boolean skipLen = false;				// a length prefix byte was stepped over
	private int len = 0;
	private byte[] body = null;

	public void setHasTag(boolean hasTag) { this.hasTag = hasTag; }
	public boolean getHasTag() { return this.hasTag; }

	public void setTag1Byte(byte tag) { this.tag = new byte[] { tag }; }

	public void setTag2Byte(byte[] tag) { this.tag = new byte[] { tag[0], tag[1] }; }

	public void setSkipLen(boolean skipLen) { this.skipLen = skipLen; }
	public boolean getSkipLen() { return this.skipLen; }

	public void setLen(int len) { this.len = len; }
	public int getLen() { return this.len; }

	public void setBody(byte[] body) { this.body = body; }
	public byte[] getBody() { return this.body; }

	/**
	 * Tag size less one: 0 for a one-byte tag, 1 for a two-byte tag.
	 */
	public int getTagGbn() {
		return tag == null ? 0 : tag.length - 1;
	}

	/**
	 * The tag in upper-case hex, e.g. "4F" or "5F24"; null before a tag is set.
	 */
	public String getTagStr() {
		return tag == null ? null : BinaryUtil.toHexString(tag);
	}
}
