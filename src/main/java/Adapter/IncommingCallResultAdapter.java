/*
 * Supplies list rows for a list of contacts, each row a new inflation of the incoming-call results
 * layout showing the contact's name in its contactName text view. The count and items are read
 * from the list given to the constructor, which is also passed to the superclass, so later changes
 * to that same list appear on the next refresh.
 */
package Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import net.dalil.eg.R;
import net.evdavex.model.Contact;

public class IncommingCallResultAdapter extends ArrayAdapter<Contact> {
    private Context mContext;
    /**
     * Kept by reference; getCount and getItem call it directly, so a null list throws on the first
     * count.
     */
    private List<Contact> mUsersList;

    public IncommingCallResultAdapter(Context context, int textViewResourceId, List<Contact> objects) {
        super(context, textViewResourceId, objects);
        this.mContext = context;
        this.mUsersList = objects;
    }

    @Override
    public int getCount() {
        return mUsersList.size();
    }

    @Override
    public Contact getItem(int position) {
        return mUsersList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes when entries before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Passing parent with attachToRoot false resolves the row's layout params against the list
        // while leaving the list to add the view itself.
        View view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.list_item_incoming_call_results, parent, false);

        final TextView userNameTv = (TextView) view.findViewById(R.id.contactName);
        userNameTv.setText(mUsersList.get(position).name);

        return view;
    }
}
