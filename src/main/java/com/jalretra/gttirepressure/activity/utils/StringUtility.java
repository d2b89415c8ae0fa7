/*
 * Collects static helpers for text: quote escaping for SQL literals, emptiness checks on strings
 * and input fields, date formatting and parsing, URL and Base64 encoding, SHA-1 hex digests,
 * reading raw resources and assets into strings, union and intersection of string arrays, and
 * making part of a TextView clickable. The methods are independent except that sha1hash relies on
 * bytesToHex, getTimeFromToSchedule relies on getStringTime, and the resource loaders rely on
 * loadString. No state is shared, and every formatter builds a fresh SimpleDateFormat.
 */
package com.jalretra.gttirepressure.activity.utils;

import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.Time;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

public final class StringUtility {

	/**
	 * Doubles every single quote so the text can sit inside a quoted SQL literal, e.g. it's
	 * becomes it''s; text without a quote is returned unchanged, and null throws
	 * NullPointerException.
	 */
	public static String formatInputSQL(String s) {
		if (!s.contains("'"))
			return s;
		String ss = new String();
		for (char c : s.toCharArray()) {
			// The extra quote is appended before the original character, producing the doubled
			// pair.
			if (c == '\'')
				ss += "'";
			ss += c;
		}
		return ss;
	}
	public static boolean isEmpty(EditText editText) {
		// Treats a null view, a null editable and whitespace-only text alike as empty.
		if (editText == null
				|| editText.getEditableText() == null
				|| editText.getEditableText().toString().trim()
						.equalsIgnoreCase("")) {
			return true;
		}
		return false;
	}
	public static boolean isEmpty(String text) {
		if (text == null
				|| text.trim()
						.equalsIgnoreCase("")) {
			return true;
		}
		return false;
	}
	
	/**
	 * The separator goes only between items, so {"a","b","c"} with "," yields "a,b,c", a one-item
	 * array yields that item and an empty array yields an empty string.
	 */
	public static String join(String[] tabStr, String separator) {
		StringBuffer sb = new StringBuffer();
		final int length = tabStr.length;
		for (int i = 0; i < length; i++) {
			if (i != 0)
				sb.append(separator);

			sb.append(tabStr[i]);
		}
		return sb.toString();
	}
	
	public static String convertNowToFullDateString() {

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		// Both formatter and calendar use GMT, so the result is UTC wall-clock time whatever the
		// device time zone.
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		final Date date = cal.getTime();
		return simpleDateFormat.format(date);
	}
	
	public static String getStringFromEditText(TextView textView) {
		if (textView == null)
			return "";
		return textView.getText().toString().trim();
	}

	public static String getStringFromEditText(EditText editText) {
		if (editText == null)
			return "";
		return editText.getText().toString().trim();
	}
	
	public static boolean verifyEmailPassword(String string) {
		if (string.contains("@") && string.contains(".") && string.length() >= 6) {
			return true;
		}
		return false;
	}
	
	
	public static String getTimeFromToSchedule(Date timeFrom, Date timeTo) {
		return getStringTime(timeFrom) + " - " + getStringTime(timeTo);
	}

	public static String getStringDate(Date date) {
		SimpleDateFormat df = new SimpleDateFormat("MMMM dd, yyyy");
		return df.format(date.getTime());
	}

	public static String getStringDate2(Date date) {
		SimpleDateFormat df = new SimpleDateFormat("EEE, MMM dd");
		return df.format(date.getTime());
	}

	public static String getStringTime(Date date) {
		SimpleDateFormat df = new SimpleDateFormat("h:mm aa");
		return df.format(date.getTime());
	}

