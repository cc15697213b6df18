/*
 * Read-only holder for one saved address as ProfileActivity parses it from the server; it has no
 * setters, and addressLine2 holds an empty string rather than null when the server sends no second
 * line.
 */
package com.belladex.highlanders.data;

/*
* One saved address of the user
* */
public class ProfileData {
    /**
     * The server's FrontEndCustomerId, which tells the address entries apart.
     */
    private long frontEndCustomerId;
    private String addressLine1, addressLine2, city, state, area, country;

    public ProfileData(long frontEndCustomerId, String addressLine1, String addressLine2, String city, String state, String area, String country) {
        this.frontEndCustomerId = frontEndCustomerId;
        this.addressLine1 = addressLine1;
        this.addressLine2 = addressLine2;
        this.city = city;
        this.state = state;
        this.area = area;
        this.country = country;
    }

    public long getFrontEndCustomerId() {
        return frontEndCustomerId;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getArea() {
        return area;
    }

    public String getCountry() {
        return country;
    }
}
