/*
 * Turns an XML envelope response into a list of pickup locations. A pull parser streams through
 * the document and copies the text of known "a:" elements into shared instance fields as they
 * appear. Each a:TerminalType element closes one location: the collected fields are packed into a
 * ResponseLocationObject, added to objectList, then cleared. Within each location, the other
 * elements must therefore come before its a:TerminalType; anything after it counts toward the next
 * entry. Parse errors are only printed, so objectList keeps whatever was collected before the
 * error.
 */
package com.pelrino.app.Models;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ResponseLocation {

    /**
     * Scratch fields filled while parsing. After the constructor returns, they hold only values
     * read since the last a:TerminalType, or null.
     */
    public String city;
    public String countrycode;
    public String houseNr;
    public String houseNrExt;
    public String street;
    public String zipcode;
    public String distance;
    public String latitude;
    public String locationCode;
    public String longitude;
    /**
     * Receives the a:Name text, which becomes the service point name of the built entry.
     */
    public String name2;
    public String phoneNumber;
    public String terminalType;
    public String saleschannel;
    /**
     * Receives the a:Code text, which becomes the service point type of the built entry.
     */
    public String c_setvicePointType;
    public String c_servicePointName;
    public String c_addressType;

    /**
     * Filled in document order, one entry per a:TerminalType element; it is empty when there are
     * none or when parsing fails before the first.
     */
    public List<ResponseLocationObject> objectList;

    public ResponseLocation(String xml) {
        objectList = new ArrayList<>();

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            // The string is encoded to UTF-8 bytes; the null encoding argument lets the parser
            // detect the encoding from the stream.
            parser.setInput(new ByteArrayInputStream(xml.getBytes(Charset.forName("UTF-8"))), null);
            int eventType = parser.getEventType();

            // Stops at the end of the document or at the closing s:Envelope tag, so content after
            // the envelope is never read.
            while (eventType != XmlPullParser.END_DOCUMENT
                    && !(eventType == XmlPullParser.END_TAG && "s:Envelope".equals(parser.getName()))) {
                String name;
                // getName is null for text events; it is only dereferenced inside the START_TAG
                // case, where it is set.
                name = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // nextText reads the element's text and leaves the parser on its end tag;
                        // the next() at the bottom of the loop then moves past it.
                        if (name.equals("a:City")) {
                            city = null;
                            city = parser.nextText();
                        }
                        if (name.equals("a:Countrycode")) {
                            countrycode = null;
                            countrycode = parser.nextText();
                        }
                        if (name.equals("a:HouseNr")) {
                            houseNr = null;
                            houseNr = parser.nextText();
                        }
                        if (name.equals("a:HouseNrExt")) {
                            houseNrExt = null;
                            houseNrExt = parser.nextText();
                        }
                        if (name.equals("a:Street")) {
                            street = null;
                            street = parser.nextText();
                        }
                        if (name.equals("a:Zipcode")) {
                            zipcode = null;
                            zipcode = parser.nextText();
                        }
                        if (name.equals("a:Distance")) {
                            distance = null;
                            distance = parser.nextText();
                        }
                        if (name.equals("a:Latitude")) {
                            latitude = null;
                            latitude = parser.nextText();
                        }
                        if (name.equals("a:LocationCode")) {
                            locationCode = null;
                            locationCode = parser.nextText();
                        }
                        if (name.equals("a:Longitude")) {
                            longitude = null;
                            longitude = parser.nextText();
                        }
                        if (name.equals("a:Name")) {
                            name2 = null;
                            name2 = parser.nextText();
                        }
                        if (name.equals("a:PhoneNumber")) {
                            phoneNumber = null;
                            phoneNumber = parser.nextText();
                        }
                        if (name.equals("a:Saleschannel")) {
                            saleschannel = null;
                            saleschannel = parser.nextText();
                        }
                        if (name.equals("a:Code")) {
                            c_setvicePointType = null;
                            // Unlike the other elements, a failure to read a:Code as plain text is
                            // swallowed. The field keeps the null set just above, and the loop
                            // goes on.
                            try {
                                c_setvicePointType = parser.nextText();
                            } catch (Exception e) {
                            }
                        }
                        if (name.equals("a:TerminalType")) {
                            terminalType = null;
                            terminalType = parser.nextText();

                            // The entry always gets "PICK-UP" as address type and a single space
                            // for both first and last name; name2 fills the service point name
                            // slot.
                            objectList.add(new ResponseLocationObject(longitude, latitude, street, houseNr, "PICK-UP", name2, c_setvicePointType,city,countrycode," "," ",zipcode,houseNrExt));

                            // reset field ASAP for the next node
                            city = null;
                            // Without this reset, a location lacking a:HouseNrExt would carry the
                            // previous location's value into its entry.
                            countrycode = null;
                            houseNr = null;
                            houseNrExt = null;
                            street = null;
                            zipcode = null;
                            distance = null;
                            latitude = null;
                            locationCode = null;
                            longitude = null;
                            name2 = null;
                            phoneNumber = null;
                            terminalType = null;
                            saleschannel = null;
                            c_setvicePointType = null;


                        }

                        break;
                }
                eventType = parser.next();
            }

            // Checks that the parser sits on the s:Envelope end tag. If the loop ended at
            // END_DOCUMENT instead, this throws XmlPullParserException, which is caught below
            // while objectList keeps its entries.
            parser.require(XmlPullParser.END_TAG, null, "s:Envelope");

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Serializable value holder for one parsed location, built by the parsing loop above.
     */
    public static class ResponseLocationObject implements Serializable {
        public String longitude;
        public String latitude;
        public String street;
        public String houseNr;
        public String c_addressType;
        public String c_servicePointName;
        public String c_servicePointType;
        public String city;
        public String country_code;
        public String first_name;
        public String last_name;
        public String zipcode;
        public String name;
        public String houseNrExt;


        /**
         * The parameter order differs from the field order. name receives the same value as
         * c_servicePointName, so both carry the a:Name text when built by the parser.
         */
        public ResponseLocationObject(String longitude, String latitude, String street, String houseNr, String c_addressType, String c_servicePointName, String c_servicePointType, String city, String country_code, String first_name, String last_name, String zipcode, String houseNrExt) {
            this.street = street;
            this.houseNr = houseNr;
            this.c_addressType = c_addressType;
            this.c_servicePointName = c_servicePointName;
            this.c_servicePointType = c_servicePointType;
            this.city = city;
            this.country_code = country_code;
            this.first_name = first_name;
            this.last_name = last_name;
            this.zipcode = zipcode;
            this.latitude = latitude;
            this.longitude = longitude;
            this.name = c_servicePointName;
            this.houseNrExt = houseNrExt;

        }
    }

    /**
     * Serializable holder for a location with hub, group and route fields. Its constructor takes
     * hub, group and route first, then the address fields, with distance last.
     */
    public static class KialaResponseLocationObject implements Serializable {

        public String distance;
        public String c_servicePointRoute;
        public String c_serviceGroup;
        public String c_servicePointHub;
        public String city;
        public String countrycode;
        public String houseNr;
        public String street;
        public String zipcode;
        public String latitude;
        public String locationCode;
        public String longitude;
        public String name;
        public String phoneNumber;
        public String saleschannel;
        public String terminalType;

        public KialaResponseLocationObject(String c_servicePointHub, String c_serviceGroup,String c_servicePointRoute,String city, String countrycode, String houseNr, String street, String zipcode, String latitude, String locationCode, String longitude, String name, String phoneNumber, String saleschannel, String terminalType, String distance) {

            this.city = city;
            this.countrycode = countrycode;
            this.houseNr = houseNr;
            this.street = street;
            this.zipcode = zipcode;
            this.latitude = latitude;
            this.locationCode = locationCode;
            this.longitude = longitude;
            this.name = name;
            this.phoneNumber = phoneNumber;
            this.saleschannel = saleschannel;
            this.terminalType = terminalType;
            this.distance = distance;
            this.c_servicePointRoute = c_servicePointRoute;
            this.c_serviceGroup = c_serviceGroup;
            this.c_servicePointHub = c_servicePointHub;

        }
    }

}
