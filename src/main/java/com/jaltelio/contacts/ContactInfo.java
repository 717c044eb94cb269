/*
 * Holds one contact's display name, phone number and ticked flag; only the flag changes after
 * construction, through setStatusOn and setStatusOff.
 */
package com.jaltelio.contacts;

public class ContactInfo {
    private String mName;
    private String mNumber;
    private boolean mStatus;

    public ContactInfo(String name, String number, Boolean status){
        mName = name;
        mNumber = number;
        mStatus = status;
    }

    public String getName(){
        return mName;
    }

    public String getPhoneNumber(){
        return mNumber;
    }

    public boolean getStatus(){
        return mStatus;
    }

    public void setStatusOn(){
        mStatus = true;
    }

    public void setStatusOff(){
        mStatus = false;
    }
}
