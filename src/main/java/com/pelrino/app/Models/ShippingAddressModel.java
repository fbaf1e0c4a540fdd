/*
 * Builds one delivery address in a common shape from four kinds of source: another address model,
 * a store, and two kinds of location object. Each constructor fills a different subset of the
 * fields, and any field it skips stays null, so callers must not assume every field is set. Each
 * constructor sets displayServicePoint as its last step, from fields it has already assigned. The
 * two location-based constructors substitute a single space for a null source value in the fields
 * they guard.
 */
package com.pelrino.app.Models;

import java.io.Serializable;

public class ShippingAddressModel implements Serializable {
    public String first_name;
    public String last_name;
    public String postal_code;
    public String address1;
    public String address2;
    public String city;
    public String country_code;
    public String phone;
    public String company_name;
    public String title;
    public String c_servicePointID;
    public String c_servicePointName;
    public String c_building;
    public String displayServicePoint;
    public String c_addressType;
    public String c_servicePointRoute;
    public String c_serviceGroup;
    public String c_servicePointHub;
    /**
     * Private, unlike the other fields; only the constructor taking a location object sets it.
     */
    private String c_servicePointType;
    public String address3;

    /**
     * Copies the address fields one to one and clears both service-point fields. The label joins
     * first and last name with a space: "John" and "Connor" give "John Connor", and two null names
     * give "null null".
     */
    public ShippingAddressModel(DemandwareAdressModel dwAddress) {
        first_name = dwAddress.first_name;
        last_name = dwAddress.last_name;
        postal_code = dwAddress.postal_code;
        address1 = dwAddress.address1;
        address2 = dwAddress.address2;
        city = dwAddress.city;
        country_code = dwAddress.country_code;
        phone = dwAddress.phone;
        company_name = dwAddress.company_name;
        title = dwAddress.title;
        c_servicePointID = null;
        c_servicePointName = null;
        c_building = dwAddress.c_building;
        displayServicePoint = dwAddress.first_name+" "+dwAddress.last_name;

    }

    /**
     * Turns a store into an address of type STORE with a fixed company name and single-space first
     * and last names. title is explicitly null, and the label is that company name.
     */
    public ShippingAddressModel(StoreModel storeModel, String unused) {
        address1 = storeModel.address1;
        address2 = storeModel.address2;
        c_addressType = "STORE";
        city = storeModel.city;
        company_name = "WE";
        country_code = storeModel.country_code;
        first_name = " ";
        last_name = " ";
        phone = storeModel.phone;
        postal_code = storeModel.postal_code;
        title = null;
        displayServicePoint=company_name;

    }

    /**
     * Each guarded field takes the location's value, or a single space when it is null, so those
     * fields are non-null afterwards. phone, company_name and title are not set here and stay
     * null.
     */
    public ShippingAddressModel(ResponseLocation.ResponseLocationObject responseLocationObject, String unused) {
        if(responseLocationObject.street!=null){
            address1 = responseLocationObject.street;
        } else {
            address1 = " ";
        }

        if(responseLocationObject.houseNr!=null){
            address2 = responseLocationObject.houseNr;
        } else {
            address2 = " ";
        }

        if(responseLocationObject.c_addressType !=null){
            c_addressType = responseLocationObject.c_addressType;
        } else {
            c_addressType = " ";
        }

        if(responseLocationObject.c_servicePointName !=null){
            c_servicePointName = responseLocationObject.c_servicePointName;
        } else {
            c_servicePointName = " ";
        }

        if(responseLocationObject.c_servicePointType!=null){
            c_servicePointType = responseLocationObject.c_servicePointType;
        } else {
            c_servicePointType = " ";
        }

        if(responseLocationObject.city !=null){
            city = responseLocationObject.city;
        } else {
            city = " ";
        }

        if(responseLocationObject.country_code !=null){
            country_code = responseLocationObject.country_code;
        } else {
            country_code = " ";
        }

        first_name = " ";
        last_name = " ";

        if(responseLocationObject.zipcode !=null){
            postal_code = responseLocationObject.zipcode;
        } else {
            postal_code = " ";
        }

        // Copied without the null guard used above, so address3 can stay null.
        address3 = responseLocationObject.houseNrExt;

        // Read after the guard above, so the label is the service-point name or a single space.
        displayServicePoint=c_servicePointName;

    }


    /**
     * Marks the address as PICK-UP. Street, city, country, postal code and the service-point ID,
     * name, route, group and hub each fall back to a single space when the source is null. Unlike
     * the other location constructor, it also fixes phone, title and company_name to a space.
     */
    public ShippingAddressModel(ResponseLocation.KialaResponseLocationObject kialaPoint, String unused) {
        if(kialaPoint.street!=null){
            address1 = kialaPoint.street;
        } else {
            address1 = " ";
        }
        c_addressType = "PICK-UP";
        if(kialaPoint.city!=null){
            city = kialaPoint.city;
        } else {
            city = " ";
        }
        company_name = " ";
        if(kialaPoint.countrycode!=null){
            country_code = kialaPoint.countrycode;
        } else {
            country_code = " ";
        }
        first_name = " ";
        last_name = " ";
        phone = " ";
        title = " ";
        if(kialaPoint.zipcode!=null){
            postal_code = kialaPoint.zipcode;
        } else {
            postal_code = " ";
        }

        // No value from the pick-up point is used for address2; it is fixed to a single space
        // rather than left null.
        address2 = " ";

        // The location code becomes the service-point ID.
        if(kialaPoint.locationCode!=null){
            c_servicePointID = kialaPoint.locationCode;
        } else {
            c_servicePointID = " ";
        }

        if(kialaPoint.name!=null){
            c_servicePointName = kialaPoint.name;
        } else {
            c_servicePointName = " ";
        }

        if(kialaPoint.c_servicePointRoute!=null){
            c_servicePointRoute = kialaPoint.c_servicePointRoute;
        } else {
            c_servicePointRoute = " ";
        }

        if(kialaPoint.c_serviceGroup!=null){
            c_serviceGroup = kialaPoint.c_serviceGroup;
        } else {
            c_serviceGroup = " ";
        }

        if(kialaPoint.c_servicePointHub!=null){
            c_servicePointHub = kialaPoint.c_servicePointHub;
        } else {
            c_servicePointHub = " ";
        }

        displayServicePoint=c_servicePointName;


    }

}
