package net.zenvevik.android.solleno.model;

/**
 * The signed-in account, as UserUtils keeps it in DataStore and the preferences.
 */
public class User {

    public boolean loggedIn;
    public boolean loggedInWithFacebook;

    public String nameAndSurname;
    public String email;
    public String facebookID;
    public String username;
    public String idCity;
    public String idCounty;
    public String idCountry;
    public String idUser;
    public String phone;

    public int status;
    public int anunturi;
}
