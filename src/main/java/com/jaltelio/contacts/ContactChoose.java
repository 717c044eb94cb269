/*
 * Shows every contact from the shared contacts map as a sorted, searchable list, where tapping a
 * row toggles that contact's ticked status. onCreate loads the map from ContactsManager, builds
 * NameButton rows and attaches MyCustomAdapter. Each keystroke in the search box runs the
 * adapter's filter, which rewrites the list the adapter shows. Toggles change the ContactInfo
 * objects inside the map itself, so any other holder of the map sees them. onDestroy writes the
 * ids of all ticked contacts to preferences.
 */
package com.jaltelio.contacts;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltelio.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ContactChoose extends AppCompatActivity {
    /**
     * This is the map instance that ContactsManager keeps, so status changes made here change its
     * entries.
     */
    public Map<String, ContactInfo> mContactsMap;

    private MyCustomAdapter adapter;
    /**
     * Starts empty in onCreate and is filled only by storeSevedContactsIds, so the saved list
     * holds just the ids ticked at that moment.
     */
    private List<String> mListSavedIds;
    private ArrayList<String> mNames = new ArrayList<>();
    /**
     * Backing list of the adapter. ArrayAdapter keeps this list, so the filter's clear and addAll
     * rewrite it, and getView indexes it by position.
     */
    private ArrayList<NameButton> mListNamesBtn = new ArrayList<>();


    ListView mListContacts;
    AutoCompleteTextView filterText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_map);
        mContactsMap = ContactsManager.getContactsMap(this);
        mListContacts = findViewById(R.id.listContacts);
        filterText = findViewById(R.id.search_box);

        // The watcher calls adapter.getFilter(), so the adapter must exist before any text
        // arrives; setListContacts creates it later in this same method.
        filterText.addTextChangedListener(filterTextWatcher);

        mListSavedIds = new ArrayList<>();

        setListContacts();
        mListContacts.setTextFilterEnabled(true);
    }

    /**
     * Builds one row per contact, sorted by name ignoring case. Rows carry the contact's id, so two
     * contacts with the same name stay apart.
     */
    private void setListContacts() {

        for (Map.Entry<String, ContactInfo> entry : mContactsMap.entrySet()) {
            String id = entry.getKey();
            String name = mContactsMap.get(id).getName();

            NameButton nameBtn = new NameButton(id, name, 0);
            mListNamesBtn.add(nameBtn);
        }

        // Sorting has to happen before the adapter is built, because the adapter copies the list
        // as its unfiltered original; for example, "bob" and "Alice" sort as "Alice", "bob".
        Collections.sort(mListNamesBtn, new Comparator<NameButton>(){
            @Override
            public int compare(NameButton a, NameButton b) {
                return a.getContactName().compareToIgnoreCase(b.getContactName());
            }
        });
        adapter = new MyCustomAdapter(mListNamesBtn, this);
        mListContacts.setAdapter(adapter);
    }

    /**
     * Sets a row's radio icon from the contact's status.
     */
    private void setFirstImgBtb(String contactId, View btn){
        // The id always comes from the map's own keys, so the lookup finds an entry.
        boolean status = mContactsMap.get(contactId).getStatus();
        setImgBtn(status, btn);
    }

    private void setImgBtn(Boolean status ,View btn){
        if(status) {
            btn.setBackgroundResource(R.drawable.ic_radio_button_checked_24dp);
        } else {
            btn.setBackgroundResource(R.drawable.ic_radio_button_unchecked_24dp);
        }
    }

    /**
     * Flips the contact's flag, then draws the icon for the new value !stutus; for example, a
     * ticked contact becomes unticked and shows the unchecked drawable.
     */
    private void sevedChangeContactStatus(String contactId, View btn){
        Boolean stutus = mContactsMap.get(contactId).getStatus();
        if(stutus){
            mContactsMap.get(contactId).setStatusOff();
        } else {
            mContactsMap.get(contactId).setStatusOn();
        }
        setImgBtn(!stutus, btn);
    }

    /**
     * Collects the ids whose status is true and passes them to saveListIds, which replaces the
     * stored list, so unticked ids drop out.
     */
    private void storeSevedContactsIds(){
        for (Map.Entry<String, ContactInfo> entry : mContactsMap.entrySet()) {
            String id = entry.getKey();
            boolean status = mContactsMap.get(id).getStatus();

            if(status) {
                mListSavedIds.add(id);
            }
        }
        // Uses the application context because this runs while the activity is being destroyed.
        PreferencesCantacts.saveListIds(getApplicationContext(), mListSavedIds);
    }

    private TextWatcher filterTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every keystroke. Filter runs performFiltering off the UI thread and
            // publishResults on it, and a new request cancels one that has not yet run.
            adapter.getFilter().filter(s);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        filterText.removeTextChangedListener(filterTextWatcher);
        // Ticks are written to preferences only here; a finish() from the Done item leads here
        // too.
        storeSevedContactsIds();
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuDone) {
            // Finishing leads to onDestroy, which stores the ticked ids.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * ArrayAdapter over NameButton rows. Its filter keeps the names that contain the typed text,
     * ignoring case.
     */
    public class MyCustomAdapter extends ArrayAdapter<NameButton> {

        private List<NameButton> mOrginalListNamesBtns;
        private List<NameButton> mListNamesBtns = new ArrayList<NameButton>();
        ImageButton chooseBtn;
        private Context mContext;

        public MyCustomAdapter(ArrayList<NameButton> list, Context context) {
            super(context, 0, list);
            this.mContext = context;
            this.mListNamesBtns = list;
            // A copy taken at construction. Filtering always searches this full sorted set, while
            // the passed list is cleared and refilled with each result.
            this.mOrginalListNamesBtns = new ArrayList<NameButton>(list);

        }

        @NonNull
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View listItemView = convertView;
            // Inflates only when no recycled view is offered; a recycled view keeps its old name
            // and icon until the lines below rebind them.
            if(listItemView == null) {
                listItemView = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_layout,null);
            }

            final TextView tvContact = listItemView.findViewById(R.id.tvContact);
            // Reads the activity's list, which is the same list object passed to super, so
            // positions match the rows the filter last published.
            final NameButton row = mListNamesBtn.get(position);
            tvContact.setText(row.getContactName());

            // chooseBtn holds the last row bound. Each click finds its own button from the clicked
            // view instead.
            chooseBtn = listItemView.findViewById(R.id.btnChooseContact);
            // Redraws the icon from the map on every bind, so a recycled view never shows the
            // previous contact's tick.
            setFirstImgBtb(row.getContactId(), chooseBtn);

            listItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click uses the contact this row was last bound to, as a recycled view
                    // gets a new listener on each bind.
                    sevedChangeContactStatus(row.getContactId(),
                            v.findViewById(R.id.btnChooseContact));
                }
            });
            return listItemView;
        }


        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids shift when filtering removes rows.
            return position;
        }

        @Override
        public Filter getFilter() {
            return nameFilter;
        }

        private Filter nameFilter = new Filter() {
            //Automatic on background thread
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults Result = new FilterResults();
                //if constraint is empty return the original names
                if(charSequence ==null || charSequence.length()==0){
                    // An empty or null query yields the full original list; for example, deleting
                    // the last typed letter restores every row.
                    Result.values = mOrginalListNamesBtns;
                    Result.count = mOrginalListNamesBtns.size();
                    return Result;
                }
                ArrayList<NameButton> Filtered_List = new ArrayList<>();
                // The pattern and each name are both lower-cased, so "an" matches both "Ann" and
                // "Joanna".
                String filterPattern = charSequence.toString().toLowerCase();
                NameButton nameButton;
                for(int i=0; i<mOrginalListNamesBtns.size(); i++){
                    nameButton = mOrginalListNamesBtns.get(i);
                    if(nameButton.getContactName().toLowerCase().contains(filterPattern)){
                        Filtered_List.add(nameButton);
                    }
                }
                Result.values = Filtered_List;
                Result.count = Filtered_List.size();
                return Result;
            }

            //to publish filtered results
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The cast holds because both branches store an ArrayList in values.
                ArrayList<NameButton> mFilteredList = (ArrayList<NameButton>) results.values;
                // By default, clear and addAll each notify the ListView, so it redraws with the
                // new rows.
                MyCustomAdapter.this.clear();
                addAll(mFilteredList);
            }
        } ;
    }
}
