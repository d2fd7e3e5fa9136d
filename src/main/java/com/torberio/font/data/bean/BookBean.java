package com.torberio.font.data.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A book of the reader app's lists. The list reply is {"data":[book, ...]} or a bare array; a book
 * is {"bookId", "bookName", "bookAuthor", "bookImg", "bookBigImg", "bookDesc"}.
 */
public class BookBean {
    private String boookIdNo;
    private String bookName;
    private String bookAuthor;
    private String bookImg;
    private String bookBigImg;
    private String bookDesc;

    /**
     * Books of a list reply, in order; entries without an id are skipped. Throws on text that is
     * not such JSON.
     */
    public static ArrayList<BookBean> createBooksByString(String json) throws JSONException {
        ArrayList<BookBean> books = new ArrayList<BookBean>();
        String text = json == null ? "" : json.trim();
        JSONArray array = text.startsWith("[") ? new JSONArray(text) : new JSONObject(text).optJSONArray("data");
        if (array == null) {
            return books;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o == null || o.optString("bookId", "").length() == 0) {
                continue;
            }
            BookBean book = new BookBean();
            book.boookIdNo = o.optString("bookId");
            book.bookName = o.optString("bookName", "");
            book.bookAuthor = o.optString("bookAuthor", "");
            book.bookImg = o.optString("bookImg", "");
            book.bookBigImg = o.optString("bookBigImg", book.bookImg);
            book.bookDesc = o.optString("bookDesc", "");
            books.add(book);
        }
        return books;
    }

    public String getBoookIdNo() {
        return boookIdNo;
    }

    public String getBookName() {
        return bookName;
    }

    public String getBookAuthor() {
        return bookAuthor;
    }

    public String getBookImg() {
        return bookImg;
    }

    public String getBookBigImg() {
        return bookBigImg;
    }

    public String getBookDesc() {
        return bookDesc;
    }
}
