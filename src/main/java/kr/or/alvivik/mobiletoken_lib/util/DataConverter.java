package kr.or.alvivik.mobiletoken_lib.util;

public class DataConverter
{
	public DataConverter()
	{
	}

	/**
	 * 바이트 값을 정수 값으로 변환한다.
	 * @param bytes    변환할 전체 집합
	 * @param offset   변환할 오프셋
	 * @param size     변환할 크기
	 * @return 정수 값 
	 */
	public int BytesToInt(byte[] bytes, final int offset, final int size)
	{
		int value = 0;
		try
		{
			// Big-endian: {0x01, 0x02} yields 0x0102 = 258. With size over 4, only the last four
			// bytes survive.
			for (int i = 0; i < size; i++)
				value = (value << 8) | (bytes[offset + i] & 0x00FF);
		}
		catch (Exception e)
		{
			// An out-of-range offset or size returns 0 instead of throwing.
			e.printStackTrace();
			value = 0;
		}
		return value;
	}

	/**
	 * 바이트 값을 정수 값으로 변환한다.
	 * 지정된 오프셋으로부터 시작되는 데이터를 빅 엔디안 방식으로 정수로 변환한다.
	 * @param bytes    변환할 전체 집합
	 * @param offset   변환할 오프셋
	 * @param size     변환할 크기
	 * @return 정수 값 
	 */
	public int BytesToIntByBidEndian(byte[] bytes, final int offset, final int size)
	{
		int value = 0;
		try
		{
			// Gives the same result as BytesToInt for size up to 4, shifting each byte straight to
			// its final place.
			for (int i = 0; i < size; i++)
				value |= (bytes[offset + i] & 0x00FF) << (((size - i) - 1) * 8);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			value = 0;
		}
		return value;
	}
	
	public String HexToString(byte[] s, final int offset, int len)
	{
		if (s == null)
			return "";
		if (s.length - offset < len)
			return "";
		// A len of 0 means the rest of the array from offset.
		if (len == 0) 
			len = s.length - offset;
		if (offset > s.length)
			return "";
		
		String hex = "";
		StringBuffer sb = new StringBuffer();
		// The extra row catches a partial last row. The pos < len checks leave it empty otherwise.
		int lines = (len / 16) + 1;
		try
		{
			for (int line = 0; line < lines; line++)
			{
				for (int i = 0; i < 8; i++)
				{
					int pos = line * 16 + i * 2;
					hex = "";
					if (pos < len)
					{
						// The 00 prefix pads single-digit bytes, so 0x0A becomes 0A.
						hex = "00" + Integer.toHexString(s[offset + pos + 0] & 0x000000FF);
						hex = hex.substring(hex.length() - 2).toUpperCase();
						sb.append(hex);
					}
					if (pos + 1 < len)
					{
						hex = "00" + Integer.toHexString(s[offset + pos + 1] & 0x000000FF);
						hex = hex.substring(hex.length() - 2).toUpperCase();
						sb.append(hex);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return sb.toString();
	}
	
	public String HexToStringForDisplay(byte[] s, final int offset, int len)
	{
		if (s == null)
			return "";
		if (s.length - offset < len)
			return "";
		if (len == 0) 
			len = s.length - offset;
		if (offset > s.length)
			return "";
		
		String hex = "";
		StringBuffer sb = new StringBuffer();
		int lines = (len / 16) + 1;
		try
		{
			// Output starts with a Len line. Each 16-byte row prints eight 4-digit groups, each
			// followed by a space.
			sb.append("Len:" + len);
			sb.append('\n');
			for (int line = 0; line < lines; line++)
			{
				for (int i = 0; i < 8; i++)
				{
					int pos = line * 16 + i * 2;
					hex = "";
					if (pos < len)
					{
						hex = "00" + Integer.toHexString(s[offset + pos + 0] & 0x000000FF);
						hex = hex.substring(hex.length() - 2).toUpperCase();
						sb.append(hex);
					}
					if (pos + 1 < len)
					{
						hex = "00" + Integer.toHexString(s[offset + pos + 1] & 0x000000FF);
						hex = hex.substring(hex.length() - 2).toUpperCase();
						sb.append(hex);
					}
					sb.append(' ');
				}
				sb.append(' ');
				sb.append('\n');
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return sb.toString();
	}

}
