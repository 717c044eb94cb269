package com.jaltelio.contacts;

/**
 * Row model for the chooser list: a contact name and an int.
 */
public class NameButton {
    private String mName;
    private int mImgBtn;

    public NameButton(String name, int imgBtn){
        mName = name;
        mImgBtn = imgBtn;
    }

    public String getContactName(){
        return mName;
    }

    public int getmImgBtn(){
        return mImgBtn;
    }
}
