/*
 * Wraps one private SharedPreferences file, "FontManager", in a process-wide singleton. Its typed
 * getters and setters take a Key and use that key's string as the preference name. Writes go
 * through apply, so they are queued asynchronously rather than finished before the call returns.
 * Objects are stored by Java-serializing them and saving the bytes as an uppercase hex string,
 * which readObject decodes back. Failures on either side are printed and swallowed.
 * getInstance(Context) must run once before the no-argument getInstance can be used.
 */
package com.torberio.font.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class SPHelper {
	private SharedPreferences sp;

	/**
	 * The stored names differ from the constant names, so renaming a string here orphans values
	 * already saved under the old name.
	 */
	public enum SpKey implements Key {
		SHORCUT_STATUS("shorcut_status"),
		NICKNAME("campaign_input2"),
		PLATFORM("campaign_flatform"),
		QQ("campaign_qq"),
		QQ_SHOWED("campaign_showed");

		private String key;
		private SpKey(String key) {
			this.key = key;
		}

		@Override
		public String getValue() {
			return key;
		}

	}

	private static SPHelper instance;
	/**
	 * Only the first call's context is used; once the instance exists, later contexts are ignored.
	 */
	synchronized public static SPHelper getInstance(Context context){
		if(instance == null){
			instance = new SPHelper(context);
		}
		return instance;
	}

	/**
	 * Throws until getInstance(Context) has created the instance, so callers without a Context
	 * depend on earlier initialisation.
	 */
	synchronized public static SPHelper getInstance(){
		if(instance == null || instance.sp == null){
			throw new RuntimeException("You need call getInstance(Context ctx) first.");
		}

		return instance;
	}

	private SPHelper(Context context){
		sp = context.getSharedPreferences("FontManager", Context.MODE_PRIVATE);
	}

	public interface Key{
		String getValue();
	}

	public boolean get(Key key, boolean defValue){
		return sp.getBoolean(key.getValue(), defValue);
	}

	public void put(Key key, boolean value){
		sp.edit().putBoolean(key.getValue(), value).apply();
	}

	public long getLong(Key key, long defValue){
		return sp.getLong(key.getValue(), defValue);
	}
	
	public void putLong(Key key, long value) {
		sp.edit().putLong(key.getValue(), value).apply();
	}
	
	public int get(Key key, int defValue){
		return sp.getInt(key.getValue(), defValue);
	}

	public void put(Key key, int value){
		sp.edit().putInt(key.getValue(), value).apply();
	}

	public float get(Key key, float defValue){
		return sp.getFloat(key.getValue(), defValue);
	}

	public void put(Key key, float value){
		sp.edit().putFloat(key.getValue(), value).apply();
	}

	public String get(Key key, String defValue){
		return sp.getString(key.getValue(), defValue);
	}

	public void put(Key key, String value){
		sp.edit().putString(key.getValue(), value).apply();
	}

	public void remove(Key key){
		sp.edit().remove(key.getValue()).apply();
	}
	
	//往SharedPreferences中写数据
	public void writeObject(Key key, Object object){
		// The object must be Serializable; otherwise writeObject throws an IOException that is
		// printed, nothing is stored, and any earlier value under the key stays in place.
		try {
			SharedPreferences.Editor editor = sp.edit();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(object);
			String string= bytesToHexString(baos.toByteArray());
			editor.putString(key.getValue(), string);
			editor.apply();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each byte becomes exactly two uppercase hex digits, high nibble first, so the output is
	 * twice as long as the input; for example byte -1 masks to 255 and gives "FF".
	 */
	private String bytesToHexString(byte[] src) {
		if (src == null) {
			return null;
		}
		if (src.length == 0) {
			return "";
		}
		StringBuffer stringBuffer = new StringBuffer(src.length);
		for (int i = 0; i < src.length; i++) {
			String tempStr = Integer.toHexString(src[i] & 0xFF);
			// toHexString drops the leading zero, so 0x0A alone would give "A"; padding keeps
			// every byte two characters wide, which StringToBytes relies on.
			if (tempStr.length() < 2) {
				stringBuffer.append(0);
			}
			stringBuffer.append(tempStr.toUpperCase());
		}
		return stringBuffer.toString();
	}
	/* 从SharedPreferences中读数据 */
	public Object readObject(Key key) {
		try {
			// A missing key, an empty string, or any exception (including a non-string value under
			// the key or bad hex) all yield null, so callers cannot tell absence from failure.
			if (sp.contains(key.getValue())) {
				String string = sp.getString(key.getValue(), "");
				if (TextUtils.isEmpty(string)) {
					return null;
				} else {
					// StringToBytes returns null for malformed hex; the ByteArrayInputStream
					// constructor then throws, and the generic catch turns that into null.
					byte[] bytes = StringToBytes(string);
					ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
					ObjectInputStream ois = new ObjectInputStream(bais);
					return ois.readObject();
				}
			}
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Decodes pairs of hex digits case-insensitively after upper-casing and trimming; an odd
	 * length or any non-hex character returns null.
	 */
	private byte[] StringToBytes(String string) {
		string = string.toUpperCase().trim();
		if (string.length() % 2 != 0) {
			return null;
		}
		int length = string.length() / 2;
		char[] hexChars = string.toCharArray();
		byte[] d = new byte[length];
		for (int i = 0; i < length; i++) {
			int pos = i * 2;
			int decode;
			int firstchar = hexChars[pos];
			if (firstchar >= 0x30 && firstchar <= 0x39) {
				firstchar -= 0x30;
			} else if (firstchar >= 0x41 && firstchar <= 0x46) {
				// Maps 'A'..'F' to 10..15, since 'A' is 0x41 and 0x41 - 0x37 = 10; for example
				// "1F" decodes to 1*16 + 15 = 31.
				firstchar -= 0x37;
			} else {
				return null;
			}
			firstchar *= 0x10;
			pos++;
			int secondChar;
			secondChar = hexChars[pos];
			if (secondChar >= 0x30 && secondChar <= 0x39) {
				secondChar -= 0x30;
			} else if (secondChar >= 0x41 && secondChar <= 0x46) {
				secondChar -= 0x37;
			} else {
				return null;
			}
			decode = firstchar + secondChar;
			// pos is now 2i+1, so pos / 2 is i again.
			d[pos / 2] = (byte) decode;
		}
		return d;
	}




}
