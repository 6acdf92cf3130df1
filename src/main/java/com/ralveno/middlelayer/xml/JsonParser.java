/*
 * Converts JSON to and from objects with a single Gson instance. The file-based read and write use
 * UTF-8 and close their stream on every path. Every failure, whether I/O or parsing, is rethrown
 * as HDException with the path or cause in the message.
 */
package com.ralveno.middlelayer.xml;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

import com.google.gson.Gson;
import com.ralveno.exceptions.HDException;

/**
 * Reads and writes objects as JSON: from and to a file path, or from text. Serialize writes an
 * object of any type.
 */
public class JsonParser<T> {

	private final Gson gson = new Gson();

	public T DeSerialize(String path, Class<T> type) throws HDException {
		// try-with-resources closes the reader even when Gson throws.
		try (Reader in = new InputStreamReader(new FileInputStream(path), "UTF-8")) {
			return gson.fromJson(in, type);
		} catch (Exception e) {
			// A missing file and malformed JSON both end up here. Callers such as Master catch
			// HDException and treat the effect as not loaded.
			throw new HDException("Cannot read " + path + ": " + e);
		}
	}

	public T FromJson(String json, Class<T> type) throws HDException {
		try {
			return gson.fromJson(json, type);
		} catch (Exception e) {
			throw new HDException("Cannot parse JSON: " + e);
		}
	}

	public void Serialize(Object object, String path) throws HDException {
		// The file at path is created or overwritten, not appended to.
		try (Writer out = new OutputStreamWriter(new FileOutputStream(path), "UTF-8")) {
			gson.toJson(object, out);
		} catch (Exception e) {
			throw new HDException("Cannot write " + path + ": " + e);
		}
	}
}
