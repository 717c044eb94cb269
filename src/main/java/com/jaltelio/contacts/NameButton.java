package com.jaltelio.contacts;

/**
 * Row model for the chooser list: a contact id, its name and an int.
 */
public class NameButton {
    private String mContactId;
    private String mName;
    private int mImgBtn;

    public NameButton(String contactId, String name, int imgBtn){
        mContactId = contactId;
        mName = name;
        mImgBtn = imgBtn;
    }

    public String getContactId(){
        return mContactId;
    }

    public String getContactName(){
        return mName;
    }

    public int getmImgBtn(){
        return mImgBtn;
    }
}
