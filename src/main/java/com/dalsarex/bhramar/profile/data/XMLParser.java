package com.dalsarex.bhramar.profile.data;

import android.util.Log;

import com.dalsarex.bhramar.profile.model.DiabeticUser;
import com.dalsarex.bhramar.updates.model.Medicines;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class XMLParser
{
       boolean isDiabeticUser=false;

        /**
         * On any exception the caller gets the empty DiabeticUser built above, never an exception.
         */
        public static DiabeticUser parse(InputStream is)
        {
                 DiabeticUser diabeticUser = new DiabeticUser();
                 try
                 {
                 //Create a "parser factory" for creating SAX parsers
                 SAXParserFactory spfac = SAXParserFactory.newInstance();

                 //Now use the parser factory to create a SAXParser object
                 SAXParser sp = spfac.newSAXParser();

                 //Create an XML reader to use when parsing.  The SAXParser
                 //class is a wrapper for an XML reader that's why we must get it
                 XMLReader xr = sp.getXMLReader();
                 // Must run before parse(), because features set on a reader apply to the parse
                 // that follows.
                 disableExternalEntities(xr);


                 //Create the handler to handle each of the XML tags.
                 XMLHandler myXMLHandler = new XMLHandler(true);
                 xr.setContentHandler(myXMLHandler);
                 xr.parse(new InputSource(is));
                  diabeticUser = myXMLHandler.getDiabeticUser();
                 }
                 catch (Exception e)
                 {
                      Log.d("XML","SAXXMLParser: parse() failed");
                      e.printStackTrace();
                 }

                  return diabeticUser;
	}

        /**
         * On any exception the caller gets the empty list created above.
         */
        public static ArrayList<Medicines> parseMedicines(InputStream is)
        {
                ArrayList<Medicines> medicines= new ArrayList<Medicines>();
        	try
        	{
        	SAXParserFactory spfac = SAXParserFactory.newInstance();

        	SAXParser sp = spfac.newSAXParser();

        	XMLReader xr = sp.getXMLReader();
        	disableExternalEntities(xr);

                // false selects the medicineHistory tags only.
                XMLHandler myXMLHandler = new XMLHandler(false);
             	xr.setContentHandler(myXMLHandler);
   	        xr.parse(new InputSource(is));
        	 medicines = myXMLHandler.getMedicinesList();
        	}
        	catch (Exception e)
        	{
        	 Log.d("XML","SAXXMLParser: parse() failed");
        	 e.printStackTrace();
        	}
         	return medicines;
        }

        // Keeps external entities out of the parse; readers that lack these features parse as before
        private static void disableExternalEntities(XMLReader xr)
        {
        	try
        	{
        	 xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
        	 xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        	}
        	catch (SAXException e)
        	{
        	 Log.d("XML","SAXXMLParser: external entity features not supported");
        	}
        }
}
