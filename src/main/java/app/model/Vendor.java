/*
 * Holds one vendor's listing as the strings it arrived in and turns only the average rating into a
 * number, for the star bar. The constructor sets every field once and the getters only read them;
 * nothing changes the object afterwards. Since every field is a String, which is itself
 * Serializable, the whole object can be put into a Bundle with no extra work.
 */
package app.model;

import java.io.Serializable;

/**
 * A vendor as the backend lists it; every value is kept as the string it arrives as. It travels
 * to the detail screen inside a Bundle, so it is Serializable.
 */
public class Vendor implements Serializable {

    private String vendorId;
    private String ownerName;
    private String shopName;
    private String address;
    private String area;
    private String city;
    private String state;
    private String pincode;
    private String contactNo;
    private String whatsappNo;
    private String website;
    private String shopImage;
    /**
     * Review count and rating stay text, so a screen can show them exactly as received; only
     * getRatingStars parses one of them.
     */
    private String totalReviews;
    private String avgRating;
    private String about;
    /**
     * Distance and coordinates are text as well; this class does no arithmetic on them.
     */
    private String distance;
    private String latitude;
    private String longitude;

    /**
     * All eighteen parameters are Strings taken by position, so the compiler cannot catch two
     * swapped arguments; callers must pass them in exactly this order.
     */
    public Vendor(String vendorId, String ownerName, String shopName, String address, String area, String city,
                  String state, String pincode, String contactNo, String whatsappNo, String website, String shopImage,
                  String totalReviews, String avgRating, String about, String distance, String latitude, String longitude) {
        this.vendorId = vendorId;
        this.ownerName = ownerName;
        this.shopName = shopName;
        this.address = address;
        this.area = area;
        this.city = city;
        this.state = state;
        this.pincode = pincode;
        this.contactNo = contactNo;
        this.whatsappNo = whatsappNo;
        this.website = website;
        this.shopImage = shopImage;
        this.totalReviews = totalReviews;
        this.avgRating = avgRating;
        this.about = about;
        this.distance = distance;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getVendorId() {
        return vendorId;
    }

    public String getShopName() {
        return shopName;
    }

    public String getAddress() {
        return address;
    }

    public String getArea() {
        return area;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getPincode() {
        return pincode;
    }

    public String getContactNo() {
        return contactNo;
    }

    public String getWhatsappNo() {
        return whatsappNo;
    }

    public String getWebsite() {
        return website;
    }

    public String getShopImage() {
        return shopImage;
    }

    public String getTotalReviews() {
        return totalReviews;
    }

    public String getAvgRating() {
        return avgRating;
    }

    /**
     * The rating as stars: a numeric string such as "4.5", or 0 for a vendor with no rating yet.
     */
    public float getRatingStars() {
        // parseFloat ignores surrounding white space and reads "4.5" as 4.5f and "4" as 4.0f. An
        // empty string or any non-numeric text throws NumberFormatException, which the catch turns
        // into 0, drawn as no stars.
        try {
            return Float.parseFloat(avgRating);
        } catch (NumberFormatException e) {
            // "" or "null": not rated yet
            return 0;
        }
    }

    public String getAbout() {
        return about;
    }

    public String getDistance() {
        return distance;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
