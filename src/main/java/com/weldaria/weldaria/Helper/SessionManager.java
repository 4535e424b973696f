/*
 * Wraps one private preferences file to keep the login flag, email, names, password and customer
 * id across launches. Each setter writes through the single editor made in the constructor and
 * commits at once, so the value is on disk before the setter returns. Getters read the file
 * directly and return null for an unset string and false for an unset login flag.
 */
package com.weldaria.weldaria.Helper;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {
    private static final String PREFERENCE_NAME = "WeldaRia";
    private static final String LOGGED_IN = "LOGGED_IN";
    private static final String USERNAME = "USERNAME";
    private static final String FIRSTNAME = "FIRSTNAME";
    private static final String LASTNAME = "LASTNAME";
    private static final String PASSWORD = "PASSWORD";
    /**
     * The key is used exactly as written, leading space included; renaming it would leave ids
     * already stored under the old key unreadable.
     */
    private static final String USER_ID = " USER_ID";

    private final SharedPreferences preference;
    private final SharedPreferences.Editor editor;
    public Context mContext;

    public SessionManager(Context context) {
        mContext = context;
        preference = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        editor = preference.edit();
    }

    public Boolean getIsLoggedIn() {
        return preference.getBoolean(LOGGED_IN, false);
    }

    public void setIsLoggedIn(Boolean isLogged) {
        editor.putBoolean(LOGGED_IN, isLogged).commit();
    }

    public String getUsername(){
        return preference.getString(USERNAME,null);
    }

    public void setUsername(String username){
        editor.putString(USERNAME,username).commit();
    }

    public String getPassword(){
        return preference.getString(PASSWORD,null);
    }

    public String getFirstName(){
        return preference.getString(FIRSTNAME,null);
    }

    public void setLastName(String lastname){
       editor.putString(LASTNAME,lastname).commit();
    }

    public String getLastName(){
        return preference.getString(LASTNAME,null);
    }

    public void setFirstName(String firstname){
        editor.putString(FIRSTNAME,firstname).commit();
    }
    public void setPassword(String password){
        editor.putString(PASSWORD,password).commit();
    }

    public String getUserID(){
        return preference.getString(USER_ID,null);
    }

    public void setUserID(String userid){
        editor.putString(USER_ID,userid).commit();
    }

    /**
     * Removes every key, so afterwards getIsLoggedIn returns false and every string getter returns
     * null.
     */
    public void clearSessions(){
        editor.clear().commit();
    }
}
