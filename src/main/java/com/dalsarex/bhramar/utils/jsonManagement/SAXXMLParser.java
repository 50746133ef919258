/*
 * Parses an XML stream with SAX into a map from each direct child element of the root to its text,
 * and returns whatever was collected, even when parsing fails part way.
 */
package com.dalsarex.bhramar.utils.jsonManagement;

import android.util.Log;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a details document such as <root><Vitals1>..</Vitals1>..</root> into a map from each
 * child tag of the root to its text.
 */
public class SAXXMLParser {

	public static HashMap<String, String> parseData(InputStream is) {
		final HashMap<String, String> data = new HashMap<String, String>();
		try {
			SAXParserFactory spfac = SAXParserFactory.newInstance();
			SAXParser sp = spfac.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			try {
				// Where the parser rejects these features, the failure is only logged and parsing
				// goes on.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				Log.d("XML", "SAXXMLParser: external entity features not supported");
			}
			xr.setContentHandler(new DefaultHandler() {
				// Counts open elements: the root is at depth 1 and its direct children at depth 2.
				private int depth = 0;
				private StringBuilder text = new StringBuilder();

				@Override
				public void startElement(String uri, String localName,
						String qName, Attributes attributes) {
					depth++;
					// Text restarts at each child of the root, and text from deeper elements is
					// appended to that child's value.
					if (depth == 2)
						text.setLength(0);
				}

				@Override
				public void characters(char[] ch, int start, int length) {
					if (depth >= 2)
						text.append(ch, start, length);
				}

				@Override
				public void endElement(String uri, String localName, String qName) {
					// A repeated child tag overwrites the earlier entry; localName can be empty
					// when the parser is not namespace-aware, so qName is used then.
					if (depth == 2)
						data.put(localName.length() > 0 ? localName : qName, text.toString());
					depth--;
				}
			});
			xr.parse(new InputSource(is));
		} catch (Exception e) {
			Log.d("XML", "SAXXMLParser: parse() failed");
			e.printStackTrace();
		}
		return data;
	}
}