	public static String getStringDateTime(Date date) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm aa");
		return df.format(date.getTime());
	}
	public static String getStringDateTimeStandard(Date date)
	{
		SimpleDateFormat fmt = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm aa");
		return fmt.format(date.getTime());
	}
	public static String convertNowToTimeStampString() {

		SimpleDateFormat fmt = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm aa");

		Calendar cal = Calendar.getInstance();
		final Date date = cal.getTime();
		return fmt.format(date);
	}

	public static long getMillisecodFromString(String stringDateTime) {
		// Reads fixed character positions, so input must follow yyyy-MM-dd HH:mm:ss exactly;
		// shorter input throws StringIndexOutOfBoundsException.
		int year = Integer.parseInt(stringDateTime.substring(0, 4));
		int month = Integer.parseInt(stringDateTime.substring(5, 7));
		int day = Integer.parseInt(stringDateTime.substring(8, 10));
		int hour = Integer.parseInt(stringDateTime.substring(11, 13));
		int minute = Integer.parseInt(stringDateTime.substring(14, 16));
		int second = Integer.parseInt(stringDateTime.substring(17, 19));

		Time t = new Time();
		t.setToNow();
		long off = t.gmtoff;

		// This Date constructor takes years since 1900 and zero-based months and yields local
		// midnight of that day.
		Date dt = new Date(year - 1900, month - 1, day);
		long dtLong = dt.getTime();
		// Adds the time of day and the device's current GMT offset (seconds, hence times 1000);
		// for 12:30:15 the time part is (12*60+30)*60+15 = 45015 s, i.e. 45015000 ms.
		dtLong = dtLong + ((hour * 60 + minute) * 60 + second) * 1000
				+ off * 1000;
		return dtLong;
	}

	public static String getDate(long timeInMillis,String curFormat) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(curFormat);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeInMillis);
		return dateFormat.format(cal.getTime());
	}
	
	/**
	 * Returns an empty string if UTF-8 is reported unsupported; a malformed escape such as a lone
	 * percent sign throws IllegalArgumentException from URLDecoder.
	 */
	public static String decodeString(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return "";
	}

	public static String encodeString(String text) {
		String textstr = null;
		try {
			textstr = URLEncoder.encode(text, "UTF-8");
			// URLEncoder writes spaces as plus signs, so "a b" becomes "a%20b". A literal plus in
			// the input was already encoded as %2B, so it is not touched.
			textstr = textstr.replace("+", "%20");
			return textstr;
		} catch (UnsupportedEncodingException e) {
		}
		return text;
	}

	public static String encodeToBase64(byte[] input) {
		// Base64.DEFAULT wraps long output into lines and ends it with a newline.
		return Base64.encodeToString(input, Base64.DEFAULT);
	}

	public static String bytesToHex(byte[] bytes) {
		final char[] hexArray = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
				'9', 'A', 'B', 'C', 'D', 'E', 'F' };
		final int mask = 0x00FF;
		char[] hexChars = new char[bytes.length * 2];
		int v;
		for (int j = 0; j < bytes.length; j++) {
			// Masking turns the signed byte into 0 to 255 so the shift pulls in no sign bits; byte
			// -1 becomes 255 and maps to "FF".
			v = bytes[j] & mask;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}

	public static String sha1hash(String input) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			byte[] bytes = input.getBytes("UTF-8");
			md.update(bytes, 0, bytes.length);
			// A SHA-1 digest is 20 bytes, so the result is 40 uppercase hex characters; any
			// failure, including null input, returns null instead of throwing.
			return bytesToHex(md.digest());
		} catch (Exception e) {
			return null;
		}
	}
	
	public static boolean isEmptyString(String str) {
		// Besides null and whitespace-only text, the literal word null (after trimming) also
		// counts as empty.
		return (str == null || str.trim().equals("null") || str.trim()
				.length() <= 0);
	}
	public static String loadRawResourceString(Resources resources, int resid)
			throws IOException {
		return loadString(resources.openRawResource(resid));
	}

	public static String loadAssetString(Resources resources, String filepath)
			throws IOException {
		return loadString(resources.getAssets().open(filepath));
	}

	public static String loadString(InputStream is) throws IOException {
		StringBuilder sb = new StringBuilder();
		try (InputStreamReader inputStreamReader = new InputStreamReader(is)) {
			char[] c = new char[1024];
			int len = 0;
			// Reads 1024-character chunks until read returns -1, decoding with the platform default
			// charset; the reader and its stream are closed on the way out.
			while ((len = inputStreamReader.read(c)) != -1) {
				sb.append(c, 0, len);
			}
		}
		return sb.toString();
	}
	/**
	 * @param array1 Chuoi so 1
	 * @param array2 Chuoi so 2
	 * @return Hop cua 2 chuoi so
	 */
	public static String[] union(String[] array1,
			String[] array2) {
		LinkedList<String> collection = new LinkedList<String>();

		// Add elements of first array.
		for (String x : array1) {
			collection.add(x);
		}

		// Add elements of second array if not already present.
		for (int i = 0; i < array2.length; i++) {
			// array1 is kept whole, repeats included, but an array2 item is added only if not
			// already present, which also drops repeats within array2. contains scans the list, so
			// cost grows with the product of the array sizes.
			if (!collection.contains(array2[i])) {
				collection.add(array2[i]);
			}
		}

		// Return as String array.
		String[] result = new String[collection.size()];
		collection.toArray(result);
		return result;
	}
	
	/**
	 * @param array1 Chuoi so 1
	 * @param array2 Chuoi so 2
	 * @return Phan giao cua 2 chuoi so
	 */
	public static String[] intersection(String[] array1,String[] array2)
	{
		List<String> list = Arrays.asList(array2);
		LinkedList<String> collection =  new LinkedList<String>();
		for(int i=0;i<array1.length;i++)
		{
			// Keeps array1's order and repeats: {"a","a","b"} with {"a"} yields {"a","a"}.
			if(list.contains(array1[i]))
			{
				collection.add(array1[i]);
			}
		}
		// Return as String array.
				String[] result = new String[collection.size()];
				collection.toArray(result);
				return result;
	}
	/**
	 * Has no members; clickify accepts only this type, so callers supply onClick by subclassing
	 * it.
	 */
	public abstract static class ClickSpan extends ClickableSpan
	{
	
	}

	public static void clickify(TextView view, final String clickableText,
			final ClickSpan span)
	{
	    CharSequence text = view.getText();
	    String string = text.toString();

	    int start = string.indexOf(clickableText);
	    int end = start + clickableText.length();
	    // Only the first occurrence is linked; if the text is absent the method returns before the
	    // view is changed.
	    if (start == -1) return;

	    // Spannable text is marked in place; otherwise a SpannableString copy gets the span and is
	    // set back on the view.
	    if (text instanceof Spannable)
	    {
	        ((Spannable)text).setSpan(span, start, end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    }
	    else
	    {
	        SpannableString s = SpannableString.valueOf(text);
	        s.setSpan(span, start, end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        view.setText(s);
	    }

	    MovementMethod m = view.getMovementMethod();
	    // A TextView without LinkMovementMethod does not pass touches to a ClickableSpan, so the
	    // span would never receive clicks.
	    if ((m == null) || !(m instanceof LinkMovementMethod))
	    {
	        view.setMovementMethod(LinkMovementMethod.getInstance());
	    }
	}
}
